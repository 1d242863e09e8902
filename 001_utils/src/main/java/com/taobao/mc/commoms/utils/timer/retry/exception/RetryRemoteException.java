/*
 * Built from a message for a rejected write, or from the cause when writing threw.
 */
package com.taobao.mc.commoms.utils.timer.retry.exception;

/**
 * 重试任务未能存入时的异常
 */
public class RetryRemoteException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public RetryRemoteException( String message ) {
		super( message );
	}

	public RetryRemoteException( Throwable cause ) {
		super( cause );
	}

}
