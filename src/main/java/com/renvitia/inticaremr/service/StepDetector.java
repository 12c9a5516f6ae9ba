/*
 * Turns accelerometer events into step counts. onSensorChanged reduces each sample to a magnitude,
 * low-pass filters it and passes it, with a millisecond time, to onMagnitude. onMagnitude follows
 * rising and falling runs and counts qualifying peaks in the static counter. start must run before
 * any events arrive, and stop releases the listener. The filter and peak state are per instance,
 * but every instance and reader shares the one counter.
 */
package com.renvitia.inticaremr.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts steps from the phone's accelerometer into the shared counter CURRENT_SETP. A step is a
 * peak of the smoothed acceleration magnitude that rises high enough above the valley before it
 * and comes at a walking pace (at most four steps a second). A sport session resets the counter
 * to 0 when it starts.
 */
public class StepDetector implements SensorEventListener {

    /**
     * Steps counted since the last reset (name kept as the callers spell it).
     */
    public static int CURRENT_SETP = 0;

    /**
     * Smallest peak magnitude (m/s², gravity included) and smallest peak-to-valley rise that
     * count as a step.
     */
    private static final float MIN_PEAK = 10.5f;
    private static final float MIN_RISE = 2.0f;
    /**
     * Steps closer together than this (ms) are shaking, not walking.
     */
    private static final long MIN_STEP_INTERVAL = 250;
    /**
     * Weight of a new sample in the low-pass filter.
     */
    private static final float SMOOTHING = 0.3f;

    private final SensorManager sensorManager;
    /**
     * Filter, last value and valley all start at resting gravity, so the first samples of a still
     * phone produce no rise.
     */
    private float smoothed = SensorManager.GRAVITY_EARTH;
    private float previous = SensorManager.GRAVITY_EARTH;
    private float valley = SensorManager.GRAVITY_EARTH;
    private boolean rising;
    /**
     * 0 means no step yet, so the first qualifying peak is never held back by the interval check.
     */
    private long lastStepTime;

    public StepDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts listening; returns false when the device has no accelerometer.
     */
    public boolean start() {
        if (sensorManager == null) {
            return false;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // Exponential smoothing moves a fraction of the way to the new sample: smoothed 9.81 and
        // magnitude 12 give 9.81 + 0.3 × 2.19 ≈ 10.47.
        smoothed += SMOOTHING * (magnitude - smoothed);
        // The event timestamp is in nanoseconds, and dividing it by one million gives milliseconds
        // for the interval check.
        onMagnitude(smoothed, event.timestamp / 1000000L);
    }

    /**
     * Feeds one smoothed magnitude taken at timeMs; a turn from rising to falling is a peak, a
     * turn from falling to rising a valley.
     */
    void onMagnitude(float value, long timeMs) {
        if (value > previous) {
            if (!rising) {
                // A rise that starts after a fall takes the last low value as the valley the next
                // peak is measured from.
                valley = previous;
            }
            rising = true;
        } else if (value < previous && rising) {
            rising = false;
            float peak = previous;
            // Example: valley 9.0 and peak 11.2 give a rise of 2.2, so the step counts if 250 ms
            // have passed since the last one. A peak of 10.4 fails however deep its valley. An
            // equal value changes neither branch, so a flat top does not end the rise.
            if (peak >= MIN_PEAK && peak - valley >= MIN_RISE
                    && (lastStepTime == 0 || timeMs - lastStepTime >= MIN_STEP_INTERVAL)) {
                lastStepTime = timeMs;
                CURRENT_SETP++;
            }
        }
        previous = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
