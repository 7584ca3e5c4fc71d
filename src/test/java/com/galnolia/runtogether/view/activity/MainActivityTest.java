/*
 * Logs in through the login screen, then checks the main screen. It shows a cached run summary at
 * once and replaces it with the server's, caching that in turn. Each clickable opens its screen,
 * and share sends the download link. The avatar comes from the placeholder, then a disk copy, then
 * the server, then memory, while session events refresh the nickname. Helpers turn the summary
 * into one string and read shown bitmaps so views can be compared with server data.
 */
package com.galnolia.runtogether.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.TestServer;
import com.galnolia.runtogether.model.StudentRank;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RankApi;
import com.galnolia.runtogether.network.api.UserApi;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.storage.LocalStore;
import com.galnolia.runtogether.view.widget.RotateCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Logs in through the login screen against the server stand-in; the main screen opens. */
    public static void login(String studentId, String password) throws Exception {
        TestServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(studentId);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Logged in means the session holds a student.
        TestServer.await(UserSession::hasCurrentStudent);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Clearing toasts here means later checks only see toasts from the test itself.
        ShadowToast.reset();
    }

    static String summary(MainActivity main) {
        return main.distanceText.getText() + " " + main.durationText.getText() + " " + main.rankingText.getText();
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static byte[] png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is a black square built on the JVM side; only its width matters, as it tells
        // the copies apart.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void showsCachedSummaryThenServersAndCachesIt() throws Exception {
        login("2015210101", "pass01");
        StudentRank cached = new StudentRank();
        cached.setTotal(7.5f);
        cached.setDuration(3725);
        cached.setRank(42);
        cached.setPrev_difference(1.25f);
        // The cache has to be filled before the screen is created, because create() reads it.
        LocalStore.saveRunSummary(cached);
        // Before the main looper runs the server's answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // 7.5 is formatted as 7.50, and 3725 s = 1 h 2 min 5 s.
        assertEquals("7.50 01:02:05 42", summary(main));
        assertEquals("1.25", main.rankingGapText.getText().toString());
        assertEquals("Liu Yang", main.nicknameText.getText().toString());
        // This waits until the rank changes from 42, which relies on the server's rank being
        // different.
        TestServer.await(() -> !main.rankingText.getText().toString().equals("42"));
        StudentRank server = ApiClient.getRetrofit().create(RankApi.class)
                .getMyDistanceRank("2015210101").toBlocking().first().getData();
        String expected = AppUtils.formatDecimal(server.getTotal()) + " "
                + AppUtils.formatDuration(server.getDuration()) + " " + server.getRank();
        assertEquals(expected, summary(main));
        assertEquals(AppUtils.formatDecimal(server.getPrev_difference()), main.rankingGapText.getText().toString());
        // The circle view's distance field is private, so it is read by reflection.
        Field today = RotateCircleView.class.getDeclaredField("distance");
        today.setAccessible(true);
        assertEquals(server.getDistance_today(), today.getFloat(main.rotateCircleView), 0);
        // The next start shows the server's summary at once.
        assertEquals(expected, summary(Robolectric.buildActivity(MainActivity.class).create().get()));
    }

    @Test
    public void clicksOpenTheirScreensAndShareSendsTheLink() throws Exception {
        login("2015210101", "pass01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are parallel: each view at an index opens the screen at the same index.
        int[] views = {R.id.beginRunning, R.id.rl_running_ranking, R.id.iv_left_ranking,
                R.id.rl_running_record, R.id.iv_right_running_record, R.id.iv_user_pic};
        Class<?>[] screens = {RunningActivity.class, RankingActivity.class, RankingActivity.class,
                RunningHistoryActivity.class, RunningHistoryActivity.class, PersonalCenterActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.iv_share).performClick();
        // The started activity is a chooser wrapping the send intent in EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_content) + "http://download.example/MobileRun/Download",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void avatarFromPlaceholderDiskServerAndMemoryAndNicknameOnEvents() throws Exception {
        login("2015210103", "lei789");
        // With invalid image data refused, only real PNG bytes decode, so the widths below come
        // from the written pictures.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No picture anywhere: the placeholder.
        TestServer.await(() -> shown(main.avatarView) != null);
        // The shown bitmap was made from the user_pic resource.
        assertEquals(R.drawable.user_pic, shadowOf(shown(main.avatarView)).getCreatedFromResId());
        UserSession.getCurrentStudent().setNickname("Lei");
        // Event 1 refreshes the nickname from the session.
        UserSession.dispatchEvent(1);
        assertEquals("Lei", main.nicknameText.getText().toString());
        // A disk copy shows at once.
        File disk = new File(main.getExternalCacheDir(), "avatars/2015210103");
        try (FileOutputStream out = new FileOutputStream(disk)) {
            out.write(png(6));
        }
        // Event 0 reloads the avatar, and the disk copy shows without waiting.
        UserSession.dispatchEvent(0);
        assertEquals(6, shown(main.avatarView).getWidth());
        // The server's picture replaces it, on screen and on disk; memory then serves it.
        ApiClient.getRetrofit().create(UserApi.class).avatar("2015210103", MultipartBody.Part.createFormData(
                "image", "a.png", RequestBody.create(MediaType.parse("image/png"), png(9)))).toBlocking().first();
        UserSession.dispatchEvent(0);
        // The server's 9-pixel picture arrives asynchronously and replaces the 6-pixel disk copy.
        TestServer.await(() -> shown(main.avatarView).getWidth() == 9);
        // The new picture was also written back over the disk copy.
        assertEquals(9, BitmapFactory.decodeFile(disk.getPath()).getWidth());
        disk.delete();
        ImageView other = new ImageView(main);
        // With the disk copy deleted and no server wait, a width of 9 can only come from memory.
        AppUtils.loadAvatar("2015210103", other);
        assertEquals(9, shown(other).getWidth());
    }
}
