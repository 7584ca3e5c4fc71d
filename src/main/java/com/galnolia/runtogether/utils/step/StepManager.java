/*
 * Holds the detector, sensor manager and sensor listener for a step session and passes each step
 * count on to its registered listeners. The detector field must be set before pause or resume,
 * which only toggle its paused flag.
 */
package com.galnolia.runtogether.utils.step;

import android.content.Context;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 传递步数数据的管理器
 */
public final class StepManager implements StepListener {
    private int stepCount;   //步数
    public WeightedStepDetector detector;  //计步器
    public SensorManager sensorManager; //传感器管理器
    public StepSensorListener sensorListener;
    public ArrayList<StepListener> listeners = new ArrayList<>();

    public StepManager(Context ctx) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    public final void pause() {
        detector.paused = true;
    }

    @Override
    public final void onStepChanged(int stepCount) {
        // Listeners are called in list order with the count just stored.
        this.stepCount = stepCount;
        Iterator<StepListener> iterator = listeners.iterator();
        while(iterator.hasNext()) {
            StepListener listener = iterator.next();
            listener.onStepChanged(this.stepCount);
        }
    }

    public final void resume() {
        detector.paused = false;
    }
}
