/*
 * Runs one long test that steps the app forward in ticks for RUN_MS of wall-clock time. Each tick
 * may post a location fix and advances the main looper by 100 ms. It then starts at most one
 * service and one activity the app asked for, and sleeps so work off the main thread can finish.
 * save runs for the first screen, for each activity started, and once more at the end; it draws
 * the decor view to a numbered PNG and prints the visible text that collectText gathers.
 */
package com.selronor.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronor.passenger.activitys.WelcomeActivity;
import com.selronor.server.PassengerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does, with Robolectric as the host: the server stand-in on this
 * machine, the launcher activity, then every activity and service the app starts in turn, while
 * the main looper runs. Each screen reached is saved as a PNG in target/screens/ and its text printed.
 * The device is at 天安门 with location allowed. Run: see README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Wall-clock time, not looper time: each tick advances the looper 100 ms but takes at least
     * 100 ms of real sleep plus its own work, so 12 s gives at most 120 ticks.
     */
    private static final long RUN_MS = 12_000;
    /**
     * Numbers the saved files; save pre-increments it, so the first file is 01.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        PassengerServer server = PassengerServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the first activity, so the app's permission checks pass with no
            // prompt.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9087);
            here.setLongitude(116.3975);
            here.setAccuracy(20);

            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            save(current);
            long end = System.currentTimeMillis() + RUN_MS;
            // tick counts the passes; it also serves as the start id of each service started.
            for (int tick = 0; System.currentTimeMillis() < end; tick++) {
                if (tick % 10 == 0) {
                    // the device's position fix, once a second
                    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent service = shadowOf(app).getNextStartedService();
                // No intent, or one without a component, gives null and starts nothing; a class
                // name that cannot be loaded throws and ends the run.
                Class<?> serviceClass = service == null || service.getComponent() == null ? null
                        : Class.forName(service.getComponent().getClassName());
                // like Android, start only components that are services
                if (serviceClass != null && Service.class.isAssignableFrom(serviceClass)) {
                    // create, then startCommand with flags 0 and the tick as start id.
                    Robolectric.buildService(serviceClass.asSubclass(Service.class), service).create()
                            .startCommand(0, tick);
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // asSubclass throws ClassCastException if the named class is not an Activity.
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The previous activity is left as it is, neither paused nor destroyed; only
                    // current moves on.
                    current = Robolectric.buildActivity(cls, next).setup().get();
                    save(current);
                }
                Thread.sleep(100);
            }
            // A last capture shows the state the final screen reached by the end of the run.
            save(current);
        } finally {
            // Stopped in finally, so a failure mid-run does not leave the server running.
            server.stop();
        }
    }

    private void save(Activity activity) throws Exception {
        // Runs pending main-thread work, such as layout, before measuring and drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, a third screen saved from MainActivity becomes
        // target/screens/03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + file + "\n" + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is GONE or INVISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text counts, so buttons and edit fields are printed too; each
        // entry is indented two spaces on its own line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, giving a depth-first listing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
