/*
 * Closes the nickname dialog of the personal center screen when its button is clicked, without
 * sending anything.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class NicknameDismissListener implements View.OnClickListener {
    final PersonalCenterActivity personalCenterActivity;

    NicknameDismissListener(PersonalCenterActivity personalCenterActivity) {
        this.personalCenterActivity = personalCenterActivity;
    }

    @Override
    public final void onClick(View v) {
        this.personalCenterActivity.nickNameDialog.dismiss();
    }
}
