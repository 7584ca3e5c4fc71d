/*
 * Hands the data list of a paged student distance ranking response to the ListCallback view, which
 * must be set before subscribing. Errors are only printed, so the view gets no call when the
 * request fails.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.ListCallback;
import com.galnolia.runtogether.holder.ValueHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.StudentRank;

import java.util.List;

import rx.Observer;

public final class StudentRankListSubscriber implements Observer {
    public ListCallback<StudentRank> view;
    public ValueHolder model = new ValueHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        ApiResponse<List<StudentRank>> studentRank = (ApiResponse<List<StudentRank>>) o;
        view.onListLoaded(studentRank.getData());
    }
}
