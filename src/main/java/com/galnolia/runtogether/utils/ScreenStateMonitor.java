/*
 * Bundles a receiver and an intent filter for screen-off and screen-on broadcasts; the constructor
 * builds them but does not register them. Either broadcast brings up RunningActivity, and
 * screen-off also sets screenOff.
 */
package com.galnolia.runtogether.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnolia.runtogether.view.activity.RunningActivity;

public final class ScreenStateMonitor {
    public Context context;
    public ScreenReceiver receiver;
    public IntentFilter filter;
    public boolean screenOff;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
    }

    public final class ScreenReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // No break follows, so screen-off falls into the screen-on case and also
                    // starts RunningActivity; this class never sets screenOff back to false.
                    screenOff = true;
                case Intent.ACTION_SCREEN_ON:
                    context.startActivity(
                            new Intent(context, RunningActivity.class));
                    break;
                default:
                    break;
            }
        }
    }
}
