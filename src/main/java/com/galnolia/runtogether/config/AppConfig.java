package com.galnolia.runtogether.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.galnolia.runtogether.R;
import com.galnolia.runtogether.utils.crash.Contributor;

/**
 * 程序配置管理类.
 * 包括程序字体，程序状态配置，开发者信息，界面主题色.
 */

public final class AppConfig {

    //region 对话框内容
    public static final int[] dialogContentIds;
    //endregion

    //region 开发者信息
    public static final Contributor[] contributors;
    //endregion

    //region 程序基础属性
    public static int primaryColor;
    public static int secondaryColor;

    static {
        //region 对话框内容
        dialogContentIds = new int[]{
                R.string.dialog_always_locate_content,
                R.string.dialog_beyond_cqupt_content,
                R.string.dialog_move_and_click,
                R.string.dialog_move_to_white_list
        };
        //endregion

        //region 开发者信息
        contributors = new Contributor[]{
                new Contributor("Alice", "alice@mail.example", "https://github.com/alice-example", "http://blog.alice.example/"),
                new Contributor("Bob", "bob@mail.example", "https://github.com/bob-example")
        };
        //endregion

        //region 程序基础属性
        primaryColor = Color.argb(255, 135, 81, 168);
        // Both colours are fully opaque (alpha 255).
        secondaryColor = Color.argb(255, 246, 100, 135);
        //endregion
    }

    /**
     * Written only by init(), so it is false until init runs.
     */
    public static boolean exceptionLogEnabled;

    //region 初始化全局变量(需要context参数的变量)
    public static void init(Context context) {
        // typeface stays null until init has run.
        Fonts.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dinmittelschriftStd.otf");
        // The preference key is the text of the exception_log string resource. The value defaults
        // to true when it was never saved.
        exceptionLogEnabled = context.getSharedPreferences("com.galnolia.runtogether_preferences", Context.MODE_PRIVATE)
                .getBoolean(context.getText(R.string.exception_log).toString(), true);
    }
    //endregion

    /**
     * The setting runtogether.server (e.g. http://127.0.0.1:8080) puts a server of this machine in
     * place of url's scheme and host; unset, url stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("runtogether.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    //region 程序字体
    public static final class Fonts {
        public static Typeface typeface;
    }
    //endregion

}
