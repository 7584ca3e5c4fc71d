/*
 * Feeds crash reports into a recycler list. The base array adapter holds the list, and each row
 * view is inflated from the log item layout and wrapped in the exception log activity's own view
 * holder class.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.crash.CrashReport;

import java.util.List;

final class ExceptionLogAdapter extends RecyclerArrayAdapter<CrashReport> {
    final ExceptionLogActivity activity;

    ExceptionLogAdapter(ExceptionLogActivity exceptionLogActivity,
            Context context, List<CrashReport> list) {
        super(context, list);
        activity = exceptionLogActivity;
    }

    @Override
    public final BaseViewHolder createItemHolder(ViewGroup group) {
        // attachToRoot is false because the recycler view adds the row itself; the parent is still
        // passed so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_log, group, false);
        // ExceptionLogViewHolder is an inner class of the activity, so it is built through that instance.
        return activity.new ExceptionLogViewHolder(view);
    }
}
