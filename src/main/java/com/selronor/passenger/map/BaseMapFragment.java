/*
 * Base map screen: it asks for fine-location permission on creation, then calls the initViews and
 * showCurrentLocation hooks, which subclasses fill in, once the view exists. requestLocation asks
 * the shared LocationManager for a fix. A successful fix is stored in the position, accuracy and
 * city fields, animates the map there at zoom 18 and moves the location marker. The orientation
 * provider follows onStart/onStop, and the map view follows onResume, onPause and onDestroy.
 * Subclasses must set mapView, baiduMap, orientationProvider, startView and locationMarkerHelper
 * before these run.
 */
package com.selronor.passenger.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.selronor.baselib.location.LocationManager;
import com.selronor.baselib.location.SelronorLocation;
import com.selronor.component.base.BaseFragment;
import com.selronor.passenger.activitys.MainActivity;

public class BaseMapFragment extends BaseFragment {

    protected GeoCoder geoCoder;
    protected LocationMarkerHelper locationMarkerHelper;
    protected RoutePlanSearch routeSearch;
    protected RouteHelper routePlanHelper;
    // 地图容器
    protected MapView mapView;
    // baidu地图核心地图结构
    protected BaiduMap baiduMap;

    protected LocationProvider orientationProvider;

    protected int direction;
    protected double latitude;
    protected double longitude;
    protected float accuracy;

    protected String city;

    protected TextView startView, endView;
    protected MarkerOptions markerOptions;
    protected MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only a MainActivity can host this fragment; any other host throws
        // ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onAttach has set mainActivity, which the permission check uses as its
        // context.
        requestLocationPermission();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        showCurrentLocation();
    }

    private void requestLocationPermission() {
        // 判断当前 app 的位置权限是否已经授权，如果未授权，则申请权限
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Because the activity is passed, the user's answer goes to its permission result
            // callback with request code 100.
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    protected void initViews() {
    }

    protected void showCurrentLocation() {
    }

    protected void requestLocation() {
        startView.setText("正在获取上车地点....");
        // The reply is handled in onLocationResult; the label set above is what the user sees
        // while waiting.
        LocationManager.getInstance().requestLocation(1, (location, errorCode) -> onLocationResult(location, errorCode));
    }

    private void onLocationResult(SelronorLocation location, int errorCode) {
        // Only a successful status updates the fields and the map. Any other status leaves the
        // previous position, city and camera unchanged, and errorCode is never read.
        if (location.getStatus() == SelronorLocation.LocationStatus.STATUS_SUCCESS) {
            this.city = location.getCity();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.accuracy = location.getRadius();
            LatLng ll = new LatLng(latitude, longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));//移动到定位位置
            locationMarkerHelper.setLocation(new LatLng(latitude, longitude));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        orientationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        orientationProvider.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.setVisibility(View.VISIBLE);
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.setVisibility(View.VISIBLE);
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The map view is told to destroy itself before the field is cleared; baiduMap is still
        // used afterwards to switch off the location layer.
        mapView.onDestroy();
        mapView = null;
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
    }

}
