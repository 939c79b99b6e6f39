/*
 * Stand-in for Baidu location SDK's LocationClient (a device and a map service, not served): takes
 * the device's last position from Android's LocationManager and, when the address is asked for,
 * the address parts of the nearest place of stubs/places.json within 2 km. With no position the
 * listener gets null. Answers on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double ADDRESS_RANGE = 2000;
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation location = locate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location position = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (position == null) {
            position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (position == null) {
            return null;
        }
        PlaceData.Place place = option.needAddress
                ? PlaceData.nearest(new LatLng(position.getLatitude(), position.getLongitude()), ADDRESS_RANGE)
                : null;
        return new BDLocation(position.getLatitude(), position.getLongitude(), place);
    }
}
