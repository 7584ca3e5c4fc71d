/*
 * Follows the same paging path as the class ranking, but over students. requestPage asks RankApi
 * for the student distance list of the current page, with the service cached in the presenter's
 * ValueHolder, and StudentRankListSubscriber delivers the rows back to this adapter as its view.
 * initPresenter must be called first, because presenter is read without a check. Each row shows
 * rank, avatar, nickname and total distance.
 */
package com.galnolia.runtogether.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.holder.ValueHolder;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.presenter.StudentRankListSubscriber;
import com.galnolia.runtogether.utils.AppUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The school-wide distance ranking, one item_school_ranking row per student, loaded page by page
 * through presenter.
 */
public final class SchoolRankingAdapter extends PagedAdapter<StudentRank> {
    /**
     * Null until initPresenter is called.
     */
    public StudentRankListSubscriber presenter;

    public SchoolRankingAdapter(Context context) {
        super(context);
    }

    public void initPresenter() {
        presenter = new StudentRankListSubscriber();
        presenter.view = this;
    }

    @Override
    void requestPage() {
        // Built on the first request and kept in the model, so later pages reuse the same service.
        ValueHolder holder = presenter.model;
        // the service is created lazily on first use
        if (holder.api == null) {
            holder.api = ApiClient.getRetrofit().create(RankApi.class);
        }
        // subscribeOn puts the network call on the io scheduler; observeOn brings the result to
        // the main thread before presenter updates the list.
        holder.api.getStudentDistanceRankList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(presenter);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_school_ranking, parent, false);
        return new StudentRankViewHolder(view);
    }

    /**
     * Finds the four row views once per inflated row, so setData only rebinds them.
     */
    static final class StudentRankViewHolder extends BaseViewHolder<StudentRank> {
        private final TextView rankView;
        private final ImageView avatarView;
        private final TextView nickNameView;
        private final TextView distanceView;

        StudentRankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_item_school_ranking_rank);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_item_school_ranking_avatar);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_item_school_ranking_nick_name);
            distanceView = (TextView) itemView.findViewById(R.id.tv_item_school_ranking_distance);
        }

        @Override
        public void setData(StudentRank rank) {
            // Concatenating with "" makes a String; a bare int would be read as a resource id.
            rankView.setText(rank.getRank() + "");
            // The avatar is looked up by student id, so each time a recycled row is bound, it
            // loads the avatar for its new student.
            AppUtils.loadAvatar(rank.getStudent_id(), avatarView);
            nickNameView.setText(rank.getNickname());
            distanceView.setText(AppUtils.formatDecimal(rank.getTotal()));
        }
    }
}
