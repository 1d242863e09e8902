package com.taobao.mc.commoms.utils.model;

/**
 * 生命周期接口
 * @Module LifeCycle.java
 * 
 * 
 */
public interface LifeCycle {
	/**
	 * 初始化
	 */
	public void init();

	/**
	 * 启动服务
	 */
	public void start();

	/**
	 * 停止服务
	 */
	public void stop();

	/**
	 * 销毁数据
	 */
	public void destroy();

	/**
	 * 获取当前状态
	 * 
	 * @return 当前状态
	 */
	public int getStatus();
}
