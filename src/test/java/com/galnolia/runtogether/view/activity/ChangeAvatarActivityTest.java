/*
 * Tests the avatar change from the personal centre, from picking a picture (album or camera)
 * through cropping, compressing and uploading to showing it again. Each flow logs in through the
 * login screen, opens screens with Robolectric, and taps a dialog option. That option starts the
 * change screen for a result, and the test answers its picture request by hand. Results are
 * checked on the server, in toasts and in image views. Screens are kept in a static list so their
 * UserSession observers can be removed after each test.
 */
package com.galnolia.runtogether.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.utils.UserSession;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAvatarActivityTest {
    /**
     * Every screen opened by any test stays here until forget() runs after that test.
     */
    private static final ArrayList<Activity> opened = new ArrayList<>();
    /**
     * This is the request the personal centre started, kept so its result can later be delivered
     * against the same intent.
     */
    private IntentForResult started;

    /** Logs in through the login screen. */
    static void login(String id, String password) throws Exception {
        TestServer.start();
        LoginActivity login = open(LoginActivity.class, null);
        login.usernameField.setText(id);
        login.passwordField.setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Login is done once the login screen finishes.
        TestServer.await(login::isFinishing);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the full create-start-resume cycle, so views and listeners are ready when
        // this returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    static UserApi api() {
        return ApiClient.getRetrofit().create(UserApi.class);
    }

    /** Screens left open must not hear later tests' events. */
    static void forget() {
        for (Activity activity : opened) {
            // Only screens that observe the session are registered with it; the rest need nothing.
            if (activity instanceof Observer) UserSession.removeObserver((Observer) activity);
        }
        opened.clear();
    }

    @After
    public void forgetScreens() {
        forget();
    }

    @Test
    public void albumPictureIsCroppedCompressedUploadedAndReloadedOnBothScreens() throws Exception {
        login("2015211203", "zx5566");
        MainActivity main = open(MainActivity.class, null);
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        // Option 2 marks an album pick.
        ChangeAvatarActivity change = choose(center, R.id.tv_change_avatar_dialog_form_album, 2);
        File picture = new File(change.getCacheDir(), "album.png");
        writePicture(picture, Color.BLUE);
        // The album answers with a file Uri pointing at the written picture.
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestServer.await(change::isFinishing);
        assertEquals("Avatar changed", ShadowToast.getTextOfLatestToast());
        // The corner check only passes if the red sides were cropped away.
        assertUploaded("2015211203", Color.BLUE);
        // The personal centre gets the change screen's own result code for its original request.
        shadowOf(center).receiveResult(started.intent, shadowOf(change).getResultCode(), null);
        // The main screen is given no result, so it must pick up the new avatar by itself.
        TestServer.await(() -> shows(center.avatarView, Color.BLUE) && shows(main.avatarView, Color.BLUE));
    }

    @Test
    public void cameraPhotoIsUploadedAndPersonalCentreShowsNicknameAndAvatarAndBackCloses() throws Exception {
        login("2015210102", "123456");
        // The camera flow asks the media provider for a content Uri, so a provider is registered
        // under the media authority.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        ChangeAvatarActivity change = choose(center, R.id.tv_change_avatar_dialog_take_photo, 1);
        Intent camera = shadowOf(change).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file the app named.
        writePicture(new File(change.avatarUri.getPath()), Color.GREEN);
        // The camera returns no data; the picture is expected in the file named beforehand.
        shadowOf(change).receiveResult(camera, Activity.RESULT_OK, null);
        TestServer.await(change::isFinishing);
        assertEquals("Avatar changed", ShadowToast.getTextOfLatestToast());
        assertUploaded("2015210102", Color.GREEN);
        // A freshly opened centre must load both the nickname and the new avatar on its own.
        PersonalCenterActivity shown = open(PersonalCenterActivity.class, null);
        assertEquals("Moon", shown.nickNameView.getText().toString());
        TestServer.await(() -> shows(shown.avatarView, Color.GREEN));
        shown.backButton.performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void dialogCancelBackingOutFailedUploadAndExpiredSession() throws Exception {
        login("2015211203", "zx5566");
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        center.avatarView.performClick();
        center.avatarDialog.findViewById(R.id.tv_change_avatar_dialog_cancel).performClick();
        // Cancelling shows a toast and closes the dialog without starting any screen.
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        assertFalse(center.avatarDialog.isShowing());

        ChangeAvatarActivity change = choose(center, R.id.tv_change_avatar_dialog_form_album, 2);
        shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled pick finishes the screen at once.
        assertTrue(change.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, no progress dialog is the latest dialog, so no upload was
        // started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ChangeAvatarActivity failing = choose(center, R.id.tv_change_avatar_dialog_form_album, 2);
        // The picture is gone by the time it is sent.
        failing.takeSuccess(new TResult(new TImage(new File(failing.getCacheDir(), "gone.jpg").getPath())));
        TestServer.await(failing::isFinishing);
        assertEquals("Could not upload the avatar", ShadowToast.getTextOfLatestToast());

        // Logging out through the API ends the server session, while the app still holds its
        // token.
        api().logout().toBlocking().first();
        File picture = new File(center.getCacheDir(), "p.png");
        writePicture(picture, Color.RED);
        ChangeAvatarActivity expired = choose(center, R.id.tv_change_avatar_dialog_form_album, 2);
        expired.takeSuccess(new TResult(new TImage(picture.getPath())));
        TestServer.await(() -> "Your login has expired, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(expired).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened in out-of-date mode so it returns a result instead of
        // starting the main screen.
        assertTrue(next.getBooleanExtra("OUT_OF_DATE", false));
    }

    /** Taps option in the avatar dialog and opens the screen asked for. */
    private ChangeAvatarActivity choose(PersonalCenterActivity center, int option, int source) {
        center.avatarView.performClick();
        center.avatarDialog.findViewById(option).performClick();
        // The centre starts the change screen for a result, so the request must come from the
        // for-result list.
        started = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(ChangeAvatarActivity.class.getName(), started.intent.getComponent().getClassName());
        // The default of 0 matches neither source, so a missing extra fails the check.
        assertEquals(source, started.intent.getIntExtra("picture_resource", 0));
        return open(ChangeAvatarActivity.class, started.intent);
    }

    /** The server holds a 200x200 picture of at most 100 KB, cropped 1:1. */
    private static void assertUploaded(String id, int centre) throws IOException {
        byte[] stored;
        // The server base comes from a system property, and the avatar is read back by student id.
        try (InputStream in = new URL(System.getProperty("runtogether.server") + "/sanzou/user/image/" + id).openStream()) {
            stored = in.readAllBytes();
        }
        // 100 × 1024 bytes is the upload's size limit.
        assertTrue(stored.length <= 100 * 1024);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // With red sides, pixel (0, 0) only has the centre colour if the 1:1 crop was taken from
        // the middle.
        assertTrue(near(bitmap.getPixel(0, 0), centre));
    }

    /** 300x100, red sides, centre square in centre. */
    static void writePicture(File file, int centre) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip spans x 100–200 over the full height of 100, so the centre is a 100×100 square
        // and a centred 1:1 crop holds only that colour.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(centre);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static boolean shows(ImageView view, int colour) {
        // This returns false while nothing has loaded yet, so await keeps polling instead of
        // failing.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel is sampled so scaling or a slightly off crop edge does not matter.
        return bitmap != null && near(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), colour);
    }

    /** Android's media scanner: gives the camera a content Uri for a file. */
    public static class MediaScanner extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // This always hands back one fixed content Uri, whatever is asked.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining methods do nothing; only call() is used.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Each channel on the same side of half. */
    private static boolean near(int pixel, int colour) {
        // The mask keeps the top bit of red, green and blue and ignores alpha; for example,
        // 0x1010F0 and blue 0x0000FF both give 0x000080, so they match despite compression.
        return (pixel & 0x808080) == (colour & 0x808080);
    }
}
