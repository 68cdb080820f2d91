/*
 * Robolectric tests of MainActivity: a back press that shows an exit prompt and finishes only on a
 * second press inside the window, and, once logged in, a location permission request whose denial
 * leads to the system location settings. Each test builds its own activity into `screen` and gets
 * a PassengerServer started in setUp; tearDown winds both down, so every test must assign
 * `screen`.
 */
package com.selronor.passenger.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.selronor.passenger.R;
import com.selronor.passenger.TestSupport;
import com.selronor.server.PassengerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned by each test; tearDown drives it through pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;
    private PassengerServer server;

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown, after the activity is destroyed.
        server = PassengerServer.start();
    }

    @After
    public void tearDown() {
        // ends the home screen's bus subscriptions, which would outlive this test
        screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void backTwiceWithinTwoAndAHalfSecondsExits() throws InterruptedException {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        activity.onBackPressed();
        // The first press only shows the exit prompt as a toast.
        assertEquals(activity.getString(R.string.exit_app_prompt), ShadowToast.getTextOfLatestToast());
        // A real 2600 ms sleep, just past the 2500 ms window, so the next press counts as a first
        // press again and only prompts.
        Thread.sleep(2600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInAsksForLocationAndDenialOffersSettings() {
        // The login is stored before the activity is built, so MainActivity starts logged in, and
        // that start is what asks for location.
        TestSupport.login(server, RuntimeEnvironment.getApplication(), "13800000001");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied, with a result array as long as the
        // request, as onRequestPermissionsResult expects.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // The denial dialog is searched by the OK label's text, and its first match is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(ok, activity.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        boolean settings = false;
        // Drains every started activity, since more than one may have been started, and records
        // whether any of them carries the location settings action.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            settings |= Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction());
        }
        assertTrue(settings);
    }
}
