/*
 * Stand-in for Baidu map SDK's PoiInfo (not served): a place a search found.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public LatLng location;
}
