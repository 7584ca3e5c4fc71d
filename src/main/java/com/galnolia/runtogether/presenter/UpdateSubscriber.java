/*
 * Tells the LoadCallback view that an update succeeded on any response, without reading it, and
 * passes failures to the view's onError.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.LoadCallback;
import com.galnolia.runtogether.holder.ClassRankHolder;

import rx.Observer;

public final class UpdateSubscriber implements Observer {
    public LoadCallback view;
    public ClassRankHolder model = new ClassRankHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        view.onError(e);
    }

    @Override
    public void onNext(Object o) {
        view.onSuccess();
    }
}
