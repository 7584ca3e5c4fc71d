/*
 * Process-wide generator, reached through Holder, that returns one opaque color per call in a
 * back-and-forth cycle. It steps from endColor toward beginColor, storing each channel; it then
 * replays the stored colors in reverse and finally emits endColor once more and clears its state.
 * The step counter and the three channel lists are shared by all callers, and reset starts a new
 * cycle early.
 */
package com.galnolia.runtogether.utils;

import android.graphics.Color;

import java.util.ArrayList;

public final class GradientColorGenerator {
    public int step = -1;
    public ArrayList<Integer> reds = new ArrayList<>();
    public ArrayList<Integer> greens = new ArrayList<>();
    public ArrayList<Integer> blues = new ArrayList<>();

    private GradientColorGenerator() {
    }

    /**
     * 依次返回渐变色：先由 endColor 逐步过渡到 beginColor，再逐步返回，然后重新开始
     * @param stepCount 渐变的步数
     * @param beginColor 渐变过程中到达的颜色
     * @param endColor 渐变开始和结束时的颜色
     */
    public final int nextColor(int stepCount, int beginColor, int endColor) {
        int colorR;
        int colorG;
        int colorB;
        step++;
        int r = Color.red(beginColor) - Color.red(endColor);
        int g = Color.green(beginColor) - Color.green(endColor);
        int b = Color.blue(beginColor) - Color.blue(endColor);
        if (step <= stepCount) {
            // Integer division truncates, and stepCount must be non-zero; with stepCount 2, steps
            // 0, 1 and 2 give end, midpoint and begin.
            colorR = Color.red(endColor) + (r * step / stepCount);
            colorG = Color.green(endColor) + (g * step / stepCount);
            colorB = Color.blue(endColor) + (b * step / stepCount);
            reds.add(colorR);
            greens.add(colorG);
            blues.add(colorB);
        } else if (step <= stepCount * 2 + 1) {
            // With stepCount 2, steps 3, 4 and 5 give i = 0, 1, 2 and read indexes 2, 1, 0: begin,
            // midpoint, end.
            int i = step % (stepCount + 1);
            colorR = reds.get(reds.size() - i - 1);
            colorG = greens.get(greens.size() - i - 1);
            colorB = blues.get(blues.size() - i - 1);
        } else {
            colorR = reds.get(0);
            colorG = greens.get(0);
            colorB = blues.get(0);
            reds.clear();
            greens.clear();
            blues.clear();
            step = -1;
        }
        return Color.argb(0xff, colorR, colorG, colorB);
    }

    public static final class Holder {
        private static final GradientColorGenerator instance = new GradientColorGenerator();

        public static GradientColorGenerator getInstance() {
            return instance;
        }
    }

    public final void reset() {
        if (step != -1) {
            reds.clear();
            greens.clear();
            blues.clear();
            step = -1;
        }
    }
}
