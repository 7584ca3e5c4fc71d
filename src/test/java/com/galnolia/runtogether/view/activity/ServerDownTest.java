/*
 * Checks that login and logout each report a failure toast when the server address names a port
 * nothing listens on. The class setup saves the previous server property and puts in the closed
 * address. The class teardown puts the old value back. Each test acts, waits for any toast, then
 * compares its text with the string resource; the logout test also checks that the stored user and
 * the open activity survive.
 */
package com.galnolia.runtogether.view.activity;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.UserInfo;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * Login and logout with no server answering. ApiClient takes its address when its class loads;
 * the extra instrumented package (which holds nothing) gives this class a Robolectric sandbox of
 * its own, so ApiClient loads there anew while the setting names a closed port, and the other
 * classes keep the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.galnolia.runtogether.serverdown")
public class ServerDownTest {
    /**
     * The property's value from before this class ran, so the other test classes get it back.
     */
    private static String server;

    @BeforeClass
    public static void pointAtClosedPort() throws Exception {
        server = System.getProperty("runtogether.server");
        // Port 0 lets the system choose a free loopback port. Try-with-resources closes the socket
        // when the block ends, so the port then has no listener and connections to it are refused.
        // The property is written while the socket is still open, so the port stays reserved until
        // the address is recorded.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("runtogether.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    @AfterClass
    public static void restore() {
        System.setProperty("runtogether.server", server);
    }

    @Test
    public void loginShowsLoginFail() throws Exception {
        LoginActivity activity = LoginActivityTest.login(null, "2015210002", "run456");
        // Waits only for some toast to appear. The next line then decides whether it is the right
        // one.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutShowsLogoutFailAndKeepsUser() throws Exception {
        UserInfo user = new UserInfo("Li Na", "", "2015210002", "13001501", "token", "College");
        // The user is both stored and made current, so a logout that worked would have something
        // to clear. assertNotNull below shows the failed logout left it in place.
        LocalStore.saveUser(user);
        UserSession.setCurrentStudent(user);
        // The controller is kept so the activity can be destroyed at the end of the test.
        ActivityController<PersonalCenterActivity> center = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        PersonalCenterActivity activity = center.get();
        activity.logoutButton.performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.personal_center_logout_fail), ShadowToast.getTextOfLatestToast());
        assertNotNull(LocalStore.loadUser());
        // A failed logout must leave the user on this screen.
        assertFalse(activity.isFinishing());
        center.destroy();
    }
}
