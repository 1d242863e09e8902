/*
 * Serializable description of a retry task. HbaseAsyncProcessor writes it as JSON and builds each
 * row key from appCode and taskName, so those two should be set before the task is queued.
 */
package com.taobao.mc.commoms.utils.timer.retry.domain;

import java.io.Serializable;

/**
 * 重试任务的描述
 */
public class Task implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * 所属应用
	 */
	private String				appCode;

	/**
	 * Second part of the queued row key, after appCode; it is also named in the error raised when
	 * a put is not stored.
	 */
	private String				taskName;

	/**
	 * 优先级
	 */
	private short				priority;

	/**
	 * 重试次数
	 */
	private short				retryTime;

	/**
	 * 重试间隔的增长因子
	 */
	private float				retryFactor;

	/**
	 * 执行超时(毫秒)
	 */
	private long				executeTimeOut;

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode( String appCode ) {
		this.appCode = appCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName( String taskName ) {
		this.taskName = taskName;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority( short priority ) {
		this.priority = priority;
	}

	public short getRetryTime() {
		return retryTime;
	}

	public void setRetryTime( short retryTime ) {
		this.retryTime = retryTime;
	}

	public float getRetryFactor() {
		return retryFactor;
	}

	public void setRetryFactor( float retryFactor ) {
		this.retryFactor = retryFactor;
	}

	public long getExecuteTimeOut() {
		return executeTimeOut;
	}

	public void setExecuteTimeOut( long executeTimeOut ) {
		this.executeTimeOut = executeTimeOut;
	}

}
