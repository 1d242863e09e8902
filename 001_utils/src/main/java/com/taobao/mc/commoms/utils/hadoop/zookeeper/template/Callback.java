/*
 * Bundles a lock name, guarded body, exception hook and wait time for DistributedLockTemplate.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper.template;

public abstract class Callback<T> {
	
	/**
	 * 业务代码
	 */
	public abstract T execute() throws Exception;

	/**
	 * 锁节点名称
	 */
	public abstract String getName();

	/**
	 * 业务代码异常的处理，如需向调用方传递异常，则请再次throw相应的异常。
	 * 
	 * <p>
	 * 执行顺序：业务代码 > 异常处理 > 锁释放
	 */
	public void handleException(Exception e) {
	};

	/**
	 * Negative, the default, means waiting without limit.
	 */
	public long getWaitTimes() {
		return -1;
	};

}
