/*
 * Shows the current student's class ranking. The header shows the class id, rank, total distance
 * and gap to the previous entry, filled in when RankListSubscriber delivers a ClassRank. Below it
 * is a refreshable list driven by ClassRankingAdapter. onViewCreated binds the views, makes this
 * fragment the subscriber's view, and fires the rank request on an IO thread with delivery on the
 * main thread; it then builds the list and refreshes it. onDestroy clears both presenters' view
 * references.
 */
package com.galnolia.runtogether.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.ValueCallback;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.holder.RunSummaryHolder;
import com.galnolia.runtogether.model.ClassRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.presenter.RankListSubscriber;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.view.adapter.ClassRankingAdapter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ClassRunningRankingFragment extends Fragment implements ValueCallback<ClassRank> {
    /**
     * Created together with the fragment; its view reference is attached only in onViewCreated.
     */
    private RankListSubscriber presenter = new RankListSubscriber();
    private ClassRankingAdapter adapter;
    private TextView classNameView;
    private TextView rankView;
    private TextView distanceView;
    private TextView gapView;

    public ClassRunningRankingFragment() {
    }

    @Override
    public void onResult(ClassRank classRank) {
        // A null result leaves the header texts as the layout defines them.
        if (classRank != null) {
            classNameView.setText(classRank.getClass_id());
            // Appending "" turns the rank into a String, whatever its type, so setText shows it as
            // literal text.
            rankView.setText(classRank.getRank() + "");
            distanceView.setText(AppUtils.formatDecimal(classRank.getTotal()));
            gapView.setText(AppUtils.formatDecimal(classRank.getPrev_difference()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_running_ranking, container, false);
    }

    @Override
    public void onDestroy() {
        // Relies on onViewCreated having run, since adapter is only assigned there; clearing both
        // view references stops later results from touching this fragment.
        adapter.presenter.view = null;
        presenter.view = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        classNameView = (TextView) view.findViewById(R.id.tv_class_running_ranking_class);
        rankView = (TextView) view.findViewById(R.id.tv_class_running_ranking_rank);
        distanceView = (TextView) view.findViewById(R.id.tv_class_running_ranking_distance);
        gapView = (TextView) view.findViewById(R.id.tv_class_running_ranking_gap);
        classNameView.setTypeface(AppConfig.Fonts.typeface);
        rankView.setTypeface(AppConfig.Fonts.typeface);
        distanceView.setTypeface(AppConfig.Fonts.typeface);
        gapView.setTypeface(AppConfig.Fonts.typeface);

        // The view is attached before the request is subscribed, so the subscriber has a target
        // when the result arrives.
        presenter.view = this;
        String classId = UserSession.getCurrentStudent().getClass_id();
        RunSummaryHolder repository = presenter.model;
        // Create the API service on first use
        if (repository.api == null) {
            repository.api = ApiClient.getRetrofit().create(RankApi.class);
        }
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
        // the result where the TextViews may be updated.
        repository.api.getMyClassDistanceRank(classId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(presenter);

        EasyRecyclerView recyclerView = (EasyRecyclerView) view.findViewById(R.id.rv_class_running_ranking);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ClassRankingAdapter(getContext());
        adapter.initPresenter();
        // The adapter serves as its own load-more and refresh listener; stopMore right after halts
        // the load-more state from the start.
        adapter.setLoadMoreListener(adapter);
        adapter.stopMore();
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshListener(adapter);
        adapter.refreshData();
    }
}
