/*
 * Sets up app-wide state when the process starts: it keeps a static application Context,
 * initializes AppConfig and LocalStore, restores the saved user into UserSession, sets the
 * analytics scenario type and creates a CrashHandler.
 */
package com.galnolia.runtogether;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.crash.CrashHandler;
import com.galnolia.runtogether.utils.storage.LocalStore;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Returns null before onCreate has run and after onTerminate clears it.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppConfig.init(this);
        LocalStore.init(this);
        UserSession.setCurrentStudent(LocalStore.loadUser());
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        new CrashHandler(this);
    }

    @Override
    public void onTerminate() {
        appContext = null;
        super.onTerminate();
    }
}
