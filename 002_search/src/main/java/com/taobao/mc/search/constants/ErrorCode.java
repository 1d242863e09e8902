/*
 * Return codes for index reads and writes, each pairing an HTTP status number with a message for
 * the caller.
 */
package com.taobao.mc.search.constants;

/**
 * 索引读写的返回码
 */
public enum ErrorCode {
    SUCCESS(200, "成功"),
    PARAM_ERROR(400, "参数错误"),
    SERVICE_UNAVAILABLE(503, "搜索服务不可用");

    private int errorCode;

    private String errorMsg;

    private ErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
