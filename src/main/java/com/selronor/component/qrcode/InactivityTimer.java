/*
 * Posts the activity's finish on the main looper five minutes ahead. Each onActivity call pushes
 * it back, and only shutdown cancels it.
 */
package com.selronor.component.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanner after five minutes without a scan.
 */
final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    InactivityTimer(Activity activity) {
        // The same Runnable instance must be kept so that removeCallbacks can find the pending
        // post.
        finishTask = activity::finish;
        onActivity();
    }

    /**
     * Starts the period again.
     */
    void onActivity() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
