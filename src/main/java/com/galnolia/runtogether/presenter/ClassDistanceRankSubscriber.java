/*
 * Hands the data list of a paged class distance ranking response to the ListCallback view, which
 * must be set before subscribing. Errors are only printed, so the view gets no call when the
 * request fails.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.ListCallback;
import com.galnolia.runtogether.holder.ApiResultHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.ClassRank;

import java.util.List;

import rx.Observer;

public final class ClassDistanceRankSubscriber implements Observer {
    public ListCallback<ClassRank> view;
    public ApiResultHolder model = new ApiResultHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        ApiResponse<List<ClassRank>> classRank = (ApiResponse<List<ClassRank>>) o;
        view.onListLoaded(classRank.getData());
    }
}
