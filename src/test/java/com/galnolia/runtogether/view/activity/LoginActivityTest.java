/*
 * Drives the login screen against the test server and checks each outcome of a login attempt. A
 * right password stores the user, sets the session and opens the main screen. Too-short input is
 * stopped before any request. A wrong password shows an error and stores nothing. An out-of-date
 * login hands a result back instead of opening the main screen.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.JNITool;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The server is started before every test because each one logs in.
     */
    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    /** Opens the login screen with intent (null: as the app starts it), types and clicks login. */
    static LoginActivity login(Intent intent, String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        activity.usernameField.setText(id);
        activity.passwordField.setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresUserAndSessionAndOpensMain() throws Exception {
        LoginActivity activity = login(null, "2015210002", "run456");
        TestServer.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = LocalStore.loadUser();
        assertEquals("2015210002", user.getStudent_id());
        assertEquals(user.getToken(), UserSession.getCurrentStudent().getToken());
        // The server takes a call signed and encrypted with the stored token over the session
        // cookie: the token is the key it expects (nickname left as it is).
        String token = user.getToken();
        // The timestamp is in seconds, and the same string is both sent and signed.
        long ts = System.currentTimeMillis() / 1000;
        // A 200 status proves the server accepts the stored token as both signing and encryption
        // key, not just the session cookie.
        assertEquals(200, ApiClient.getRetrofit().create(UserApi.class).nickname("2015210002", ts,
                AppUtils.md5(JNITool.createSign(token, String.valueOf(ts))),
                JNITool.encryptWithKey("{\"nickname\":" + JSONObject.quote(user.getNickname()) + "}", token))
                .toBlocking().first().getStatus());
    }

    @Test
    public void badLengthGetsFieldErrorAndSendsNothing() throws Exception {
        // The id is 9 characters, one short of the 10 that pass in the next attempt.
        LoginActivity activity = login(null, "201521000", "run456");
        assertNotNull(activity.usernameField.getError());
        assertNull(activity.passwordField.getError());
        activity.usernameField.setText("2015210002");
        // The password is 5 characters, one short of the 6 that pass in the first test.
        activity.passwordField.setText("run45");
        activity.findViewById(R.id.login_button).performClick();
        assertNotNull(activity.passwordField.getError());
        // No API on the model and no loading dialog mean neither invalid attempt sent a request.
        assertNull(activity.loginPresenter.model.api);
        assertNull(activity.loadingDialog);
    }

    @Test
    public void wrongPasswordShowsVerifyFailed() throws Exception {
        LoginActivity activity = login(null, "2015210003", "qwertz");
        // Waiting for any toast lets the server answer before its text is checked.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.verify_failed), ShadowToast.getTextOfLatestToast());
        // A failed login leaves no user stored.
        assertNull(LocalStore.loadUser());
    }

    @Test
    public void outOfDateLoginReturnsResultOneAndCloses() throws Exception {
        LoginActivity activity = login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("OUT_OF_DATE", true), "2015210003", "qwerty");
        TestServer.await(activity::isFinishing);
        // Result code 1 tells the caller the login was renewed.
        assertEquals(1, shadowOf(activity).getResultCode());
        // No next activity means the main screen was not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
