/*
 * Runs on the UI thread and sets the locating dialog's message to the tips prefix text followed by
 * the tip that RunningTipsLoop picked.
 */
package com.galnolia.runtogether.view.activity;

import android.annotation.SuppressLint;

import com.galnolia.runtogether.R;

final class RunningTipRunnable implements Runnable {
    @SuppressLint("ResourceType") final int tipResId;
    final RunningTipsLoop loopRunnable;

    RunningTipRunnable(RunningTipsLoop loopRunnable, @SuppressLint("ResourceType") int tipResId) {
        this.loopRunnable = loopRunnable;
        this.tipResId = tipResId;
    }

    @Override
    public void run() {
        // The CharSequence from getText(tipResId) becomes plain text when it is concatenated, so
        // any styling is dropped.
        loopRunnable.activity.locatingDialog.setMessage(
                loopRunnable.activity.getText(R.string.dialog_text_tips).toString() + loopRunnable.activity.getText(tipResId));
    }
}
