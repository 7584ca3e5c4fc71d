/*
 * Shows a fullscreen splash layout and, after 2.5 seconds, posts a BootNavigator built with this
 * activity. On Android M and later it first checks location and storage permissions. If any of the
 * three is missing, all three are requested together, and the delay starts only from
 * onRequestPermissionsResult, whatever the user answers. Each denied permission gets its own
 * toast, followed by a general failure toast. On older versions the delay starts at once.
 */
package com.galnolia.runtogether.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;

import java.util.HashMap;
import java.util.Map;

public class BootActivity extends Activity {

    /**
     * Maps each requested permission to the string resource that names it. The keys become the
     * request array and the values label the denial toasts. It is filled at the start of onCreate,
     * before any check reads it.
     */
    private Map<String, Integer> permissionResourceIds = new HashMap<>();


    private String resolveString(int id) {
        return getResources().getString(id);
    }

    private void startDelayedEntry() {
        // The Handler is created on the main thread during lifecycle callbacks, so the navigator
        // runs on that thread 2500 ms later. Each call posts a separate navigator.
        new Handler().postDelayed(new BootNavigator(this), 2500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionResourceIds.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.ACCESS_COARSE_LOCATION);
        permissionResourceIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.ACCESS_FINE_LOCATION);
        permissionResourceIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.WRITE_EXTERNAL_STORAGE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_boot);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request all permissions as soon as one of them is missing.
            boolean granted = true;
            // The loop stops at the first missing permission, so granted is false exactly when at
            // least one key is not granted. HashMap order decides which key is checked first, but
            // the outcome does not depend on it.
            loop:
            for (String permission: permissionResourceIds.keySet()) {
                granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) break loop;
            }
            // The same request code 16546556 is compared in onRequestPermissionsResult. Only a
            // matching code produces per-permission denial toasts.
            if (!granted)
                 requestPermissions(permissionResourceIds.keySet().toArray(new String[0]), 16546556);
            else startDelayedEntry();
        } else startDelayedEntry();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean failed = false;
        if (requestCode == 16546556) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failed = true;
                    // The toast text is the permission's label followed by the permission_denied
                    // string. The label is looked up with the permission name the system returns,
                    // which must be one of the map's keys.
                    Toast.makeText(BootActivity.this,
                            resolveString(permissionResourceIds.get(permissions[i]))
                                    + resolveString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (failed)
            Toast.makeText(BootActivity.this, R.string.permission_request_fail, Toast.LENGTH_SHORT).show();
        // Entry proceeds even when permissions were denied or the request code differs.
        startDelayedEntry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
