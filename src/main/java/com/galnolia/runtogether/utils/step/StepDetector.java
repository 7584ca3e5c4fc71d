/*
 * Counts steps from peak-to-valley differences. detectStep keeps only differences strictly between
 * minThreshold and maxThreshold, and ignores all input while paused. It holds the first windowSize
 * kept differences in stepBuffer and releases them together, then reports each later one through
 * onStep, which subclasses may override. ResetThread wakes after each timeoutMillis wait and sets
 * sampleCount back to 0 when no step was counted in that time, so buffering starts over.
 */
package com.galnolia.runtogether.utils.step;

import android.os.SystemClock;

public class StepDetector {

    protected
    int timeoutMillis = 30 * 1000;    //超过此时间没有检测到步子则重置
    protected
    float stepLength = 0.75f;   //每步的长度
    protected
    int minThreshold = 85;   //最小阈值
    protected
    int maxThreshold = 1000;   //最大阈值
    protected
    int windowSize = 10;   //窗口大小
    protected
    float[] stepBuffer = new float[windowSize];  //缓存的波峰与波谷差值
    long lastStepTime;   //记录上一次步子的时间
    protected int sampleCount;  //有效差值的个数
    protected int stepCount;    //步数
    public boolean paused; //暂停时不检测步子
    public StepListener stepListener;  //步数变化监听器
    public ResetThread resetThread;  //重置的刷新线程

    public StepDetector() {

    }


    /**
     * 用于重置对象
     */
    public final void stop() {
        // resetThread must be set before stop is called. It is interrupted before reset() clears
        // the reference, and stop clears stepCount but not sampleCount.
        resetThread.interrupt();
        stepCount = 0;
        reset();
    }

    /**
     * 步子时调用一次
     *
     * @param diff 波峰与波谷的差值
     */
    protected void onStep(float diff) {
        stepCount++;
        if(stepListener != null) {
            stepListener.onStepChanged(stepCount);
        }
    }

    /**
     * 根据波峰与波谷的差值检测步子
     *
     * @param peak   波峰值
     * @param valley 波谷值
     */
    public final void detectStep(float peak, float valley) {
        if(!paused) {
            float diff = peak - valley;
            if(diff < maxThreshold && diff > minThreshold) {

                int i = 0;
                // With the defaults, the first ten valid differences are only buffered. The
                // eleventh (sampleCount 10) reports all ten, so stepCount goes from 0 to 10. From
                // the twelfth on, each difference counts one step.
                if(sampleCount == windowSize) {
                    for(; i < sampleCount; i++) {
                        onStep(stepBuffer[i]);
                        stepBuffer[i] = 0;
                    }
                } else if(sampleCount > windowSize) {
                    // lastStepTime is refreshed only here, once steps are counted one by one, and
                    // ResetThread measures the timeout from it.
                    lastStepTime = SystemClock.elapsedRealtime();
                    onStep(diff);
                } else {
                    stepBuffer[sampleCount] = diff;
                }
                sampleCount++;
            }
        }
    }

    protected void reset() {
        stepListener = null;
        resetThread = null;
    }

    /**
     * 获取总的移动距离
     */
    public float getDistance() {
        return stepCount * stepLength;
    }

    public final int getStepCount() {
        return stepCount;
    }

    public final class ResetThread extends Thread {
        /**
         * 如果超过一段时间没有检测到步子，则会重置
         */
        @Override
        public final void run() {
            synchronized(this) {
                for(; ; ) {
                    try {
                        wait(timeoutMillis);
                        if(SystemClock.elapsedRealtime() - lastStepTime > timeoutMillis) {
                            sampleCount = 0;
                        }
                    } catch(InterruptedException ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        }
    }
}
