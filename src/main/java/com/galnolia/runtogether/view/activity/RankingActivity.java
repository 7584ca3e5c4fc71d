/*
 * Ranking screen with two tabs, school ranking and class ranking, each a fragment paged by a
 * ViewPager through SectionsPagerAdapter. If UserSession has no current student it opens
 * BootActivity instead and closes itself.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.view.adapter.SectionsPagerAdapter;
import com.galnolia.runtogether.view.fragment.ClassRunningRankingFragment;
import com.galnolia.runtogether.view.fragment.SchoolRankingFragment;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    SectionsPagerAdapter pagerAdapter;
    List<Fragment> fragments;
    ImageView backButton;

    /**
     * Titles are matched to fragments by index, so this order must follow the fragments list built
     * in onCreate: school first, class second.
     */
    String[] tabTitles=new String[]{
            "校园排行",
            "班级排行"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加TAB标签
        setContentView(R.layout.activity_ranking);
        // Checked after setContentView but before any view lookup; the return stops the rest of
        // setup, so no pager is built without a session.
        if(!UserSession.hasCurrentStudent()){
            startActivity(new Intent(this,BootActivity.class));
            finish();
            return;
        }
        tabLayout = (TabLayout) findViewById(R.id.tl_running_ranking);
        viewPager = (ViewPager) findViewById(R.id.vp_running_ranking);
        pagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        fragments=new ArrayList<>();
        fragments.add(new SchoolRankingFragment());
        fragments.add(new ClassRunningRankingFragment());
        pagerAdapter.titles = tabTitles;
        pagerAdapter.fragments = fragments;
        // Titles and fragments are set on the adapter before it is attached.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOverScrollMode(TabLayout.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // setupWithViewPager builds the tabs from the attached adapter's page titles, so it must
        // come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        backButton= (ImageView) findViewById(R.id.iv_running_ranking_back);
        backButton.setOnClickListener(new RankingBackClickListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are kept paired across the lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
