package com.galnolia.runtogether.utils.step;

/**
 * Receives the running total after each counted step, not a per-step increment.
 */
public interface StepListener {
    /**
     * 当计步发生变化时回调此方法
     *
     * @param stepCount 步数
     */
    void onStepChanged(int stepCount);
}
