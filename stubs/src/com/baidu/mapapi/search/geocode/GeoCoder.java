/*
 * Stand-in for Baidu map SDK's GeoCoder (a map service, not served): resolves city and address
 * against stubs/places.json and answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        PlaceData.Place place = PlaceData.geocode(option.city, option.address);
        final GeoCodeResult result = new GeoCodeResult(place == null ? null : place.location);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetGeoCodeResult(result));
        return true;
    }
}
