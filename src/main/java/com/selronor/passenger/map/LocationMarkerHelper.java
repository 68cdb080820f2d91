package com.selronor.passenger.map;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selronor.passenger.home.adapter.PoiListAdapter;
import com.selronor.passenger.util.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickup point: it is the map's centre (where the map stops moving, while locating is enabled)
 * or the located position, and it is reverse geocoded into the start text. Keeps the places around
 * the last point or search, which the address picker's list shows, and searches a keyword in a
 * city.
 */
public class LocationMarkerHelper implements OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {

    private static boolean locateEnabled = true;

    private final BaiduMap baiduMap;
    private final GeoCoder geoCoder;
    private final List<PoiInfo> poiList = new ArrayList<>();
    private Fragment fragment;
    private TextView startView;
    private View resultView;
    private ListView listView;
    private PoiListAdapter adapter;
    /** The next reverse geocode answers a keyword search, not a pickup point. */
    private boolean searching;

    public LocationMarkerHelper(BaiduMap baiduMap, GeoCoder geoCoder) {
        this.baiduMap = baiduMap;
        this.geoCoder = geoCoder;
    }

    /**
     * Whether a stop of the map makes its centre the pickup point; off while a route is shown.
     */
    public static void setLocateEnabled(boolean enabled) {
        locateEnabled = enabled;
    }

    public void init() {
        geoCoder.setOnGetGeoCodeResultListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
    }

    /**
     * The text view that shows the pickup address, while the fragment is added.
     */
    public void bindStartView(Fragment fragment, TextView startView) {
        this.fragment = fragment;
        this.startView = startView;
    }

    /**
     * Where a search's answer shows: the list, or the result view when nothing was found.
     */
    public void bindResultViews(View resultView, ListView listView) {
        this.resultView = resultView;
        this.listView = listView;
    }

    public void setAdapter(PoiListAdapter adapter) {
        this.adapter = adapter;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    /**
     * Makes the point the pickup point.
     */
    public void setLocation(LatLng location) {
        AppState.startLocation = location;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    /**
     * Lists the places around the first place of the city that matches the keyword. The mode (0
     * start, 1 destination) is the caller's; the answer only fills the list.
     */
    public void search(String city, String keyword, int searchMode) {
        geoCoder.geocode(new GeoCodeOption().city(city).address(keyword));
    }

    /**
     * Makes a listed place the pickup point and moves the map to it.
     */
    public void selectPoi(PoiInfo poi) {
        startView.setText(poi.name);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(poi.location).zoom(18f).build()));
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (locateEnabled) {
            setLocation(status.target);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            poiList.clear();
            showResults();
            return;
        }
        searching = true;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        poiList.clear();
        poiList.addAll(result.getPoiList());
        if (searching) {
            searching = false;
            showResults();
        } else {
            if (adapter != null) {
                adapter.refresh();
            }
            if (fragment.isAdded() && !poiList.isEmpty()) {
                startView.setText(poiList.get(0).name);
            }
        }
    }

    private void showResults() {
        if (adapter != null) {
            adapter.refresh();
        }
        if (listView != null) {
            listView.setVisibility(poiList.isEmpty() ? View.GONE : View.VISIBLE);
            resultView.setVisibility(poiList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
