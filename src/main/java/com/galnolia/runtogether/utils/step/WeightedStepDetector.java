package com.galnolia.runtogether.utils.step;

/**
 * 计算步数以及距离
 */
public final class WeightedStepDetector extends StepDetector {
    private int slowSteps;   //差值不小于阈值的步数
    private float slowStepLength = 1.25f;   //这类步子每步的长度
    private int fastSteps;  //差值小于阈值的步数
    /**
     * Fast steps use stepLength 0.75 and slow steps 1.25. For example, 4 fast and 2 slow steps
     * give 3.0 + 2.5 = 5.5.
     */
    private int speedThreshold = 400;   //差值阈值，小于此值计入 fastSteps，否则计入 slowSteps

    public WeightedStepDetector() {

    }

    /**
     * 按差值与阈值的比较分别计数
     *
     * @param speed 波峰与波谷的差值
     */
    @Override
    protected final void onStep(float speed) {
        // The split counts change before listeners are notified, so getDistance() inside the
        // callback includes this step.
        if(speed < speedThreshold) {
            fastSteps++;
        } else {
            slowSteps++;
        }
        super.onStep(speed);
    }

    /**
     * 重置步数
     */
    @Override
    protected final void reset() {
        super.reset();
        slowSteps = 0;
        fastSteps = 0;
    }

    /**
     * 获得距离
     */
    @Override
    public final float getDistance() {
        return fastSteps * stepLength + slowSteps * slowStepLength;
    }
}
