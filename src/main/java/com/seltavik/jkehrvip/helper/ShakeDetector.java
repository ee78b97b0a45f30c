/*
 * Turns accelerometer readings into shake events: registerListener subscribes this object to the
 * default accelerometer, onSensorChanged measures each reading in multiples of gravity and calls
 * the OnShakeListener when it is strong enough and the last shake is over a second old, and
 * unregisterListener stops the readings.
 */
package com.seltavik.jkehrvip.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone: the accelerometer reading goes past SHAKE_G_FORCE times gravity,
 * at most once in SHAKE_INTERVAL ms, so that one swing counts once.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G_FORCE = 2.5f;
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Wall-clock time of the last reported shake; it starts at 0, so the first strong reading is
     * always reported.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerListener() {
        // Without a sensor service or an accelerometer the detector stays silent instead of
        // failing.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Magnitude of the acceleration in g: a phone at rest reads about (0, 0, 9.81), which
        // gives 1.0, while a swing reading 30 m/s² gives about 3.06, past 2.5.
        double gForce = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_G_FORCE && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            if (listener != null) {
                listener.shake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void shake();
    }
}
