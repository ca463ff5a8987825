/*
 * Shows a black full-screen notice while the device has no Internet connection, then closes itself
 * once a connectivity check passes. onCreate picks a backdrop: the app's own live wallpaper
 * drawable when that service is the current wallpaper, otherwise the BackgroundPreload blur
 * drawable. It then fades in the centre layout and registers mConnectivityReceiver for
 * CONNECTIVITY_CHANGE broadcasts. onDestroy unregisters the receiver. Both the receiver and
 * onDestroy reach the activity through mActivity, which onCreate sets before registering. Back
 * sends the user to the home screen instead of finishing.
 */
package com.zalsavex.android.wallpapers.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;

/*
    NoConnectivityActivity is the activity that is shown to the user when they don't have an Internet
    connection. Extends Activity. Listens for the android.net.conn.CONNECTIVITY_CHANGE
    action. If the network detects the Internet, the activity is set to finish.
 */
public class NoConnectivityActivity extends Activity {

    private static final String TAG = NoConnectivityActivity.class.getCanonicalName();

    // Returns to the home screen when the back button is pressed
    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. NetworkReceiver is marked
        // inactive, and then a MAIN/HOME intent brings up the launcher over it.
        NetworkReceiver.setActive(false);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();
        // Set the background color of the activity to black.
        decorView.setBackgroundColor(getResources().getColor(android.R.color.black));

        // Replaces the window transition with the fast fade-in and fade-out pair. onPause does the
        // same.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_connectivity);


        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);

        final ImageView background = (ImageView) findViewById(R.id.connectivity_background);

        Drawable backgroundDrawable = null;

        // getWallpaperInfo is null for a static wallpaper, which uses the blur drawable. For a
        // live wallpaper, only this app's LiveWallpaperService supplies a drawable. Any other live
        // wallpaper only shows a toast and leaves the image empty.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            if (mWallpaperManager.getWallpaperInfo().getServiceName()
                    .equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                backgroundDrawable = LiveWallpaperService.getBackground();
                if (background != null && backgroundDrawable != null) {
                    background.setImageDrawable(backgroundDrawable);
                } else
                    backgroundDrawable = BackgroundPreload.getBlurDrawable();
            } else {
                Toast.makeText(this, "Previews from most live wallpapers are not available",
                        200).show();

            }

        } else {
            backgroundDrawable = BackgroundPreload.getBlurDrawable();
        }

        // This sets the image for the blur cases. In the live case it sets the same drawable a
        // second time.
        if (backgroundDrawable != null && background != null) {
            background.setImageDrawable(backgroundDrawable);
        }

        RelativeLayout content = (RelativeLayout) findViewById(R.id.center_layout);

        // The content fades from 0 to 1 opacity over 500 ms, starting after a 500 ms delay, so it
        // is fully shown at about 1000 ms. fillAfter keeps it opaque once the animation ends.
        AlphaAnimation aa = new AlphaAnimation(
                0f,
                1f);
        aa.setDuration(500);
        aa.setStartOffset(500);
        aa.setFillAfter(true);

        content.startAnimation(aa);

        // Must be set before the receiver is registered, since onReceive and onDestroy both
        // dereference it.
        mActivity = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mActivity.registerReceiver(mConnectivityReceiver, filter);
    }

    Activity mActivity;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkReceiver.setActive(false);
        // Pairs with the registerReceiver call in onCreate, using the same receiver instance.
        mActivity.unregisterReceiver(mConnectivityReceiver);
    }

    // Listens for the android.net.conn.CONNECTIVITY_CHANGE intent action. If an event is received
    // and the network has internet access, the activity will finish()
    BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every connectivity change is checked, including a loss of connection. The activity
            // finishes only when the check reports Internet access.
            if (NetworkReceiver.hasInternetAvailable(context)) {

                mActivity.finish();
            }

        }
    };


}
