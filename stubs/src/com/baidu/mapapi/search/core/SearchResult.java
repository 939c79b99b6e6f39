/*
 * Stand-in for Baidu map SDK's SearchResult (not served): whether a search found anything.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
