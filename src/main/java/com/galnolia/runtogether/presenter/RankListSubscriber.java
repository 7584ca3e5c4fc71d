/*
 * Passes one class's distance ranking to the ValueCallback view, which must be assigned before
 * use. Failures are printed and not forwarded, so the view gets no result when the request fails.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.ValueCallback;
import com.galnolia.runtogether.holder.RunSummaryHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.ClassRank;

import rx.Observer;

public final class RankListSubscriber implements Observer {
    public ValueCallback<ClassRank> view;
    public RunSummaryHolder model = new RunSummaryHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        // Unchecked cast: this must only be subscribed to getMyClassDistanceRank.
        ApiResponse<ClassRank> myClassRank = (ApiResponse<ClassRank>) o;
        view.onResult(myClassRank.getData());
    }
}
