/*
 * Supplies PagedAdapter with class ranking pages. requestPage sends the current page number to
 * RankApi, and the result comes back through presenter, whose view is this adapter. initPresenter
 * must run before the first refresh, because requestPage reads presenter without a null check.
 * Each row shows rank, class id and total distance.
 */
package com.galnolia.runtogether.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.holder.ApiResultHolder;
import com.galnolia.runtogether.model.ClassRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.presenter.ClassDistanceRankSubscriber;
import com.galnolia.runtogether.utils.AppUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The class distance ranking, one item_class_ranking row per class, loaded page by page through
 * presenter.
 */
public final class ClassRankingAdapter extends PagedAdapter<ClassRank> {
    /**
     * Null until initPresenter is called.
     */
    public ClassDistanceRankSubscriber presenter;

    public ClassRankingAdapter(Context context) {
        super(context);
    }

    public void initPresenter() {
        presenter = new ClassDistanceRankSubscriber();
        presenter.view = this;
    }

    @Override
    void requestPage() {
        // The Retrofit service is cached in the presenter's model, so it is built once per
        // presenter rather than once per page.
        ApiResultHolder holder = presenter.model;
        // the service is created lazily on first use
        if (holder.api == null) {
            holder.api = ApiClient.getRetrofit().create(RankApi.class);
        }
        // subscribeOn runs the request on the io scheduler, and observeOn delivers the result to
        // presenter on the main thread, where changing the adapter's rows is allowed.
        holder.api.getClassDistanceRankList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(presenter);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_ranking, parent, false);
        return new ClassRankViewHolder(view);
    }

    /**
     * Finds the three text views once per inflated row, so binding a recycled row only sets their
     * text.
     */
    static final class ClassRankViewHolder extends BaseViewHolder<ClassRank> {
        private final TextView rankView;
        private final TextView classView;
        private final TextView distanceView;

        ClassRankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_item_class_ranking_rank);
            classView = (TextView) itemView.findViewById(R.id.tv_item_class_ranking_class);
            distanceView = (TextView) itemView.findViewById(R.id.tv_item_class_ranking_distance);
        }

        @Override
        public void setData(ClassRank rank) {
            // Concatenating with "" makes a String; a bare int would be read as a resource id.
            rankView.setText(rank.getRank() + "");
            classView.setText(rank.getClass_id());
            // The precision of the shown distance is decided by formatDecimal, not here.
            distanceView.setText(AppUtils.formatDecimal(rank.getTotal()));
        }
    }
}
