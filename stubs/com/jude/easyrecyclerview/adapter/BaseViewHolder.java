/*
 * Stand-in for com.jude:easyrecyclerview (not served by any registry here): written from the app's
 * callers only. A row holder that is handed its item on every bind.
 */
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows data in itemView. Holders are reused, so every bind sets all of the row's views.
     */
    public void setData(T data) {
    }
}
