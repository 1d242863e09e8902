package com.taobao.mc.commoms.utils.model;

/**
 * 回调处理接口
 * @Module Callback.java
 * 
 * 
 * @param <MSG> 消息类型
 */
public interface Callback<MSG> {
	/**
	 * 消息回调处理
	 * 
	 * @param messages 消息
	 */
	public void handle(MSG... messages);
}
