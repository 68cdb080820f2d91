package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's place (the SDK is not served): name, city, address and
 * position.
 */
public class PoiInfo {
    public String name;
    public String city;
    public String address;
    public LatLng location;
}
