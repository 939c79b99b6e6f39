/*
 * Stand-in for Baidu map SDK's ReverseGeoCodeResult (not served); the app never asks for one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
