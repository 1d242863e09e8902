/*
 * Checked exception type that offers the four standard Exception constructors, covering every
 * combination of an optional message and an optional cause.
 */
package com.taobao.mc.search.service.exception;

public class FileSearchException extends Exception {
    private static final long serialVersionUID = 1L;

    public FileSearchException() {
        super();
    }

    public FileSearchException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileSearchException(String message) {
        super(message);
    }

    public FileSearchException(Throwable cause) {
        super(cause);
    }
}
