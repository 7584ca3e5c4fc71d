/*
 * Window styling helpers. setLightStatusBar asks for dark status-bar icons in three independent
 * ways: first two vendor-specific flags found by reflection, each printing and skipping on any
 * exception, then the platform light-status-bar flag on API 23 and up. The other two methods color
 * the navigation bar on API 21 and up, and the status bar with colorPrimary on API 23 and up.
 */
package com.galnolia.runtogether.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galnolia.runtogether.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtils {
    public static void setLightStatusBar(Window window) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // Looked up by name, so on devices without this class the ClassNotFoundException
                // lands in the catch and the next approach is still tried.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (window != null) {
            try {
                WindowManager.LayoutParams wl = window.getAttributes();
                Field field = WindowManager.LayoutParams.class.getDeclaredField(
                        "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field fieldSystemFlag = WindowManager.LayoutParams.class.getDeclaredField(
                        "meizuFlags");
                field.setAccessible(true);
                fieldSystemFlag.setAccessible(true);
                // A static field, so it is read with a null receiver; the OR below keeps the flags
                // already set on the window's attributes.
                int flag1 = field.getInt(null);
                int flag2 = fieldSystemFlag.getInt(wl);
                fieldSystemFlag.setInt(wl, flag1 | flag2);
                // setAttributes pushes the changed flags to the window.
                window.setAttributes(wl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole visibility mask, so any other system UI
            // flags set on the decor view are cleared.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setNavigationBarColor(Window window, int navigationBarColorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setNavigationBarColor(window.getContext().getResources().getColor(navigationBarColorRes));
    }

    public static void setStatusBarColor(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(window.getContext().getResources().getColor(R.color.colorPrimary));
        }
    }
}
