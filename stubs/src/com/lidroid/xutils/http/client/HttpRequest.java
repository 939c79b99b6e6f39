/*
 * Stand-in for xUtils 2's HttpRequest (no xUtils 2 artifact is served): the methods the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST; xUtils also has PUT, DELETE and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
