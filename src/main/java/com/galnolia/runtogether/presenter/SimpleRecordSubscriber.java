/*
 * Requests one page of a student's run summaries and sends the result to the RunSummaryCallback
 * view. An empty or missing list calls onEmpty, and anything else calls onSummariesLoaded. The
 * RecordApi service is created once per subscriber instance and reused by later requests on it.
 */
package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.RunSummaryCallback;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RecordApi;
import com.galnolia.runtogether.holder.RunCompletionHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.RunSummary;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class SimpleRecordSubscriber implements Observer {
    public RunSummaryCallback view;
    private RunCompletionHolder model = new RunCompletionHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        ApiResponse<List<RunSummary>> records = (ApiResponse<List<RunSummary>>) o;
        // A data field of [] and a response without data both go to onEmpty, because Gson leaves
        // an absent field null.
        if (records.getData() == null || records.getData().size() == 0) {
            view.onEmpty();
        } else {
            view.onSummariesLoaded(records.getData());
        }

    }

    public void requestSimpleRecord(String studentId, int page) {
        RunCompletionHolder holder = this.model;
        // the service is created lazily on first use
        if (holder.api == null) {
            holder.api = ApiClient.getRetrofit().create(RecordApi.class);
        }
        // subscribeOn runs the HTTP call on the io scheduler. observeOn delivers onNext and
        // onError on the Android main thread, where the view can be updated.
        holder.api.getSimpleRecord(studentId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this);
    }
}
