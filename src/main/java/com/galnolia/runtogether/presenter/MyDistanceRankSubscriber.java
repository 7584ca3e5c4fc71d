package com.galnolia.runtogether.presenter;

import com.galnolia.runtogether.callback.ValueCallback;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.holder.UserInfoHolder;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.StudentRank;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Errors are only printed. view gets no callback on failure.
 */
public final class MyDistanceRankSubscriber implements Observer {
    public ValueCallback<StudentRank> view;
    private UserInfoHolder model = new UserInfoHolder();

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(Object o) {
        ApiResponse<StudentRank> myDistance = (ApiResponse<StudentRank>) o;
        view.onResult(myDistance.getData());
    }

    /**
     * The request runs on the io scheduler and onResult is delivered on the main thread. The RankApi
     * is cached in this instance's holder, so each new subscriber creates its own service.
     */
    public void requestMyDistanceRank(String id) {
        UserInfoHolder holder = model;
        // the service is created lazily on first use
        if (holder.api == null) {
            holder.api = ApiClient.getRetrofit().create(RankApi.class);
        }
        // Subscribing this same object again on each call means every request's result reaches the
        // one view.
        holder.api.getMyDistanceRank(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this);
    }
}
