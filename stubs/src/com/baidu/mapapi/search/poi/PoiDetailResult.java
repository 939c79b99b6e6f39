/*
 * Stand-in for Baidu map SDK's PoiDetailResult (not served); the app never asks for one.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
