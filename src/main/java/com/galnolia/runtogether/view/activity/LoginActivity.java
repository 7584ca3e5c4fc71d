/*
 * Login screen. onCreate reads the OUT_OF_DATE extra, binds the two fields and hands a
 * LoginClickListener for this activity to the login button. LoginSubscriber reports the outcome
 * through the LoadCallback methods while its view points here. On success, a screen opened for an
 * expired session returns result 1 to its caller. Otherwise MainActivity starts as a fresh task.
 * Errors show a toast and leave the screen open for another try.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.presenter.LoginSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;

public class LoginActivity extends AppCompatActivity implements LoadCallback {
    EditText usernameField;
    EditText passwordField;
    ProgressDialog loadingDialog;
    LoginSubscriber loginPresenter;
    /**
     * True when the screen was opened because the session expired. It decides whether success
     * returns to the caller or opens the main screen.
     */
    private boolean outOfDate;

    // Usernames are 10 characters long, passwords 6.
    static boolean isUsernameValid(String s) {
        // Only the length is checked, counted in UTF-16 chars, so "abcdefghij" passes just like
        // ten digits.
        return s.length() == 10;
    }

    static boolean isPasswordValid(String s) {
        return s.length() == 6;
    }

    @Override
    public final void onSuccess() {
        loadingDialog.dismiss();
        // Reads the student id from UserSession, so the current student must be set by the time
        // success is reported.
        MobclickAgent.onProfileSignIn(UserSession.getCurrentStudent().getStudent_id());
        Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
        if (outOfDate)
            setResult(1);
        else
            startActivity(new Intent(LoginActivity.this, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public final void onError(Throwable e) {
        loadingDialog.dismiss();
        // A message equal to the http_400 string gets the verify_failed toast. Every other error
        // gets login_fail.
        if (getString(R.string.http_400).equals(e.getMessage()))
            Toast.makeText(this, R.string.verify_failed, Toast.LENGTH_SHORT).show();
        else Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        outOfDate = getIntent().getBooleanExtra("OUT_OF_DATE", false);
        usernameField = (EditText) findViewById(R.id.login_username);
        passwordField = (EditText) findViewById(R.id.login_password);
        // For UK or US locales the fields shrink to 12 sp.
        if (AppUtils.isLocaleCountry(this, "UK") || AppUtils.isLocaleCountry(this, "US")) {
            usernameField.setTextSize(12);
            passwordField.setTextSize(12);
        }
        loginPresenter = new LoginSubscriber();
        loginPresenter.view = this;
        findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, unlike ChangeAvatarActivity, which detaches first.
        loginPresenter.view = null;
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
}
