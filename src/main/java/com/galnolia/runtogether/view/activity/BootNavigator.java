/*
 * Runs after the boot screen to choose the next one: with no current student in the session it
 * shows a not-logged-in toast and opens the login screen, otherwise it opens the main screen.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.widget.Toast;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.UserSession;

final class BootNavigator implements Runnable {
    final BootActivity bootActivity;

    BootNavigator(BootActivity bootActivity) {
        this.bootActivity = bootActivity;
    }

    @Override
    public final void run() {
        if (UserSession.getCurrentStudent() == null) {
            Toast.makeText(bootActivity, R.string.not_login, Toast.LENGTH_SHORT).show();
            bootActivity.startActivity(new Intent(bootActivity, LoginActivity.class));
        } else {
            bootActivity.startActivity(new Intent(bootActivity, MainActivity.class));
        }
        // The boot activity is finished on both paths.
        bootActivity.finish();
    }
}
