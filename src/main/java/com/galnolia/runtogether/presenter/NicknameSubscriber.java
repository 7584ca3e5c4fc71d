/*
 * After a nickname update answers, copies the nickname field, which the caller sets before
 * subscribing, into the session user. It then dispatches session event 1, replaces the stored user
 * and reports success. The response's status is not checked.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.holder.RankListHolder;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import rx.Observer;

public final class NicknameSubscriber implements Observer {
    public LoadCallback view;
    public RankListHolder model = new RankListHolder();
    public String nickname;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        view.onError(e);
    }

    @Override
    public void onNext(Object o) {
        // The session user is read without a null check, so a user must be logged in.
        UserInfo userInfo = UserSession.getCurrentStudent();
        userInfo.setNickname(nickname);
        UserSession.dispatchEvent(1);
        LocalStore.clearUser();
        LocalStore.saveUser(UserSession.getCurrentStudent());
        view.onSuccess();
    }
}
