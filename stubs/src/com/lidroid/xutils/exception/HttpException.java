/*
 * Stand-in for xUtils 2's HttpException (no xUtils 2 artifact is served): why a request failed.
 */
package com.lidroid.xutils.exception;

/**
 * No exception code, unlike xUtils; the status is only in the message.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
