package com.selronor.passenger.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.selronor.passenger.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Plans driving routes and draws them: a trip with its start and end markers, the map moved to show
 * it; and the driver's way to the pickup point.
 */
public class RouteHelper implements OnGetRoutePlanResultListener {

    private final BaiduMap baiduMap;
    private final RoutePlanSearch routeSearch;
    /** Whether each pending search is a driver's way (true) or a trip (false), oldest first. */
    private final ArrayDeque<Boolean> pending = new ArrayDeque<>();
    private final List<Overlay> tripOverlays = new ArrayList<>();
    private Overlay driverRoute;
    private Context context;

    public RouteHelper(BaiduMap baiduMap, RoutePlanSearch routeSearch) {
        this.baiduMap = baiduMap;
        this.routeSearch = routeSearch;
    }

    public void init(Context context) {
        this.context = context;
        routeSearch.setOnGetRoutePlanResultListener(this);
    }

    /**
     * Plans the trip from start to end and draws it in place of the last one.
     */
    public void searchRoute(LatLng start, LatLng end, String startName, String endName) {
        for (Overlay overlay : tripOverlays) {
            overlay.remove();
        }
        tripOverlays.clear();
        tripOverlays.add(baiduMap.addOverlay(new MarkerOptions().position(start).title(startName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))));
        tripOverlays.add(baiduMap.addOverlay(new MarkerOptions().position(end).title(endName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end))));
        search(start, end, false);
    }

    /**
     * Plans the driver's way to the pickup point; replaceLast takes the last drawn way off first.
     */
    public void drawDriverRoute(LatLng driver, LatLng pickup, boolean replaceLast) {
        if (replaceLast && driverRoute != null) {
            driverRoute.remove();
            driverRoute = null;
        }
        search(driver, pickup, true);
    }

    private void search(LatLng from, LatLng to, boolean driverWay) {
        pending.add(driverWay);
        routeSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(PlanNode.withLocation(from))
                .to(PlanNode.withLocation(to)));
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        boolean driverWay = Boolean.TRUE.equals(pending.poll());
        if (result.error != SearchResult.ERRORNO.NO_ERROR || result.getRouteLines().isEmpty()) {
            return;
        }
        DrivingRouteLine line = result.getRouteLines().get(0);
        List<LatLng> points = line.getWayPoints();
        PolylineOptions polyline = new PolylineOptions().points(points).width(10)
                .color(ContextCompat.getColor(context, driverWay ? R.color.attendance_time : R.color.common_color));
        if (driverWay) {
            driverRoute = baiduMap.addOverlay(polyline);
            return;
        }
        tripOverlays.add(baiduMap.addOverlay(polyline));
        // Centre between the ends, one zoom level out for each doubling of the length beyond 250 m.
        LatLng start = points.get(0);
        LatLng end = points.get(points.size() - 1);
        float zoom = (float) (18 - Math.log(Math.max(line.getDistance(), 250) / 250.0) / Math.log(2));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                .target(new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2))
                .zoom(zoom)
                .build()));
    }
}
