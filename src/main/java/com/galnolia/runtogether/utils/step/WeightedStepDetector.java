package com.galnolia.runtogether.utils.step;

/**
 * 计算步数以及距离
 */
public final class WeightedStepDetector extends StepDetector {
    private int longSteps;   //差值不小于阈值的步数
    private float longStepLength = 1.25f;   //这类步子每步的长度
    private int shortSteps;  //差值小于阈值的步数
    /**
     * Short steps use stepLength 0.75 and long steps 1.25. For example, 4 short and 2 long steps
     * give 3.0 + 2.5 = 5.5.
     */
    private int diffThreshold = 400;   //差值阈值，小于此值计入 shortSteps，否则计入 longSteps

    public WeightedStepDetector() {

    }

    /**
     * 按差值与阈值的比较分别计数
     *
     * @param diff 波峰与波谷的差值
     */
    @Override
    protected final void onStep(float diff) {
        // The split counts change before listeners are notified, so getDistance() inside the
        // callback includes this step.
        if(diff < diffThreshold) {
            shortSteps++;
        } else {
            longSteps++;
        }
        super.onStep(diff);
    }

    /**
     * 重置步数
     */
    @Override
    protected final void reset() {
        super.reset();
        longSteps = 0;
        shortSteps = 0;
    }

    /**
     * 获得距离
     */
    @Override
    public final float getDistance() {
        return shortSteps * stepLength + longSteps * longStepLength;
    }
}
