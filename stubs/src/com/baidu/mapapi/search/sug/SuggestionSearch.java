/*
 * Stand-in for Baidu map SDK's SuggestionSearch (not served); the app only declares a field of it.
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
