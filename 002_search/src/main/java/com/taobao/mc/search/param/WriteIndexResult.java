/*
 * Holds the outcome of an index write as a success flag, a numeric return code and an error
 * message.
 */
package com.taobao.mc.search.param;

import java.io.Serializable;

/**
 * 索引写入结果
 */
public class WriteIndexResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so a result that is never marked successful reads as failed.
     */
    private boolean success = false;

    private int retCode;

    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
