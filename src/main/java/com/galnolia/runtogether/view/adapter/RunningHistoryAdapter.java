/*
 * Loads the logged-in student's run summaries page by page through SimpleRecordSubscriber, which
 * reports back through RunSummaryCallback. Both of its callbacks funnel into
 * PagedAdapter.onListLoaded, so an empty result stops loading more. A tap on a row forwards the
 * RunSummary at that position to listener.
 */
package com.galnolia.runtogether.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.RunSummaryCallback;
import com.galnolia.runtogether.model.RunSummary;
import com.galnolia.runtogether.presenter.SimpleRecordSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;

import java.util.List;

/**
 * The current student's runs, one item_running_history row each, loaded page by page through
 * presenter.
 */
public final class RunningHistoryAdapter extends PagedAdapter<RunSummary>
        implements RunSummaryCallback, RecyclerArrayAdapter.OnItemClickListener {
    public SimpleRecordSubscriber presenter;
    /**
     * Optional; taps are ignored while it is null.
     */
    public OnRecordClickListener listener;

    public RunningHistoryAdapter(Context context) {
        super(context);
        // Registers this adapter so that row taps reach onItemClick below.
        setOnItemClickListener(this);
    }

    public void initPresenter() {
        presenter = new SimpleRecordSubscriber();
        presenter.view = this;
    }

    @Override
    void requestPage() {
        // presenter is dropped when the screen is destroyed; nothing is requested after that.
        if (presenter != null) {
            // Needs a logged-in student, since getCurrentStudent() is dereferenced without a
            // check.
            presenter.requestSimpleRecord(UserSession.getCurrentStudent().getStudent_id(), page);
        }
    }

    @Override
    public void onSummariesLoaded(List<RunSummary> summaries) {
        onListLoaded(summaries);
    }

    @Override
    public void onEmpty() {
        // Null takes the same path as an empty list: page 1 is cleared and loading more stops.
        onListLoaded(null);
    }

    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            listener.onRecordClick(getItem(position));
        }
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_running_history, parent, false);
        return new RunSummaryViewHolder(view);
    }

    public interface OnRecordClickListener {
        void onRecordClick(RunSummary record);
    }

    /**
     * Finds the three text views once per inflated row, so binding a recycled row only sets their
     * text.
     */
    static final class RunSummaryViewHolder extends BaseViewHolder<RunSummary> {
        private final TextView dateView;
        private final TextView distanceView;
        private final TextView durationView;

        RunSummaryViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_item_running_history_date);
            distanceView = (TextView) itemView.findViewById(R.id.tv_item_running_history_distance);
            durationView = (TextView) itemView.findViewById(R.id.tv_item_running_history_duration);
        }

        @Override
        public void setData(RunSummary summary) {
            dateView.setText(summary.getDate());
            distanceView.setText(AppUtils.formatDecimal(summary.getDistance()));
            // The duration arrives as whole seconds in text.
            String duration = summary.getDuration();
            // A null duration shows an empty label; text such as 3725 is parsed to an int and
            // passed to formatDuration. Text that is not an integer throws NumberFormatException.
            durationView.setText(duration == null ? "" : AppUtils.formatDuration(Integer.parseInt(duration)));
        }
    }
}
