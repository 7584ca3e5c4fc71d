/*
 * Turns three-axis sensor samples into peak and valley pairs for a StepDetector. It tracks the
 * squared length of each sample and reports a pair whenever the signal turns from rising to
 * falling.
 */
package com.galnolia.runtogether.utils.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 处理传感器数据，找出波峰与波谷并交给计步器
 */
public final class StepSensorListener implements SensorEventListener {

    private float lastMagnitude;

    /**
     * 数值是否处于上升状态
     */
    private boolean rising;

    private StepDetector detector;

    private float valley;

    private float peak;

    public StepSensorListener(StepDetector detector) {
        this.detector = detector;
        valley = 0.0f;
        peak = 1.0f;
    }

    private static boolean isIncreasing(float value, float lastValue) {
        return value > lastValue;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        float[] values = event.values;
        // This is the squared magnitude with no square root, so the detector's thresholds apply to
        // squared units.
        float magnitude = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
        // A zero previous value means no sample yet, so this one only seeds the comparison.
        if(lastMagnitude == 0.0f) {
            lastMagnitude = magnitude;
        } else {
            if(rising) {
                rising = isIncreasing(magnitude, lastMagnitude);
                if(!rising) {
                    // Example: samples 90, 120, 300, 250 set valley 90 at 120 and peak 300 at 300,
                    // then at 250 call detectStep(300, 90), a difference of 210.
                    peak = lastMagnitude;
                    detector.detectStep(peak, valley);
                } else {
                    peak = magnitude;
                }
            } else {
                rising = isIncreasing(magnitude, lastMagnitude);
                if(rising) {
                    valley = lastMagnitude;
                } else {
                    valley = magnitude;
                }
            }
            lastMagnitude = magnitude;
        }
    }
}
