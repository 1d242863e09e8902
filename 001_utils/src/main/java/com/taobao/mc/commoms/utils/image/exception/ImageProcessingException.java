/*
 * Checked exception for image processing failures, built from a message, a cause or both; the
 * cause-only form takes its message from the cause.
 */
package com.taobao.mc.commoms.utils.image.exception;

/**
 * <p>图片处理异常</p>
 * 
 */
public class ImageProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageProcessingException(String message) {
        super(message);
    }

    public ImageProcessingException(Throwable cause) {
        super(cause);
    }

}
