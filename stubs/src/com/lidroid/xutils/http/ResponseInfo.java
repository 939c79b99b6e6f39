/*
 * Stand-in for xUtils 2's ResponseInfo (no xUtils 2 artifact is served): the body of an answer.
 */
package com.lidroid.xutils.http;

/**
 * Only result; xUtils' ResponseInfo also carries the status code.
 */
public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
