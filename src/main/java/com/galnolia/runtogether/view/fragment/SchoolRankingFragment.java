/*
 * Shows the current student's school-wide ranking. The header shows the avatar, nickname, rank,
 * total distance and gap to the previous entry, filled in when MyDistanceRankSubscriber returns a
 * StudentRank. Below it is a refreshable list from SchoolRankingAdapter. onViewCreated binds the
 * views, makes this fragment the subscriber's view, requests the rank by student id, then sets up
 * the list and refreshes it. onDestroy detaches both presenters.
 */
package com.galnolia.runtogether.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.ValueCallback;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.presenter.MyDistanceRankSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.view.adapter.SchoolRankingAdapter;

public final class SchoolRankingFragment extends Fragment implements ValueCallback<StudentRank> {
    private MyDistanceRankSubscriber presenter = new MyDistanceRankSubscriber();
    private SchoolRankingAdapter adapter;
    private TextView nickNameView;
    private ImageView avatarView;
    private TextView rankView;
    private TextView distanceView;
    private TextView gapView;

    public SchoolRankingFragment() {
    }

    @Override
    public void onResult(StudentRank studentRank) {
        // A null result leaves the whole header, including the avatar, as the layout defines it.
        if (studentRank != null) {
            // The avatar is reloaded for the current user rather than taken from studentRank.
            AppUtils.reloadCurrentAvatar(avatarView);
            nickNameView.setText(studentRank.getNickname());
            // Appending "" makes the rank a String, so setText shows it as literal text.
            rankView.setText(studentRank.getRank() + "");
            distanceView.setText(AppUtils.formatDecimal(studentRank.getTotal()));
            gapView.setText(AppUtils.formatDecimal(studentRank.getPrev_difference()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_school_running_ranking, container, false);
    }

    @Override
    public void onDestroy() {
        // Needs adapter, which is assigned only in onViewCreated; clearing both view references
        // keeps late results away from a destroyed fragment.
        adapter.presenter.view = null;
        presenter.view = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        nickNameView = (TextView) view.findViewById(R.id.tv_school_running_ranking_nick_name);
        avatarView = (ImageView) view.findViewById(R.id.iv_school_running_ranking_avatar);
        rankView = (TextView) view.findViewById(R.id.tv_school_running_ranking_rank);
        distanceView = (TextView) view.findViewById(R.id.tv_school_running_ranking_distance);
        gapView = (TextView) view.findViewById(R.id.tv_school_running_ranking_gap);
        // Only the four text views get the shared AppConfig font; the avatar is an image.
        nickNameView.setTypeface(AppConfig.Fonts.typeface);
        rankView.setTypeface(AppConfig.Fonts.typeface);
        distanceView.setTypeface(AppConfig.Fonts.typeface);
        gapView.setTypeface(AppConfig.Fonts.typeface);

        EasyRecyclerView recyclerView = (EasyRecyclerView) view.findViewById(R.id.rv_school_running_ranking);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The view is attached before the request is made, so the subscriber has a target for its
        // result.
        presenter.view = this;
        // The rank is requested for the student in the current session.
        String studentId = UserSession.getCurrentStudent().getStudent_id();
        presenter.requestMyDistanceRank(studentId);
        adapter = new SchoolRankingAdapter(getContext());
        adapter.initPresenter();
        adapter.stopMore();
        // The adapter also serves as its own load-more and refresh listener.
        adapter.setLoadMoreListener(adapter);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(adapter);
        adapter.refreshData();
    }
}
