/*
 * Shows a short "取消" toast through the application context, then dismisses the personal center
 * activity's avatarDialog.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;
import android.widget.Toast;

import com.galnolia.runtogether.App;

final class PersonalCenterCancelClickListener implements View.OnClickListener {
    final PersonalCenterActivity activity;

    PersonalCenterCancelClickListener(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(App.getAppContext(), "取消", Toast.LENGTH_SHORT).show();
        // avatarDialog is read when the click fires, so it has to be set on the activity by then.
        activity.avatarDialog.dismiss();
    }
}
