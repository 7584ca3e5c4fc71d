/*
 * Drives the personal-center nickname dialog end to end against the test server. A logged-in
 * student opens the screens, `confirm` types a name into the dialog and presses confirm, and each
 * test waits on the latest toast before checking the result. Login, screen opening and API access
 * come from `ChangeAvatarActivityTest`, whose `forget` runs after every test. The first test
 * follows a new name to the screen, the main screen, the local store and the server. The second
 * covers cancel, a token the server refuses, and a session the server has ended.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.widget.EditText;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.galnolia.runtogether.view.activity.ChangeAvatarActivityTest.api;
import static com.galnolia.runtogether.view.activity.ChangeAvatarActivityTest.login;
import static com.galnolia.runtogether.view.activity.ChangeAvatarActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NicknameConfirmListenerTest {

    @After
    public void forgetScreens() {
        ChangeAvatarActivityTest.forget();
    }

    @Test
    public void confirmedNicknameReachesServerStoreAndBothScreens() throws Exception {
        login("2015211203", "zx5566");
        // The main screen is opened first and kept, so the test can check that a change confirmed
        // on the personal center also reaches its nickname text.
        MainActivity main = open(MainActivity.class, null);
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        // The nanoTime suffix (0 to 9999) makes the name differ between runs, so the final checks
        // cannot pass on a name left behind earlier. The quote character must come back unchanged
        // from the server and the store.
        String name = "Pace \"" + System.nanoTime() % 10000;
        confirm(center, name);
        // The reply arrives asynchronously, so nothing below is checked until the success toast
        // shows.
        TestServer.await(() -> "Nickname changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(center.nickNameDialog.isShowing() || center.uploadProgressDialog.isShowing());
        assertEquals(name, center.nickNameView.getText().toString());
        assertEquals(name, main.nicknameText.getText().toString());
        assertEquals(name, LocalStore.loadUser().getNickname());
        // A fresh login returns the nickname the server holds, proving the change was stored
        // remotely and not only in the app.
        assertEquals(name, api().login("2015211203", "zx5566").toBlocking().first().getData().getNickname());
    }

    @Test
    public void cancelRefusalAndExpiredSession() throws Exception {
        login("2015211203", "zx5566");
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        String before = center.nickNameView.getText().toString();
        // Clicking the nickname opens the dialog. Cancel must only close it, leaving the name as
        // read into `before`.
        center.nickNameView.performClick();
        center.nickNameDialog.findViewById(R.id.tv_nickname_dialog_cancel).performClick();
        assertFalse(center.nickNameDialog.isShowing());

        // The issued token is kept so it can be put back for the expiry case.
        String token = UserSession.getCurrentStudent().getToken();
        // A token the server did not hand out: the sign does not check.
        UserSession.getCurrentStudent().setToken(token.substring(2));
        confirm(center, "Nobody");
        TestServer.await(() -> "Could not change the nickname".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the shown nickname stays as it was before.
        assertEquals(before, center.nickNameView.getText().toString());

        // With the good token restored, logging out through the API ends the session on the
        // server. The next confirm then meets an expired login rather than a bad sign.
        UserSession.getCurrentStudent().setToken(token);
        api().logout().toBlocking().first();
        confirm(center, "Nobody");
        TestServer.await(() -> "Your login has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // `getBooleanExtra` defaults to false, so a missing `OUT_OF_DATE` extra fails the check.
        assertTrue(next.getBooleanExtra("OUT_OF_DATE", false));
    }

    /**
     * Opens the dialog by clicking the nickname, fills its edit text and presses confirm. The
     * outcome arrives later, so callers wait on a toast.
     */
    private static void confirm(PersonalCenterActivity center, String name) {
        center.nickNameView.performClick();
        ((EditText) center.nickNameDialog.findViewById(R.id.edit_text_nickname_dialog)).setText(name);
        center.nickNameDialog.findViewById(R.id.tv_nickname_dialog_confirm).performClick();
    }
}
