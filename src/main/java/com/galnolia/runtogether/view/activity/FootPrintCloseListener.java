/*
 * Closes the footprint screen when the view it is attached to is clicked.
 */
package com.galnolia.runtogether.view.activity;

import android.view.View;

final class FootPrintCloseListener implements View.OnClickListener {
    final MyFootPrintActivity footPrintActivity;

    FootPrintCloseListener(MyFootPrintActivity myFootPrintActivity) {
        footPrintActivity = myFootPrintActivity;
    }

    @Override
    public final void onClick(View view) {
        footPrintActivity.finish();
    }
}
