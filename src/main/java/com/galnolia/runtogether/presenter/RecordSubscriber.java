/*
 * Passes the full record of one run from a detail response to the RecordCallback view. Errors are
 * only printed, so the view gets no call when loading fails.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.RecordCallback;
import com.galnolia.runtogether.holder.ClassCompletionHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.RunRecord;

import rx.Observer;

public final class RecordSubscriber implements Observer {
    public RecordCallback view;
    public ClassCompletionHolder model = new ClassCompletionHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {

        ApiResponse<RunRecord> run = (ApiResponse<RunRecord>) o;
        view.onRecordLoaded(run.getData());
        new StringBuilder("onNext: ").append(run.getData());

    }
}
