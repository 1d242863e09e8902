package com.taobao.mc.commoms.utils.model;

/**
 * 观察接口
 * @Module Observer.java
 * 
 * 
 * @param <T> 通知数据类型
 */
public interface Observer<T> extends Comparable<T> {
	/**
	 * Observers are also Comparable over the notification type, so ordering compares against a
	 * value of T.
	 */
	public void update(Observable<T> o, T arg);
}
