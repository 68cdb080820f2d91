/*
 * Checks LocationManager's one-shot request under Robolectric. A granted permission, a shadow
 * geocoder answer and a simulated GPS fix must give exactly one successful answer on the main
 * thread, carrying the fix's coordinates, accuracy and city. With location turned off, the request
 * must fail with ERROR_NO_PROVIDER. Answers and codes are collected in lists so that each test can
 * count them.
 */
package com.selronor.baselib.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Looper;

import com.selronor.baselib.BaseLibrary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationManagerTest {
    /**
     * JUnit makes a new instance for each test method, so these lists start empty in every test.
     */
    private final List<SelronorLocation> answers = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BaseLibrary.init(app, false);
    }

    /**
     * Idles the main looper up to 100 times, 20 ms apart, until n answers are collected. It
     * returns without failing on timeout, so callers assert on the count themselves.
     */
    private void waitForAnswers(int n) throws InterruptedException {
        for (int i = 0; i < 100 && answers.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answersTheDevicePositionWithItsCityOnTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        // The geocoder answer is set before the request so that the city lookup finds "杭州市".
        shadowOf(LocationManager.getInstance().geocoder).setFromLocation(Collections.singletonList(address));

        LocationManager.getInstance().requestLocation(1, (location, code) -> {
            // Fails the test if the callback runs on any looper other than the main one.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answers.add(location);
            codes.add(code);
        });
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setAccuracy(15f);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).simulateLocation(fix);
        waitForAnswers(1);
        // a later fix is not asked for: one answer only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location later = new Location(fix);
        // The later fix gets the current elapsed and wall time so that it counts as newer.
        // waitForAnswers(2) then waits its full time, because a second answer must not come.
        later.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        later.setTime(System.currentTimeMillis());
        shadowOf(system).simulateLocation(later);
        waitForAnswers(2);

        assertEquals(1, answers.size());
        SelronorLocation answer = answers.get(0);
        assertEquals(SelronorLocation.LocationStatus.STATUS_SUCCESS, answer.getStatus());
        assertEquals(Integer.valueOf(LocationManager.ERROR_NONE), codes.get(0));
        assertEquals("杭州市", answer.getCity());
        assertEquals(30.25, answer.getLatitude(), 1e-9);
        // The radius is the fix's accuracy, 15 metres.
        assertEquals(15f, answer.getRadius(), 1e-6);
        // The answer is also kept as the manager's last known location.
        assertSame(answer, LocationManager.getInstance().getLocation());
    }

    @Test
    public void failsWithAnErrorCodeWhenNoProviderIsOn() throws Exception {
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        LocationManager.getInstance().requestLocation(1, (location, code) -> {
            answers.add(location);
            codes.add(code);
        });
        // No fix is simulated here, so the failure answer has to arrive without one.
        waitForAnswers(1);
        assertEquals(SelronorLocation.LocationStatus.STATUS_FAILED, answers.get(0).getStatus());
        assertEquals(Integer.valueOf(LocationManager.ERROR_NO_PROVIDER), codes.get(0));
    }
}
