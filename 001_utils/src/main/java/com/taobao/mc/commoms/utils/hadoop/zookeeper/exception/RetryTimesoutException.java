/*
 * Checked exception raised when the reconnect loop uses up its configured attempts; each
 * constructor only passes its arguments to Exception's matching constructor.
 */
package com.taobao.mc.commoms.utils.hadoop.zookeeper.exception;

/**
 * <p>重试次数超时异常</p>
 * 
 * 
 */
public class RetryTimesoutException extends Exception {
    private static final long serialVersionUID = -5489912953867931015L;

    public RetryTimesoutException() {
        super();
    }

    public RetryTimesoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public RetryTimesoutException(String message) {
        super(message);
    }

    public RetryTimesoutException(Throwable cause) {
        super(cause);
    }

}
