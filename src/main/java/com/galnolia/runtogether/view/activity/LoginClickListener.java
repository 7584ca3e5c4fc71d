/*
 * Handles the login button. It reads the username and password fields, checks them in that order,
 * and on success sends a login request whose result goes to the login activity's presenter as an
 * Rx subscriber. A progress dialog is shown while the request runs, and the presenter's model
 * holds the lazily created API.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.view.View;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.holder.StudentRankHolder;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.presenter.LoginSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class LoginClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    LoginClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        String userName = loginActivity.usernameField.getText().toString();
        String password = loginActivity.passwordField.getText().toString();
        // The username is checked first, so a bad username is flagged even if the password is also
        // bad.
        if (LoginActivity.isUsernameValid(userName)) {
            if (LoginActivity.isPasswordValid(password)) {
                LoginSubscriber loginSubscriber = this.loginActivity.loginPresenter;
                StudentRankHolder studentRankHolder = loginSubscriber.model;
                // The API is created once and kept on the shared model for later calls.
                if (studentRankHolder.api == null) {
                    studentRankHolder.api = ApiClient.getRetrofit().create(UserApi.class);
                }
                // The request runs on the IO scheduler and the result is delivered on the main
                // thread, so the subscriber can touch views.
                studentRankHolder.api.login(userName, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(loginSubscriber);
                // The dialog is built on first use, indeterminate and not cancelable, then reused.
                if (loginActivity.loadingDialog == null) {
                    loginActivity.loadingDialog = ProgressDialog.show(loginActivity, null,
                            loginActivity.getText(R.string.login_ing), true, false);
                } else {
                    loginActivity.loadingDialog.show();
                }
            } else {
                loginActivity.passwordField.setError("Error");
                loginActivity.passwordField.requestFocus();
            }
        } else {
            loginActivity.usernameField.setError("Error");
            loginActivity.usernameField.requestFocus();
        }
    }
}
