/*
 * Checked exception for creating, starting or stopping a job schedule; wraps Quartz scheduler and
 * cron parse errors.
 */
package com.taobao.mc.commoms.utils.timer;

/**
 * 建立、启动或停止任务计划时的异常
 */
public class McJobScheduleException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public McJobScheduleException( String message ) {
		super( message );
	}

	public McJobScheduleException( Throwable cause ) {
		super( cause );
	}

}
