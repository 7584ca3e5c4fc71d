/*
 * Feeds synthetic accelerometer readings through the sensor listener into the weighted detector
 * and checks which peaks count as steps, how much distance each adds, and that pausing stops
 * counting. The detector reports each step to the manager, which passes running totals on to its
 * listeners.
 */
package com.galnolia.runtogether.utils.step;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {
    final WeightedStepDetector detector = new WeightedStepDetector();
    final StepSensorListener sensorListener = new StepSensorListener(detector);
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Peaks of z over a resting 9.8; their squared difference is what the detector weighs. */
    void shake(int peaks, float z) {
        // Sends 2 × peaks + 1 readings that alternate between rest and z, so every peak sits
        // between two rests; for example, shake(2, 23) sends 9.8, 23, 9.8, 23, 9.8.
        for (int i = 0; i <= 2 * peaks; i++) {
            sensorListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, i % 2 == 0 ? 9.8f : z}).build());
        }
    }

    @Test
    public void peaksBecomeWeightedStepsAfterTheFirstTen() {
        StepManager manager = new StepManager(RuntimeEnvironment.getApplication());
        manager.detector = detector;
        // Both links are needed: the manager reads from this detector, and the detector reports
        // each step back to the manager.
        detector.stepListener = manager;
        List<Integer> totals = new ArrayList<>();
        manager.listeners.add(totals::add);
        shake(10, 14);
        assertEquals(0, detector.getStepCount());
        // The eleventh peak releases all ten held steps at once.
        shake(1, 14);
        assertEquals(10, detector.getStepCount());
        assertEquals(7.5f, detector.getDistance(), 1e-4f);
        shake(2, 23);
        assertEquals(12, detector.getStepCount());
        // Steps of 14 weigh 7.5 / 10 = 0.75 each; steps of 23 weigh (10 − 7.5) / 2 = 1.25 each.
        assertEquals(10f, detector.getDistance(), 1e-4f);
        // Differences of 85 or less and of 1000 or more are no steps.
        shake(1, 13.4f);
        // The bounds fit a difference of squares: 13.4² − 9.8² ≈ 83.5 and 34² − 9.8² ≈ 1060.
        shake(1, 34);
        assertEquals(12, detector.getStepCount());
        manager.pause();
        shake(3, 14);
        assertEquals(12, detector.getStepCount());
        manager.resume();
        shake(1, 14);
        assertEquals(13, detector.getStepCount());
        assertEquals(13, (int) totals.get(totals.size() - 1));
        // There are thirteen totals for thirteen steps: each of the ten released steps reached the
        // listeners, and the paused peaks sent nothing.
        assertEquals(13, totals.size());
    }
}
