/*
 * Exercises the ranking screen against the test server and keeps static helpers that other tests
 * can reuse. `syncRuns` logs one student in, stores runs locally and waits until sync has uploaded
 * them all. This puts the student into the school and class rankings the screen loads. The test
 * checks several things: a user without a student is sent to `BootActivity`; the tab titles and
 * the own-rank headers match what `RankApi` returns; each list asks for a second page at its end;
 * a pull refresh shows the rankings after a new sync; and the tab strip and back button work.
 */
package com.galnolia.runtogether.view.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.ApiResponse;
import com.galnolia.runtogether.model.ClassRank;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.presenter.SyncManager;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.adapter.PagedAdapter;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import static com.galnolia.runtogether.utils.storage.LocalStoreTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
    /**
     * The same `Gson` serializes list rows and API pages, so the two can be compared as equal JSON
     * strings.
     */
    static final Gson GSON = new Gson();
    /**
     * Kept in seconds and static, so it keeps growing over every `syncRuns` call and no two stored
     * runs share a time value.
     */
    private static long begin = System.currentTimeMillis() / 1000;

    static RankApi api() {
        // Builds `RankApi` on the app's own Retrofit instance, so the test can query the data the
        // screen should show.
        return ApiClient.getRetrofit().create(RankApi.class);
    }

    static <T> T data(Observable<ApiResponse<T>> call) {
        // Blocks for the first response and returns its data. A failed call throws here instead of
        // returning null.
        return call.toBlocking().first().getData();
    }

    /** A pull at the list's top, once its spinner settles (which never ends here). */
    static void pull(RecyclerView list) throws Exception {
        // The list is scrolled to the top and the main looper idled before the refresh listener is
        // called.
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The listener the activity gave `SwipeRefreshLayout` sits in the private field
        // `mListener`, so it is read by reflection and called directly. The list's parent must be
        // that layout, or `get` throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    static RecyclerView list(View root, int id) {
        // The view with the given id is expected to hold a container as its first child, and a
        // `RecyclerView` among that container's children.
        ViewGroup pull = (ViewGroup) ((ViewGroup) root.findViewById(id)).getChildAt(0);
        // Returns the first `RecyclerView` child. The loop has no bound of its own, so the layout
        // must contain one.
        for (int i = 0; ; i++) if (pull.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pull.getChildAt(i);
    }

    static String rows(RecyclerView list) {
        List<Object> rows = new ArrayList<>();
        // Items are read through `RecyclerArrayAdapter` and turned into one JSON array, matching
        // how an API page is serialized in the test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(((RecyclerArrayAdapter) list.getAdapter()).getItem(i));
        return GSON.toJson(rows);
    }

    /** Scrolls to the last row, which asks for the next page, and lets the answer arrive. */
    static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The sleep gives the page request time to come back on its network thread. The final idle
        // runs the main-thread work that adds the rows.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    static String texts(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) texts.append(texts.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return texts.toString();
    }

    /** Sends count runs of km as zm2015 through the app's login and sync. */
    static void syncRuns(int count, float km) throws Exception {
        UserSession.setCurrentStudent(null); // which login waits for
        MainActivityTest.login("2015211201", "zm2015");
        // Each run moves `begin` on by 1000, so one call with count 3 stores three runs with three
        // different, increasing time values.
        for (int i = 0; i < count; i++) LocalStore.saveRunRecord(run("2015211201", begin += 1000, km));
        SyncManager.syncRecords();
        // Sync is over when no run record is left in the local store.
        TestServer.await(() -> LocalStore.loadRunRecords().isEmpty());
    }

    @Test
    public void tabsHeadersPagesPullBackAndWithoutStudentBoot() throws Exception {
        TestServer.start();
        UserSession.setCurrentStudent(null);
        RankingActivity none = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // With no current student the screen starts `BootActivity` and finishes itself.
        assertEquals(BootActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());
        // A 1 km run puts this student into the rankings before the screen loads them.
        syncRuns(1, 1f);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        View root = ranking.getWindow().getDecorView();
        TabLayout tabs = (TabLayout) ranking.findViewById(R.id.tl_running_ranking);
        assertEquals(Arrays.asList(ranking.tabTitles), Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText()));
        // The expected header values are fetched straight from the API for this student and this
        // student's class.
        StudentRank own = data(api().getMyDistanceRank("2015211201"));
        ClassRank ownClass = data(api().getMyClassDistanceRank("04011501"));
        // Headers fill in asynchronously. The wait ends once the two gap texts joined hold more
        // than two characters, e.g. "0 0".
        TestServer.await(() -> texts(root, R.id.tv_school_running_ranking_gap, R.id.tv_class_running_ranking_gap).length() > 2);
        // The school header shows nickname, rank, and total and gap formatted by
        // `AppUtils.formatDecimal`, joined by single spaces.
        assertEquals(own.getNickname() + " " + own.getRank() + " " + AppUtils.formatDecimal(own.getTotal()) + " " + AppUtils.formatDecimal(own.getPrev_difference()),
                texts(root, R.id.tv_school_running_ranking_nick_name, R.id.tv_school_running_ranking_rank,
                        R.id.tv_school_running_ranking_distance, R.id.tv_school_running_ranking_gap));
        assertEquals("04011501 " + ownClass.getRank() + " " + AppUtils.formatDecimal(ownClass.getTotal()) + " " + AppUtils.formatDecimal(ownClass.getPrev_difference()),
                texts(root, R.id.tv_class_running_ranking_class, R.id.tv_class_running_ranking_rank,
                        R.id.tv_class_running_ranking_distance, R.id.tv_class_running_ranking_gap));
        RecyclerView school = list(root, R.id.rv_school_running_ranking), classes = list(root, R.id.rv_class_running_ranking);
        // Nine students, three classes: one page each; its end asks for the next, which is empty.
        for (RecyclerView list : new RecyclerView[]{school, classes}) {
            TestServer.await(() -> list.getAdapter().getItemCount() > 0);
            scrollToEnd(list);
            // `page` is private in `PagedAdapter`, so it is read by reflection once the end of the
            // list has been reached.
            Field page = PagedAdapter.class.getDeclaredField("page");
            page.setAccessible(true);
            assertEquals(2, page.getInt(list.getAdapter()));
        }
        // A second, 2.5 km run changes the totals, so a refresh has new data to show.
        syncRuns(1, 2.5f);
        String schoolNow = GSON.toJson(data(api().getStudentDistanceRankList(1)));
        String classesNow = GSON.toJson(data(api().getClassDistanceRankList(1)));
        pull(school);
        pull(classes);
        // After the pulls, both lists must equal the API's first page fetched after that sync.
        TestServer.await(() -> rows(school).equals(schoolNow) && rows(classes).equals(classesNow));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, ((ViewPager) ranking.findViewById(R.id.vp_running_ranking)).getCurrentItem());
        ranking.findViewById(R.id.iv_running_ranking_back).performClick();
        assertTrue(ranking.isFinishing());
    }
}
