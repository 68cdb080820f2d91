/*
 * Checks that a value put into the cache is read back by a second CacheManager built from the
 * application, inside a task run on TaskExecutor. It also checks that the main-thread callback
 * then sees that value.
 */
package com.selronor.baselib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selronor.baselib.BaseLibrary;
import com.selronor.baselib.thread.TaskExecutor;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    @Test
    public void putValueIsReadByANewManagerOnTheExecutorBeforeTheMainThreadCallback() throws Exception {
        BaseLibrary.init(RuntimeEnvironment.getApplication(), false);
        // The key starts empty, so any value read later can only come from the put below.
        assertNull(new Query<String>(CacheManager.getInstance(), "list/1").get());
        CacheManager.getInstance().put("list/1", "{\"items\":[1]}");

        AtomicReference<Object> read = new AtomicReference<>();
        AtomicReference<Object> seenOnMain = new AtomicReference<>();
        // The callback records "not on main" if it runs off the main looper, which makes the
        // equality check fail.
        TaskExecutor.getInstance().execute(
                () -> read.set(new Query<>(new CacheManager(RuntimeEnvironment.getApplication()), "list/1").get()),
                msg -> seenOnMain.set(Looper.myLooper() == Looper.getMainLooper() ? read.get() : "not on main"));
        // The main looper is idled up to 100 times, 20 ms apart (about two seconds), so that the
        // posted callback can run.
        for (int i = 0; i < 100 && seenOnMain.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"items\":[1]}", seenOnMain.get());
    }
}
