/*
 * Part of the Baidu map and location stand-ins (Baidu's SDKs are not served): the places of
 * stubs/places.json that the location client, the geocoder and the place search answer from.
 */
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class PlaceData {
    public static final class Place {
        public final String name, province, city, district, street, number;
        public final LatLng location;

        Place(JSONObject o) {
            name = o.optString("name");
            province = o.optString("province");
            city = o.optString("city");
            district = o.optString("district");
            street = o.optString("street");
            number = o.optString("number");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }
    }

    public static final String CITY_CODE;
    public static final List<Place> PLACES = new ArrayList<Place>();

    static {
        try (InputStream in = PlaceData.class.getResourceAsStream("/places.json")) {
            JSONObject root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            CITY_CODE = root.optString("city_code");
            JSONArray places = root.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                PLACES.add(new Place(places.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("places.json", e);
        }
    }

    /** Metres between two points on the earth. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double sa = Math.sin((lat1 - lat2) / 2), sb = Math.sin(Math.toRadians(a.longitude - b.longitude) / 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(sa * sa + Math.cos(lat1) * Math.cos(lat2) * sb * sb));
    }

    /** The place nearest to point within maxMetres, or null. */
    public static Place nearest(LatLng point, double maxMetres) {
        Place best = null;
        for (Place p : PLACES) {
            if (distance(point, p.location) <= maxMetres
                    && (best == null || distance(point, p.location) < distance(point, best.location))) {
                best = p;
            }
        }
        return best;
    }

    /**
     * The place of city at address: an exact street and number or name first, then one whose street
     * and number or name holds the address, or whose street the address starts with; null if none.
     */
    public static Place geocode(String city, String address) {
        if (address == null || address.isEmpty()) {
            return null;
        }
        List<Place> inCity = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (city == null || city.contains(p.city) || p.city.startsWith(city)) {
                inCity.add(p);
            }
        }
        for (Place p : inCity) {
            if ((p.street + p.number).equals(address) || p.name.equals(address)) {
                return p;
            }
        }
        for (Place p : inCity) {
            if ((p.street + p.number).contains(address) || p.name.contains(address) || address.startsWith(p.street)) {
                return p;
            }
        }
        return null;
    }

    /** The places whose names hold keyword within radius metres of centre, nearest first. */
    public static List<Place> nearby(LatLng centre, int radius, String keyword) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (p.name.contains(keyword) && distance(centre, p.location) <= radius) {
                found.add(p);
            }
        }
        found.sort((a, b) -> Double.compare(distance(centre, a.location), distance(centre, b.location)));
        return found;
    }
}
