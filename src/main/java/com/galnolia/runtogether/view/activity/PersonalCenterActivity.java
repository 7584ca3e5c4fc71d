/*
 * Profile screen for the signed-in student: it shows the nickname and avatar held by UserSession,
 * opens dialogs to change them, and starts logout. Logout goes through UserApi on an IO thread
 * with this activity as LogoutSubscriber's callback, so onSuccess and onError here handle logout
 * results, while nickname results go to the inner NickNameCallback. The activity also observes
 * UserSession and refreshes the avatar or nickname on events 0 and 1, including the event it
 * dispatches itself after a successful result for request code 0. A hidden touch area recognises a
 * peak-shaped swipe and then throws a CrashException.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.presenter.LogoutSubscriber;
import com.galnolia.runtogether.presenter.NicknameSubscriber;
import com.galnolia.runtogether.holder.RunRecordHolder;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.crash.CrashException;
import com.galnolia.runtogether.view.widget.CustomDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import rx.schedulers.Schedulers;

public class PersonalCenterActivity extends AppCompatActivity implements View.OnClickListener, LoadCallback, Observer {


    ImageView backButton;
    Button logoutButton;
    TextView nickNameView;
    CircleImageView avatarView;
    CustomDialog nickNameDialog;
    CustomDialog avatarDialog;
    NicknameSubscriber profilePresenter;
    LogoutSubscriber logoutPresenter;
    ProgressDialog uploadProgressDialog;
    ProgressDialog logoutProgressDialog;
    View gestureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setNavigationBarColor(getWindow(), R.color.black_overlay);
        StatusBarUtils.setStatusBarColor(getWindow());
        StatusBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_personal_center);
        gestureView = findViewById(R.id.gesture_view);
        // The gesture view has its own touch listener, apart from the click handling below.
        gestureView.setOnTouchListener(new DeveloperModeGestureListener());
        backButton = (ImageView) findViewById(R.id.iv_personal_center_back);
        backButton.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.bt_personal_center_logout);
        logoutButton.setOnClickListener(this);
        nickNameView = (TextView) findViewById(R.id.tv_personal_center_nick_name);
        nickNameView.setText(UserSession.getCurrentStudent().getNickname());
        nickNameView.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.iv_personal_center_head_pic);
        avatarView.setOnClickListener(this);
        AppUtils.reloadCurrentAvatar(avatarView);
        logoutPresenter = new LogoutSubscriber();
        profilePresenter = new NicknameSubscriber();
        // Two presenters with separate callbacks: logout results come to this activity, nickname
        // results to NickNameCallback.
        logoutPresenter.view = this;
        profilePresenter.view = new NickNameCallback();
        // Paired with removeObserver in onDestroy.
        UserSession.addObserver(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The logout button has no case of its own, so its clicks land in this default branch;
            // of the views registered with this listener it is the only one that does.
            default: {
                RunRecordHolder repository = logoutPresenter.model;
                if (repository.api == null) {
                    repository.api = ApiClient.getRetrofit().create(UserApi.class);
                }
                repository.api.logout().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(logoutPresenter);
                // The dialog is created in the same main-thread call that subscribes, and results
                // are observed on the main thread, so it exists before onSuccess or onError
                // dismiss it. ProgressDialog.show already displays it on first creation; the
                // show() below reopens a reused one. The user cannot cancel it.
                if (logoutProgressDialog == null)
                    logoutProgressDialog = ProgressDialog.show(this, null, getText(R.string.personal_center_ing), true, false);
                logoutProgressDialog.show();
                break;
            }
            case R.id.tv_personal_center_nick_name:
                if (nickNameDialog == null) {
                    nickNameDialog = new CustomDialog(this);
                }
                nickNameDialog.show();
                // Fresh listeners are attached each time the dialog is shown, after show().
                nickNameDialog.findViewById(R.id.tv_nickname_dialog_confirm).setOnClickListener(new NicknameConfirmListener(this));
                nickNameDialog.findViewById(R.id.tv_nickname_dialog_cancel).setOnClickListener(new NicknameDismissListener(this));
                break;
            case R.id.iv_personal_center_back:
                finish();
                break;
            case R.id.iv_personal_center_head_pic:
                if (avatarDialog == null) {
                    avatarDialog = new CustomDialog(this, (byte) 0);
                }
                avatarDialog.show();
                avatarDialog.findViewById(R.id.tv_change_avatar_dialog_form_album).setOnClickListener(new AvatarFromAlbumListener(this));
                // The avatar dialog offers album, camera and cancel, each with its own listener.
                avatarDialog.findViewById(R.id.tv_change_avatar_dialog_take_photo).setOnClickListener(new AvatarTakePhotoListener(this));
                avatarDialog.findViewById(R.id.tv_change_avatar_dialog_cancel).setOnClickListener(new PersonalCenterCancelClickListener(this));
                break;
        }
    }


    @Override
    public final void onSuccess() {
        // The new and clear-task flags leave LoginActivity as the only screen in a new task, so
        // Back cannot return here; the analytics profile is signed off first.
        logoutProgressDialog.dismiss();
        MobclickAgent.onProfileSignOff();
        AppUtils.logoutAndStart(this, new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public final void onError(final Throwable e) {
        logoutProgressDialog.dismiss();
        // A 401 is recognised by comparing the exception message with the http_401 string
        // resource; it sends the user to the expired-login flow and closes this screen, while any
        // other failure only shows a toast.
        if (getString(R.string.http_401).equals(e.getMessage())) {
            AppUtils.redirectToLoginExpired(this);
            finish();
        } else {
            Toast.makeText(this, R.string.personal_center_logout_fail, Toast.LENGTH_SHORT).show();
        }
        e.printStackTrace();
    }

    @Override
    protected void onDestroy() {
        logoutPresenter.view = null;
        UserSession.removeObserver(this);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        // Only a successful upload for request code 0 dispatches session event 0.
                        UserSession.dispatchEvent(0);
                        break;
                }
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is unboxed as an Integer, so null or a non-Integer argument throws. Event 0 reloads
        // the avatar, event 1 re-reads the nickname, and other values are ignored.
        switch ((int) data) {
            case 0:
                AppUtils.reloadCurrentAvatar(avatarView);
                break;
            case 1:
                nickNameView.setText(UserSession.getCurrentStudent().getNickname());
                break;
        }
    }


    /**
     * Recognises a peak-shaped swipe drawn left to right: samples before the topmost point must
     * climb rightwards, samples after it must fall rightwards.
     */
    private final class DeveloperModeGestureListener implements View.OnTouchListener {
        /**
         * Holds the ACTION_MOVE samples of the current touch only; ACTION_DOWN clears it.
         */
        private List<GesturePoint> points = new LinkedList<>();

        private void checkAction() {
            // Gestures with fewer than 20 move samples are ignored.
            if (points.size() >= 20) {
                int turnIndex = findTurnIndex();
                if (turnIndex != -1) {
                    // 左下向右上滑动检测
                    for (int i = 1; i < turnIndex; i++) {
                        if (points.get(i).x - points.get(i - 1).x < 0 || points.get(i).y - points.get(i - 1).y > 0)
                            return;
                    }
                    // 左上向右下滑动检测
                    for (int i = turnIndex + 1; i < points.size(); i++) {
                        if (points.get(i).x - points.get(i - 1).x < 0 || points.get(i).y - points.get(i - 1).y < 0)
                            return;
                    }
                    // Passing both legs throws out of onTouch, with the student id in the message.
                    throw new CrashException(UserSession.getCurrentStudent().getStudent_id() + " Entered Developer Mode");
                }
            }
        }

        /**
         * No square root is taken; the threshold in findTurnIndex applies to squared lengths.
         */
        private float distanceSquared(GesturePoint u, GesturePoint v) {
            return (u.x - v.x) * (u.x - v.x) + (u.y - v.y) * (u.y - v.y);
        }

        /**
         * The turn is the earliest sample with the smallest y, the highest point on screen. The
         * swipe is rejected when the first leg is too much longer: squared lengths 100 and 80 give
         * (100 - 80) / 180 ≈ 0.11 > 0.1 and return -1, while 90 and 100 give a negative ratio and
         * pass. A second leg longer than the first is never rejected here.
         */
        private int findTurnIndex() {
            int index = 0;
            for (int i = 1; i < points.size(); i++) {
                if (points.get(index).y > points.get(i).y)
                    index = i;
            }
            float distTL = distanceSquared(points.get(0), points.get(index));
            float distTR = distanceSquared(points.get(points.size() - 1), points.get(index));
            if ((distTL - distTR) / (distTL + distTR) > 0.1)
                return -1;
            else return index;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    points.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    points.add(new GesturePoint(event.getX(), event.getY()));
                    break;
                case MotionEvent.ACTION_UP:
                    checkAction();
                    break;
            }
            return true;
        }

        private final class GesturePoint {
            float x;
            float y;

            public GesturePoint(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }
    }

    /**
     * Receives nickname upload results from profilePresenter. It closes the nickname dialog
     * whenever that dialog exists, but shows a toast or redirects only when uploadProgressDialog
     * has been created.
     */
    private final class NickNameCallback implements LoadCallback {
        @Override
        public final void onSuccess() {
            if (uploadProgressDialog != null) {
                Toast.makeText(PersonalCenterActivity.this, R.string.upload_nickname_success, Toast.LENGTH_SHORT).show();
                uploadProgressDialog.dismiss();
            }
            if (nickNameDialog != null) {
                nickNameDialog.dismiss();
            }
        }

        @Override
        public final void onError(Throwable e) {
            if (nickNameDialog != null) {
                nickNameDialog.dismiss();
            }
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
                // Unlike the logout path, a 401 here redirects without finishing this activity.
                if (getString(R.string.http_401).equals(e.getMessage())) {
                    AppUtils.redirectToLoginExpired(PersonalCenterActivity.this);
                } else {
                    Toast.makeText(PersonalCenterActivity.this, R.string.upload_nickname_fail, Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }
}
