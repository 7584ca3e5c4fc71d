/*
 * Drives RunningHistoryActivity under Robolectric against the local test server and checks what it
 * shows at each step. First, with no runs for the signed-in student, child 1 of the list container
 * must be visible. Then it makes sure at least 11 runs exist and checks the following in turn: the
 * first page loads, a scroll to the end appends the second, a further scroll changes nothing, and
 * a pull reloads only the first page. A tap on the top row must open MyFootPrintActivity with that
 * run's id, and the back icon must finish the activity. Expected rows come from the same pages
 * fetched directly, compared as JSON.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.RunSummary;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RecordApi;
import com.galnolia.runtogether.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static com.galnolia.runtogether.view.activity.RankingActivityTest.GSON;
import static com.galnolia.runtogether.view.activity.RankingActivityTest.list;
import static com.galnolia.runtogether.view.activity.RankingActivityTest.rows;
import static com.galnolia.runtogether.view.activity.RankingActivityTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunningHistoryActivityTest {

    /**
     * Fetches page n for student 2015211201 through the app's own Retrofit client. It is used both
     * to count the runs already stored and to build the rows the activity is expected to show.
     */
    static List<RunSummary> page(int page) {
        return RankingActivityTest.data(ApiClient.getRetrofit().create(RecordApi.class).getSimpleRecord("2015211201", page));
    }

    @Test
    public void emptyViewThenRunsPagedRefreshedTapOpensRouteBackCloses() throws Exception {
        TestServer.start();
        UserSession.setCurrentStudent(new UserInfo("Wang Fang", "", "2015210003", "13001501", "token", "College"));
        ViewGroup empty = (ViewGroup) Robolectric.buildActivity(RunningHistoryActivity.class).setup().get()
                .findViewById(R.id.rv_running_history);
        // The sleep gives the background request time to answer. idleMainLooper then runs whatever
        // it posted to the main thread, so the visibility check sees the response.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, empty.getChildAt(1).getVisibility());
        // More than one page: the stand-in pages by 10, newest first.
        RankingActivityTest.syncRuns(Math.max(0, 11 - page(1).size() - page(2).size()), 1.5f);
        // The sync above tops the runs up to at least 11. For example, 3 existing runs give 11 - 3
        // = 8 more, and 25 existing runs give max(0, 11 - 20) = 0. So page 2 is never empty.
        // `first` is serialised before addAll, because `all` is changed by it.
        List<RunSummary> all = page(1);
        String first = GSON.toJson(all);
        all.addAll(page(2));
        // A new activity is built so it loads after the sync rather than reusing the empty one.
        RunningHistoryActivity history = Robolectric.buildActivity(RunningHistoryActivity.class).setup().get();
        ViewGroup view = (ViewGroup) history.findViewById(R.id.rv_running_history);
        RecyclerView list = list(view, R.id.rv_running_history);
        // Comparing JSON strings checks row order and every field, not just the count.
        TestServer.await(() -> rows(list).equals(first));
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
        // Reaching the end of the list loads page 2 and appends it after page 1.
        scrollToEnd(list);
        TestServer.await(() -> rows(list).equals(GSON.toJson(all)));
        // The page after the last is empty; the list stays.
        scrollToEnd(list);
        assertEquals(GSON.toJson(all), rows(list));
        // After the pull, only page 1 remains, so the second page's rows are dropped.
        RankingActivityTest.pull(list);
        TestServer.await(() -> rows(list).equals(first));
        list.getChildAt(0).performClick();
        Intent route = shadowOf(history).getNextStartedActivity();
        assertEquals(MyFootPrintActivity.class.getName(), route.getComponent().getClassName());
        // all.get(0) is the newest run, which is the top row after the refresh. A missing extra
        // gives the default 0.
        assertEquals(all.get(0).getId(), route.getIntExtra("id", 0));
        history.findViewById(R.id.iv_running_history_back).performClick();
        assertTrue(history.isFinishing());
    }
}
