/*
 * Reports the device's compass heading to one listener and drops small changes. start registers
 * this class for orientation events at the UI rate, and stop unregisters it. Each event's first
 * value is compared with the last heading that was passed on.
 */
package com.selronor.passenger.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The compass heading from the device's orientation sensor, handed to the listener between
 * {@link #start()} and {@link #stop()} whenever it turns by more than a degree.
 */
public class LocationProvider implements SensorEventListener {

    public interface OnOrientationListener {
        void onOrientationChanged(float heading);
    }

    private final SensorManager sensorManager;
    private OnOrientationListener listener;
    /**
     * NaN until the first report, so the first event always gets through; after that it holds the
     * last heading passed on, not the last one read.
     */
    private float lastHeading = Float.NaN;

    public LocationProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float heading = event.values[0];
        // E.g. with 10.0 last reported, a reading of 10.8 is dropped, while 11.2 is passed on and
        // becomes the new base; slow drift is reported once it adds up past a degree.
        if (Float.isNaN(lastHeading) || Math.abs(heading - lastHeading) > 1.0f) {
            lastHeading = heading;
            listener.onOrientationChanged(heading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
