package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Baidu map SDK stand-in (not the SDK's own class): the small place list that the
 * geocoder and route search answer from, places.txt beside this file (one place a line:
 * city|name|address|latitude|longitude, a city's first line is its centre), and the straight-line
 * (haversine) distance.
 */
public class Places {
    private static List<PoiInfo> places;

    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(Places.class.getClassLoader()
                    .getResourceAsStream("com/baidu/mapapi/search/core/places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split("\\|");
                    if (parts.length == 5) {
                        PoiInfo poi = new PoiInfo();
                        poi.city = parts[0];
                        poi.name = parts[1];
                        poi.address = parts[2];
                        poi.location = new LatLng(Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
                        places.add(poi);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    /**
     * "北京市" and "北京" are one city.
     */
    public static String cityKey(String city) {
        return city == null ? "" : city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * Meters between two points along the earth's surface.
     */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
