/*
 * Requests position fixes from Android's location service and delivers each one to a callback on
 * the main thread. The callback receives a SelronorLocation and an error code. The city is looked
 * up with the geocoder on an I/O thread before delivery. The newest delivered result is kept for
 * getLocation. A missing provider or a missing permission is reported once, as a failed result
 * posted to the main thread. The manager is rebuilt whenever the application context held by Utils
 * changes.
 */
package com.selronor.baselib.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selronor.baselib.log.Logger;
import com.selronor.baselib.util.Utils;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device's position from Android's location service, with the city from Android's geocoder.
 */
public class LocationManager {
    /**
     * This is passed with every successful fix; the other codes come only with a failed result.
     */
    public static final int ERROR_NONE = 0;
    /** No location provider is switched on. */
    public static final int ERROR_NO_PROVIDER = 1;
    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 2;

    public interface LocationCallback {
        void onLocation(SelronorLocation location, int errorCode);
    }

    private static LocationManager instance;

    private final Context context;
    private final android.location.LocationManager system;
    final Geocoder geocoder;
    /**
     * It is volatile because it is written on the main thread and may be read from any thread.
     */
    private volatile SelronorLocation location;

    private LocationManager(Context context) {
        this.context = context;
        system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null || instance.context != Utils.getContext()) {
            instance = new LocationManager(Utils.getContext());
        }
        return instance;
    }

    /**
     * Asks the device for its next {@code count} positions and hands each to the callback on the
     * main thread. A failure is one answer with status {@code STATUS_FAILED} and an error code.
     */
    public void requestLocation(int count, LocationCallback callback) {
        // Passing true limits the choice to enabled providers, so a null result means no provider
        // is enabled.
        String provider = system.getBestProvider(new Criteria(), true);
        if (provider == null) {
            fail(callback, ERROR_NO_PROVIDER);
            return;
        }
        try {
            // The arguments ask for fixes at least 1000 ms apart with no minimum distance. They
            // are delivered on the main looper.
            system.requestLocationUpdates(provider, 1000, 0, new LocationListener() {
                // Each request gets its own countdown, so parallel requests do not share a count.
                private int left = count;

                @Override
                public void onLocationChanged(Location fix) {
                    // The listener unregisters itself on the count-th fix. With count 3 it stops
                    // after the third fix. With count 0 or less it stops after the first fix, and
                    // that fix is still delivered.
                    if (--left <= 0) {
                        system.removeUpdates(this);
                    }
                    // The geocoder lookup blocks, so it runs on an I/O thread. The result then
                    // moves back to the main thread, where it is stored and handed to the
                    // callback.
                    Observable.fromCallable(() -> toSelronorLocation(fix))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                location = result;
                                callback.onLocation(result, ERROR_NONE);
                            });
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // The location service throws this when the app lacks location permission.
            fail(callback, ERROR_NO_PERMISSION);
        }
    }

    /**
     * The last position handed to a callback, or null before the first.
     */
    public SelronorLocation getLocation() {
        return location;
    }

    private SelronorLocation toSelronorLocation(Location fix) {
        String city = null;
        try {
            // At most one address is requested, and only its locality is used.
            List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // A geocoder failure still yields a successful result, just without a city.
            Logger.e("LocationManager", "geocoder", e);
        }
        return new SelronorLocation(SelronorLocation.LocationStatus.STATUS_SUCCESS, fix.getLatitude(),
                fix.getLongitude(), fix.getAccuracy(), city);
    }

    private static void fail(LocationCallback callback, int errorCode) {
        // A failed result carries zero coordinates and accuracy and no city.
        SelronorLocation failed = new SelronorLocation(SelronorLocation.LocationStatus.STATUS_FAILED, 0, 0, 0, null);
        // Posting to the main handler means a failure reaches the callback on the main thread,
        // like a success, and only after requestLocation has returned.
        new Handler(Looper.getMainLooper()).post(() -> callback.onLocation(failed, errorCode));
    }
}
