/*
 * Handles the login response by rewriting its token, storing the user locally, making it the
 * session user and then telling the view it succeeded. Errors go straight to the view's onError.
 */
package com.galnolia.runtogether.presenter;

import android.util.Base64;

import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.holder.StudentRankHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import rx.Observer;

public final class LoginSubscriber implements Observer {
    public LoadCallback view;
    public StudentRankHolder model = new StudentRankHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        view.onError(e);
    }

    @Override
    public void onNext(Object o) {
        ApiResponse<UserInfo> response = (ApiResponse<UserInfo>) o;
        UserInfo user = response.getData();
        String token = response.getData().getToken();
        // The token is Base64-decoded, built into a String with the default charset and passed
        // through JNITool.encrypt. user is the same object as response.getData(), so the stored
        // and session copies keep this result and not the raw token, and the sync code later reads
        // it back.
        user.setToken(JNITool.encrypt(new String(Base64.decode(token, Base64.DEFAULT))));
        LocalStore.saveUser(response.getData());
        UserSession.setCurrentStudent(response.getData());
        view.onSuccess();
    }
}
