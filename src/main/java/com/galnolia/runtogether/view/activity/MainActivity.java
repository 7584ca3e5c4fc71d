/*
 * Home screen with the user's running statistics. onCreate binds views, fills the statistics from
 * the cached run summary, then asks MyDistanceRankSubscriber for fresh numbers. onResult repaints
 * them and saves the summary back to LocalStore for the next launch. The activity also observes
 * UserSession, and update refreshes the avatar, the nickname or the statistics according to the
 * code it receives. onClick routes taps to the running, sharing, ranking, history and profile
 * screens. onDestroy unregisters, calls SyncManager.syncRecords and detaches the presenter.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.callback.ValueCallback;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.presenter.MyDistanceRankSubscriber;
import com.galnolia.runtogether.presenter.SyncManager;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.widget.BeginRunning;
import com.galnolia.runtogether.view.widget.RotateCircleView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ValueCallback<StudentRank>, Observer {

    RotateCircleView rotateCircleView;
    TextView nicknameText;
    TextView distanceText;
    TextView durationText;
    TextView rankingText;
    TextView rankingDistanceText;
    TextView rankingGapText;
    CircleImageView avatarView;
    RelativeLayout rankingLayout;
    RelativeLayout recordLayout;
    ImageView shareButton;
    BeginRunning beginRunningButton;
    /**
     * Created with the field. Its view is set to this in onCreate and cleared in onDestroy.
     */
    MyDistanceRankSubscriber statsPresenter = new MyDistanceRankSubscriber();
    ImageView leftRankingButton;
    ImageView rightRecordButton;

    @Override
    public final void onResult(StudentRank stat) {
        // The total is shown with two decimal digits in two places, the main distance and the
        // ranking card.
        distanceText.setText(AppUtils.formatDecimalDigits(2, stat.getTotal()));
        rankingDistanceText.setText(AppUtils.formatDecimalDigits(2, stat.getTotal()));
        durationText.setText(AppUtils.formatDuration(stat.getDuration()));
        // Concatenating with "" turns the int rank into text, for example 3 into "3".
        rankingText.setText(stat.getRank() + "");
        // The gap goes through formatDecimal here but through formatAdaptive in onCreate.
        rankingGapText.setText(AppUtils.formatDecimal(stat.getPrev_difference()));
        rotateCircleView.setDistance(stat.getDistance_today());
        // Saving here is what lets the next onCreate show these figures before its own request
        // returns.
        LocalStore.saveRunSummary(stat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beginRunning:
                Intent intent = new Intent(this, RunningActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) + "http://download.example/MobileRun/Download");
                shareIntent.setType("text/plain");
                // The chooser title is a string literal, not a resource.
                startActivity(Intent.createChooser(shareIntent, "分享到"));
                break;
            // The ranking card and the left icon both open RankingActivity. The record card and
            // the right icon both open RunningHistoryActivity.
            case R.id.rl_running_ranking:
                startActivity(new Intent(MainActivity.this, RankingActivity.class));
                break;
            case R.id.rl_running_record:
                startActivity(new Intent(MainActivity.this, RunningHistoryActivity.class));
                break;
            case R.id.iv_user_pic:
                startActivity(new Intent(MainActivity.this, PersonalCenterActivity.class));
                break;
            case R.id.iv_right_running_record:
                startActivity(new Intent(MainActivity.this, RunningHistoryActivity.class));
                break;
            case R.id.iv_left_ranking:
                startActivity(new Intent(MainActivity.this, RankingActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setNavigationBarColor(getWindow(), R.color.running_ranking_toolbar_start);
        StatusBarUtils.setStatusBarColor(getWindow());
        StatusBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_main);
        rotateCircleView = (RotateCircleView) findViewById(R.id.iv_rotate_circle);
        nicknameText = (TextView) findViewById(R.id.tv_user_name);
        distanceText = (TextView) findViewById(R.id.tv_running_distance);
        // The three headline numbers share one typeface from AppConfig.Fonts.
        distanceText.setTypeface(AppConfig.Fonts.typeface);
        durationText = (TextView) findViewById(R.id.tv_running_duration);
        durationText.setTypeface(AppConfig.Fonts.typeface);
        rankingText = (TextView) findViewById(R.id.tv_running_ranking);
        rankingText.setTypeface(AppConfig.Fonts.typeface);
        rankingDistanceText = (TextView) findViewById(R.id.tv_ranking_distance);
        rankingGapText = (TextView) findViewById(R.id.tv_ranking_gap);
        avatarView = (CircleImageView) findViewById(R.id.iv_user_pic);
        avatarView.setOnClickListener(this);
        // The cached summary fills the screen before the network request; onResult overwrites
        // these views when fresh data arrives.
        StudentRank stat = LocalStore.loadRunSummary();
        distanceText.setText(AppUtils.formatDecimalDigits(2, stat.getTotal()));
        rankingDistanceText.setText(AppUtils.formatDecimalDigits(2, stat.getTotal()));
        durationText.setText(AppUtils.formatDuration(stat.getDuration()));
        rankingText.setText(stat.getRank() + "");
        rankingGapText.setText(AppUtils.formatAdaptive(stat.getPrev_difference()));
        rotateCircleView.setDistance(stat.getDistance_today());
        beginRunningButton = (BeginRunning) findViewById(R.id.beginRunning);
        beginRunningButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);
        rankingLayout = (RelativeLayout) findViewById(R.id.rl_running_ranking);
        rankingLayout.setOnClickListener(this);
        recordLayout = (RelativeLayout) findViewById(R.id.rl_running_record);
        recordLayout.setOnClickListener(this);
        AppUtils.reloadCurrentAvatar(avatarView);
        nicknameText.setText(UserSession.getCurrentStudent().getNickname());
        leftRankingButton = (ImageView) findViewById(R.id.iv_left_ranking);
        leftRankingButton.setOnClickListener(this);
        rightRecordButton = (ImageView) findViewById(R.id.iv_right_running_record);
        rightRecordButton.setOnClickListener(this);
        // The presenter is attached before the request is sent.
        statsPresenter.view = this;
        String studentId = UserSession.getCurrentStudent().getStudent_id();
        statsPresenter.requestMyDistanceRank(studentId);
        // Registered last, once every view that update touches is bound.
        UserSession.addObserver(this);
    }

    @Override
    protected void onDestroy() {
        UserSession.removeObserver(this);
        // Runs on every destroy, including ones caused by configuration changes.
        SyncManager.syncRecords();
        statsPresenter.view = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // 0: avatar changed, 1: nickname changed, 2: records changed
        switch ((int) o) {
            case 0:
                AppUtils.reloadCurrentAvatar(avatarView);
                break;
            case 1:
                nicknameText.setText(UserSession.getCurrentStudent().getNickname());
                break;
            case 2:
                // Re-requesting the statistics routes the new figures through onResult, which
                // repaints and re-saves them.
                String studentId = UserSession.getCurrentStudent().getStudent_id();
                statsPresenter.requestMyDistanceRank(studentId);
                break;
        }
    }
}
