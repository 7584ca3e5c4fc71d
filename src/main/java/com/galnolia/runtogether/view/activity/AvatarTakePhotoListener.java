/*
 * Click handler for the take-photo option of the avatar chooser: it opens ChangeAvatarActivity
 * with picture_resource 1 and closes the dialog, and the result returns to PersonalCenterActivity
 * under request code 0.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.view.View;

final class AvatarTakePhotoListener implements View.OnClickListener {
    /**
     * Used both to start the crop screen and to reach avatarDialog, which must be set before a
     * click arrives.
     */
    final PersonalCenterActivity personalCenterActivity;

    AvatarTakePhotoListener(PersonalCenterActivity personalCenterActivity) {
        this.personalCenterActivity = personalCenterActivity;
    }

    @Override
    public final void onClick(View view) {
        // Same as AvatarFromAlbumListener except picture_resource is 1. Request code 0 is shared
        // by both options.
        Intent cropIntent = new Intent(this.personalCenterActivity, ChangeAvatarActivity.class);
        cropIntent.putExtra("picture_resource", 1);
        this.personalCenterActivity.startActivityForResult(cropIntent, 0);
        // The chooser dialog is dismissed after the crop screen has been started.
        this.personalCenterActivity.avatarDialog.dismiss();
    }
}
