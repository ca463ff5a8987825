package com.zalsavex.android.wallpapers;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for the static preference helpers and knows whether the
 * home screen is in front.
 */
public class ListBuddies extends Application {

    private static Context mContext;
    private boolean mMainActivityActive = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }

    public boolean isMainActivityActive() {
        return mMainActivityActive;
    }

    public void setMainActivityActive(boolean active) {
        mMainActivityActive = active;
    }
}
