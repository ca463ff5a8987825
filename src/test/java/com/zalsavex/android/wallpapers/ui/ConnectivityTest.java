/*
 * Drives the app's response to network changes through Robolectric. Each step swaps the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and runs the looper so the
 * app's receivers react. One test checks three things while the home screen is in front: losing
 * the network opens the no-connection screen after a delay, back from that screen leaves for the
 * launcher, and the screen closes when the network returns. The other test checks that a reconnect
 * reloads the category list without duplicating it.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    Application mApp;
    ConnectivityManager mConnectivity;

    @Before
    public void setUp() throws Exception {
        com.zalsavex.android.wallpapers.TestSupport.freshApp();
        mApp = RuntimeEnvironment.getApplication();
        mConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean online) {
        // Online is a connected Wi-Fi NetworkInfo; offline is no active network at all, a null
        // rather than a disconnected info.
        shadowOf(mConnectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone is silent. The broadcast tells the app's receivers, and the
        // short idle lets them run.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
    }

    private String nextStarted() {
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // An intent with no component, such as the launcher's ACTION_MAIN intent, is reported by
        // its action instead. Each call consumes one started activity.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void lostNetworkOnHomeOpensNoConnectionUntilItIsBack() {
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        // Drops StartActivity's own launches so only what the network loss starts is seen.
        shadowOf(mApp).clearNextStartedActivities();

        setOnline(false);
        // The no-connection screen must come later than 4000 ms after the loss but within 5500 ms.
        idle(4000);
        assertNull(nextStarted());
        idle(1500);
        assertEquals(NoConnectivityActivity.class.getName(), nextStarted());

        NoConnectivityActivity screen = Robolectric.buildActivity(NoConnectivityActivity.class).setup().get();
        screen.onBackPressed();
        assertEquals(Intent.ACTION_MAIN, nextStarted());
        // Back starts exactly one activity.
        assertTrue(shadowOf(mApp).getNextStartedActivity() == null);

        setOnline(true);
        assertTrue(screen.isFinishing());
        // Pausing home stands for another screen coming in front.
        home.pause();

        // Another screen in front: nothing opens.
        setOnline(false);
        idle(6000);
        assertNull(nextStarted());
    }

    @Test
    public void networkChangeFetchesTheCategoriesAfresh() {
        setOnline(true);
        assertTrue(idleUntil(() -> WallpaperJSONManager.getCategories().size() == 3));
        // A second connect broadcast arrives while the list is already loaded.
        setOnline(true);
        idle(3000);
        // The list still holds exactly three names in this order, so the second fetch replaced it
        // rather than appending to it.
        assertEquals(Arrays.asList("Abstract", "Landscapes", "Space"), new ArrayList<>(WallpaperJSONManager.getCategories()));
    }
}
