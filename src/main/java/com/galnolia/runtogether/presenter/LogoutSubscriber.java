/*
 * Clears the stored user and the session user and reports success on any logout response, without
 * checking its status. Only a failed request reaches the view's onError.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.holder.RunRecordHolder;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import rx.Observer;

public final class LogoutSubscriber implements Observer {
    public LoadCallback view;
    public RunRecordHolder model = new RunRecordHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        view.onError(e);
    }

    @Override
    public void onNext(Object o) {
        LocalStore.clearUser();
        UserSession.setCurrentStudent(null);
        view.onSuccess();
    }
}
