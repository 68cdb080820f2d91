package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's geocoder (the SDK is not served). It answers from the stand-in's
 * place list ({@link Places}), later on the main thread as the SDK does: a geocode finds the first
 * place of the city whose name or address holds the text (the city's centre when the text is a part
 * of the city's name), a reverse geocode lists the ten places nearest to the point.
 */
public class GeoCoder {
    private static final int NEARBY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        String city = Places.cityKey(option.city);
        String text = option.address == null ? "" : option.address.trim();
        GeoCodeResult result = new GeoCodeResult();
        for (PoiInfo poi : Places.all()) {
            if (Places.cityKey(poi.city).equals(city) && !text.isEmpty()
                    && (poi.name.contains(text) || poi.address.contains(text) || city.startsWith(text))) {
                result.location = poi.location;
                break;
            }
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(() -> listener.onGetGeoCodeResult(result));
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> nearest = new ArrayList<>(Places.all());
        Collections.sort(nearest, Comparator.comparingDouble(poi -> Places.distance(poi.location, option.location)));
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.poiList = new ArrayList<>(nearest.subList(0, Math.min(NEARBY, nearest.size())));
        handler.post(() -> listener.onGetReverseGeoCodeResult(result));
        return true;
    }
}
