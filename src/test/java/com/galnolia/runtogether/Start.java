/*
 * Launches the app the way the system launcher does and reports the screen reached after the
 * splash. launch starts the local server, finds the launcher activity in the manifest and builds
 * it. If a permission request was made, launch grants it and feeds the granted result back. It
 * then lets 2500 ms of main-looper time pass and builds whichever activity the boot screen
 * started. The start test renders that screen's decor view into a PNG; StartTest reuses launch to
 * check which screen is reached.
 */
package com.galnolia.runtogether;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the App class from the manifest, then the
 * launcher activity; answers its permission request as the system does when the user allows,
 * lets the splash time pass, prints the screen then shown with its visible texts and writes a
 * screenshot (-Dstart.screenshot, default target/start-screen.png). The app talks to the server
 * stand-in. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Launches the app and returns the activity shown after the splash screen. */
    public static Activity launch() throws Exception {
        // The server is started before any activity, so calls made during onCreate can reach it; a
        // second call does nothing.
        TestServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the activity through create, start and resume, so any permission request made
        // there is already recorded.
        Activity boot = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
        ShadowActivity shadowBoot = shadowOf(boot);
        ShadowActivity.PermissionsRequest request = shadowBoot.getLastRequestedPermission();
        // There is no request when the activity asked for no permissions, and the grant step is
        // then skipped.
        if (request != null) {
            // The permissions are granted on the shadow application as well, so later permission
            // checks agree with the result delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            boot.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Advances the main looper clock past the splash delay. If the boot activity started
        // nothing in that time, next is null and launcherClass fails on it.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowBoot.getNextStartedActivity();
        return Robolectric.buildActivity(launcherClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is used when the text is empty, so an empty input field shows its
            // placeholder; each entry is indented by two spaces.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        }
        // Children are visited depth first in index order, so the output follows the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        // Another 500 ms for work that the new screen posted while it was being set up.
        ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen shown: " + screen.getClass().getSimpleName());
        System.out.print(visibleTexts(decor, new StringBuilder()));
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        // getAbsoluteFile comes first, so a bare relative file name still has a parent directory
        // to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
