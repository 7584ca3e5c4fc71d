/*
 * Checks the personal-center logout button against the test server, which is started before each
 * test. One test logs in through `LoginActivityTest.login` so a real session cookie exists. It
 * then logs out and checks that the stored user, the current student and the host's cookies are
 * gone, that `LoginActivity` opens, and that the server rejects the old cookie. The other test
 * plants a user whose token the server never issued, so logout ends as an expired login with the
 * out-of-date flag and toast.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import okhttp3.Cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
    /**
     * Kept so `close` can destroy the activity. It stays null when a test never calls `open`.
     */
    private ActivityController<PersonalCenterActivity> center;

    private PersonalCenterActivity open() {
        // `setup` runs the activity through create, start and resume, so its views are bound
        // before the test clicks.
        return (center = Robolectric.buildActivity(PersonalCenterActivity.class).setup()).get();
    }

    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    /** Destroyed, the screen stops observing the session, which outlives the test. */
    @After
    public void close() {
        if (center != null) center.destroy();
    }

    @Test
    public void logoutEndsSessionClearsUserAndCookiesAndOpensLogin() throws Exception {
        LoginActivity login = LoginActivityTest.login(null, "2015210003", "qwerty");
        // Waiting for the login screen to finish means the login reply, and its cookie, have been
        // stored before the cookie is read.
        TestServer.await(login::isFinishing);
        // The server's base URL comes from the `runtogether.server` system property. Its host is
        // the key the cookies are stored under.
        String server = System.getProperty("runtogether.server");
        // The first cookie stored for that host is kept as the session cookie, so it can be
        // replayed after logout.
        Cookie session = LocalStore.loadCookies(URI.create(server).getHost()).get(0);
        PersonalCenterActivity activity = open();
        activity.logoutButton.performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(LocalStore.loadUser());
        assertNull(UserSession.getCurrentStudent());
        assertTrue(LocalStore.loadCookies(URI.create(server).getHost()).isEmpty());
        // The server no longer knows the session the cookie named.
        HttpURLConnection again = (HttpURLConnection) new URL(server + "/api/user/logout").openConnection();
        again.setRequestProperty("Cookie", session.name() + "=" + session.value());
        // 401 shows the server no longer accepts that session.
        assertEquals(401, again.getResponseCode());
    }

    @Test
    public void expiredSessionSendsToLoginWithOutOfDateToast() throws Exception {
        // The token here was never issued by the server, so the logout request fails as an expired
        // login.
        UserInfo user = new UserInfo("Li Na", "", "2015210002", "13001501", "token", "College");
        // The user is put in both the store and the session, so the screen opens as logged in and
        // the test can see the store cleared.
        LocalStore.saveUser(user);
        UserSession.setCurrentStudent(user);
        PersonalCenterActivity activity = open();
        activity.logoutButton.performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.login_out_of_date), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // `getBooleanExtra` defaults to false, so a missing flag fails.
        assertTrue(next.getBooleanExtra("OUT_OF_DATE", false));
        assertNull(LocalStore.loadUser());
    }
}
