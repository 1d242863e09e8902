/*
 * 替身(stand-in): 代替无法获取的 com.alibaba.simpleimage 图片库, 只含本项目调用的成员.
 */
package com.alibaba.simpleimage;

public class SimpleImageException extends Exception {

    private static final long serialVersionUID = 1L;

    public SimpleImageException(String message) {
        super(message);
    }

    public SimpleImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
