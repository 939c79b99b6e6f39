/*
 * Stand-in for Baidu map SDK's PoiSearch (a map service, not served): the places of
 * stubs/places.json whose names hold the keyword within the radius, nearest first, answered on the
 * main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (PlaceData.Place place : PlaceData.nearby(option.location, option.radius, option.keyword)) {
            if (pois.size() == option.pageCapacity) {
                break;
            }
            PoiInfo info = new PoiInfo();
            info.name = place.name;
            info.location = place.location;
            pois.add(info);
        }
        final PoiResult result = new PoiResult(pois);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetPoiResult(result));
        return true;
    }
}
