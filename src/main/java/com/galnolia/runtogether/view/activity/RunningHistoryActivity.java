/*
 * Lists past runs in an EasyRecyclerView backed by RunningHistoryAdapter, which is also the list's
 * refresh and load-more listener. The adapter's presenter is set up in onCreate and detached in
 * onDestroy. Footprint and back clicks go to helper listeners built with this activity.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ImageView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.App;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.view.adapter.RunningHistoryAdapter;

public class RunningHistoryActivity extends AppCompatActivity {

    private ImageView backButton;
    private EasyRecyclerView historyList;
    private RunningHistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_running_hirstory);
        // The session check comes after setContentView; without a student the boot screen opens
        // and onCreate returns before the adapter exists.
        if (!UserSession.hasCurrentStudent()) {
            startActivity(new Intent(this, BootActivity.class));
            finish();
            return;
        }
        backButton = (ImageView) findViewById(R.id.iv_running_history_back);
        backButton.setOnClickListener(new RunningHistoryBackClickListener(this));
        historyList = (EasyRecyclerView) findViewById(R.id.rv_running_history);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // Built with the application context rather than this activity.
        historyAdapter = new RunningHistoryAdapter(App.getAppContext());
        // initPresenter runs before refreshData asks for the first page, and both come before the
        // adapter is attached to the list.
        historyAdapter.initPresenter();
        historyAdapter.setLoadMoreListener(historyAdapter);
        historyAdapter.refreshData();
        historyList.setAdapter(historyAdapter);
        historyList.setRefreshListener(historyAdapter);
        historyList.setEmptyView(R.layout.item_empty);
        historyAdapter.listener = new RunningHistoryFootPrintListener(this);
    }

    @Override
    protected void onDestroy() {
        // Null-checked because onCreate may return before the adapter exists; clearing
        // presenter.view drops the presenter's reference to its view.
        if (historyAdapter != null) {
            historyAdapter.presenter.view = null;
            historyAdapter.presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause () {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume () {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
