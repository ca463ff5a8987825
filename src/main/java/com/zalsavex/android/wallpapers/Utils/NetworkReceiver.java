/*
 * Reacts to connectivity broadcasts. When the main activity is showing and the network is down, it
 * schedules a no-connection screen. Otherwise it cancels that pending screen and clears cached
 * JSON content. The last connectivity result and whether the screen is up are kept in static
 * fields for other code to read or reset.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.zalsavex.android.wallpapers.ListBuddies;
import com.zalsavex.android.wallpapers.ui.NoConnectivityActivity;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkReceiver";

    private static final String HAS_NETWORK = "action.exodus.HAS_NETWORK";
    private static final String NO_NETWORK = "action.exodus.NO_NETWORK";

    private static final int CHECK_TIMEOUT = 5000;

    Context mContext;
    Handler mHandler = new Handler();
    /**
     * Set true when the no-connection screen is launched and cleared only through setActive, so
     * repeat launches are blocked until then.
     */
    static boolean mShowing = false;

    static boolean mInternet;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            mShowing = true;
            Intent startNoConnection = new Intent(mContext, NoConnectivityActivity.class);
            // NEW_TASK is needed because the start comes from a receiver's Context, not an
            // activity.
            startNoConnection.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startNoConnection.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mContext.startActivity(startNoConnection);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mInternet = hasInternetAvailable(mContext);

        ListBuddies app = (ListBuddies) context.getApplicationContext();
        boolean updaterIsForeground = app.isMainActivityActive();

        if(updaterIsForeground && !mInternet && !mShowing) {
            // Waits 5 seconds so that a reconnect broadcast reaching this receiver in the meantime
            // can cancel the launch in the else branch.
            mHandler.postDelayed(timeout, CHECK_TIMEOUT);
        } else {
            mHandler.removeCallbacks(timeout);
            WallpaperJSONManager.resetJSONContent();
        }
    }

    public static boolean hasInternetAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // True only when an active network exists and reports itself connected.
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    public static void setActive(boolean result) {
        mShowing = result;
    }

    public static boolean isInternetAvailable() {
        return mInternet;
    }

}
