package com.selronor.passenger.home;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selronor.baselib.location.LocationManager;
import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.passenger.activitys.MainActivity;
import com.selronor.passenger.dialog.AddressPickerDialog;
import com.selronor.passenger.service.LongRunningService;
import com.selronor.passenger.util.AppState;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home map in MainActivity with the server stand-in, the device at 天安门 in 北京市, the order
 * service ticking as MapFragment starts it, and the screen's one-second timers on a test clock.
 */
abstract class MapTestBase {
    final TestScheduler clock = new TestScheduler();
    PassengerServer server;
    Application app;
    MainActivity activity;
    private ActivityController<MainActivity> screen;

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppState.orderRunning = false;
        server = PassengerServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Address city = new Address(Locale.CHINA);
        city.setLocality("北京市");
        shadowOf((Geocoder) TestSupport.field(LocationManager.getInstance(), "geocoder"))
                .setFromLocation(Collections.singletonList(city));
    }

    @After
    public void stopServer() {
        if (screen != null) {
            // ends the screen's bus subscriptions, which would outlive this test
            screen.pause().stop().destroy();
        }
        server.stop();
        RxJavaPlugins.reset();
    }

    void launch() {
        shadowOf(app).clearStartedServices();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_start) != null);
        // a logged-in start asks for the location permissions
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1);
        idle();
    }

    void locate() {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(10f);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.waitFor(() -> "天安门".equals(text(R.id.tv_start)));
    }

    /** Opens the destination picker, searches the keyword and takes the first place found. */
    void pickDestination(String keyword) {
        click(R.id.tv_end);
        AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        search(picker, keyword);
        ListView list = picker.getListView();
        list.getAdapter().getView(0, null, list).performClick();
        TestSupport.waitFor(() -> shown(R.id.rl_call_car));
    }

    void search(AddressPickerDialog picker, String keyword) {
        picker.getSearchEdit().setText(keyword);
        picker.getSearchEdit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> picker.getListView().getCount() > 0
                && ((PoiInfo) picker.getListView().getItemAtPosition(0)).name.contains(keyword));
    }

    /** Logs in, launches, locates and calls a car to the keyword's place; answers the order id. */
    int callCar(String phone, String keyword) {
        TestSupport.login(server, app, phone);
        launch();
        locate();
        pickDestination(keyword);
        click(R.id.btn_call_car);
        TestSupport.waitFor(() -> server.latestOrder(phone) > 0);
        return server.latestOrder(phone);
    }

    void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Moves the test clock of the screen's timers on by a second. */
    void second() {
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
    }

    /** Moves the test clock on a second at a time until the condition holds. */
    void secondsUntil(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            second();
            return condition.getAsBoolean();
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The my-location box stands below the title bar and just above the bottom panel that shows. */
    void assertLocationBoxAbove(int panel) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View box = view(R.id.location_layout);
        assertTrue(box.getTop() >= view(R.id.titlebar).getBottom());
        assertTrue(box.getBottom() <= view(panel).getTop());
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void toast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the view of the dialog that shows the text. */
    static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Whether a marker stands at the point. */
    boolean drawn(double latitude, double longitude) {
        for (Object overlay : (List<?>) TestSupport.field(map(), "overlays")) {
            LatLng point = overlay instanceof MarkerOptions ? (LatLng) TestSupport.field(overlay, "position") : null;
            if (point != null && Math.abs(point.latitude - latitude) < 1e-6 && Math.abs(point.longitude - longitude) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The map's centre, or null before it is first moved. */
    LatLng centre() {
        MapStatus status = (MapStatus) TestSupport.field(map(), "status");
        return status == null ? null : status.target;
    }

    private BaiduMap map() {
        return ((MapView) view(R.id.map_view)).getMap();
    }

}
