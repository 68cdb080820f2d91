package com.selronor.passenger.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selronor.baselib.bus.RxBus;
import com.selronor.passenger.event.DriverPositionEvent;
import com.selronor.passenger.event.OrderPollEvent;
import com.selronor.passenger.util.AppState;

/**
 * Ticks while the home map follows an order: at once and then every five seconds it posts an
 * {@link OrderPollEvent}, and a {@link DriverPositionEvent} while an order is running.
 */
public class LongRunningService extends Service {
    private static final long PERIOD_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            RxBus.getInstance().post(new OrderPollEvent());
            if (AppState.orderRunning) {
                RxBus.getInstance().post(new DriverPositionEvent());
            }
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
