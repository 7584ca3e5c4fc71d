/*
 * Wraps Dialog so every dialog gets the same style. The chosen constructor sets the layout, and
 * setContent and setOnClick then reach views inside that layout by id.
 */
package com.galnolia.runtogether.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnolia.runtogether.R;

/**
 * The app's dialogs, all in the CustomDialog style: the nickname dialog, the change-avatar dialog,
 * and alert dialogs built from a layout whose width is a share of the screen.
 */
public class CustomDialog extends Dialog {

    /**
     * The nickname dialog.
     */
    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_nickname);
    }

    /**
     * The change-avatar dialog. The byte only tells this constructor from the others.
     */
    public CustomDialog(Context context, byte type) {
        // type is never read; any byte selects the change-avatar layout.
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_change_avatar);
    }

    /**
     * A dialog showing layoutRes, widthRatio times the screen width wide.
     */
    public CustomDialog(Context context, int layoutRes, float widthRatio) {
        super(context, R.style.CustomDialog);
        setContentView(layoutRes);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // widthRatio 0.8 on a screen 1080 pixels wide gives 864; the int cast drops any fraction.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        // Writing the params back is what applies the new width to the window.
        getWindow().setAttributes(params);
    }

    /**
     * Sets the text of the layout's content view.
     */
    public void setContent(int stringRes) {
        ((TextView) findViewById(R.id.tv_alert_dialog_content)).setText(stringRes);
    }

    /**
     * viewId must exist in the current layout; otherwise findViewById returns null and this call
     * throws.
     */
    public void setOnClick(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }
}
