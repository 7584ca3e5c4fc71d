package com.galnolia.runtogether.view.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.ListCallback;
import com.galnolia.runtogether.holder.ApiResultHolder;
import com.galnolia.runtogether.model.ClassRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.presenter.ClassDistanceRankSubscriber;
import com.galnolia.runtogether.utils.AppUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The class distance ranking, one item_class_ranking row per class, loaded page by page through
 * presenter. A pull reloads from the first page; reaching the last row loads the next page; an
 * empty page ends loading more.
 */
public final class ClassRankingAdapter extends RecyclerArrayAdapter<ClassRank>
        implements ListCallback<ClassRank>, SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnLoadMoreListener {
    public ClassDistanceRankSubscriber presenter;
    /**
     * The last page asked for; pages count from 1.
     */
    private int page;

    public ClassRankingAdapter(Context context) {
        super(context);
    }

    public void initPresenter() {
        presenter = new ClassDistanceRankSubscriber();
        presenter.view = this;
    }

    public void refreshData() {
        page = 1;
        resumeMore();
        requestPage();
    }

    private void requestPage() {
        ApiResultHolder holder = presenter.model;
        // the service is created lazily on first use
        if (holder.callback == null) {
            holder.callback = ApiClient.getRetrofit().create(RankApi.class);
        }
        holder.callback.getClassDistanceRankList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(presenter);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestPage();
    }

    @Override
    public void onListLoaded(List<ClassRank> ranks) {
        if (page == 1) {
            clear();
        }
        if (ranks == null || ranks.isEmpty()) {
            stopMore();
        } else {
            addAll(ranks);
        }
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_ranking, parent, false);
        return new ClassRankViewHolder(view);
    }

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
            distanceView.setText(AppUtils.formatDecimal(rank.getTotal()));
        }
    }
}
