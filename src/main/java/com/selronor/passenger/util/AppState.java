package com.selronor.passenger.util;

import com.baidu.mapapi.model.LatLng;

/**
 * State of the home map shared across screens: the chosen start and destination, whether an
 * order is running and whether the map is idle.
 */
public class AppState {
    public static LatLng startLocation;
    public static LatLng endLocation;
    public static boolean orderRunning;
    public static boolean idle = true;
}
