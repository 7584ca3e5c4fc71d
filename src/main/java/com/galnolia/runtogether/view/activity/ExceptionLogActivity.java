/*
 * Shows the stored crash logs as a list built entirely in code. An EasyRecyclerView with a
 * vertical LinearLayoutManager and an ExceptionLogAdapter over LocalStore.loadLogs() becomes the
 * whole content view. ExceptionLogViewHolder renders each CrashReport as its toString text beneath
 * a dashed separator line.
 */
package com.galnolia.runtogether.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.crash.CrashReport;
import com.galnolia.runtogether.utils.storage.LocalStore;

public class ExceptionLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(getWindow());
        EasyRecyclerView easyRecyclerView = new EasyRecyclerView(this);
        RecyclerArrayAdapter<CrashReport> adapter = new ExceptionLogAdapter(this, this, LocalStore.loadLogs());
        // All logs are loaded at once, so the adapter's load-more is stopped.
        adapter.stopMore();
        easyRecyclerView.setAdapter(adapter);
        easyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // There is no XML layout; the recycler view fills the window through match_parent on both
        // axes.
        setContentView(easyRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the enclosing activity.
     */
    final class ExceptionLogViewHolder extends BaseViewHolder<CrashReport> {
        private TextView logText;

        public ExceptionLogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void setData(CrashReport data) {
            // The TextView is looked up only on the first bind of each holder. Recycled binds
            // reuse the cached reference.
            if (logText == null) logText = (TextView) itemView.findViewById(R.id.item_log_text);
            logText.setText("----------------------------\n" + data.toString());
        }
    }
}
