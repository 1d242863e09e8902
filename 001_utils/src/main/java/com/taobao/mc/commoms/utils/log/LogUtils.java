/*
 * Logs a throwable at error level with its own message and its full stack trace.
 */
package com.taobao.mc.commoms.utils.log;

import org.slf4j.Logger;

/**
 * 日志工具类
 * 
 */
public class LogUtils {

    /**
     * 通过给定的logger记录异常及其堆栈
     */
    public static void error(Logger logger, Throwable e) {
        logger.error(e.getMessage(), e);
    }
}
