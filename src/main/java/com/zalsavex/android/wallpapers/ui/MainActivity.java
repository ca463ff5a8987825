/*
 * Splash screen that either forwards straight to StartActivity or shows an animated intro,
 * depending on a stored show-splash flag. When the intro is shown, it sets a blurred background,
 * fades in the center layout and, if online, starts a shimmer once that fade ends. On first run a
 * next button then appears; on later runs it moves on to StartActivity by itself. Offline it shows
 * a no-connection message and does not move on. Delayed steps are posted on mHandler, which
 * onDestroy clears; onPause finishes the activity, so leaving the splash ends it.
 */
package com.zalsavex.android.wallpapers.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.Utils.WallpaperJSONManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.library.lib.views.ListBuddiesLayout;
import com.facebook.shimmer.ShimmerFrameLayout;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * In milliseconds; the first-run wait is three times this, 6600 ms, before the button appears.
     */
    private static final int SHIMMER_DURATION = 2200; // 2.2s

    /**
     * Bound in onCreate only on the splash path; when the splash is skipped they stay null.
     */
    @Bind(R.id.intro_background) ImageView background;
    @Bind(R.id.center_layout) RelativeLayout layout;
    @Bind(R.id.listbuddies) ListBuddiesLayout mListBuddies;
    @Bind(R.id.next) ImageButton button;

    /**
     * True only when the stored SHOW_SPLASH value is exactly 1.
     */
    private boolean mShowSplash;

    /**
     * Looked up by id rather than bound, and null when the splash is skipped, hence the null
     * checks in onPause and onBackPressed.
     */
    ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Holds the delayed move on, dropped in onDestroy so a splash the user left opens nothing.
     */
    private final Handler mHandler = new Handler();


    /**
     * Window options are set before super.onCreate and setContentView, because
     * requestWindowFeature must run before content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* Show as fullscreen - no notification or action bar */
        mShowSplash = WallPreferenceManager.getIntValue(SharedPrefKeys.SHOW_SPLASH) == 1;
        if (mShowSplash) {
            // Hide the Action bar.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Hide the status bar.
            final View decorView = getWindow().getDecorView();
            // Hides the status and navigation bars and lays content out as if they were absent;
            // immersive sticky lets a swipe show the bars only briefly.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setBackgroundColor(this.getResources().getColor(android.R.color.black));
            overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        } else {
            // Splash disabled: go straight to the home activity
            super.onCreate(savedInstanceState);

            // Launch home activity
            Intent i = new Intent(this, StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            // Close the now irrelevant activity.
            super.onResume();
            this.finish();
            // Zero animations make the hand-off to StartActivity instant.
            overridePendingTransition(0, 0);
            // Of the splash's work only the category download is needed, as nothing else starts it.
            WallpaperJSONManager.getInstance(this);
            // Returns before setContentView, so none of the bound views exist on this path.
            return;
        }

        /* Settings for splash - also for animation */
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_1);

        ButterKnife.bind(this);// Inject views


        BackgroundPreload.getInstance(this); // Preload main Activity Background blur
        BackgroundPreload.redraw(this);

        // Pick the blurred background
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
        Drawable storedBackground;

        // The same choice as on the settings screen: the service's blur when this app's service is
        // the active live wallpaper, otherwise the preloaded blur.
        if(mWallpaperManager.getWallpaperInfo() != null) {
            if (mWallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                storedBackground = LiveWallpaperService.getBlurBackground();
            } else {
                storedBackground = BackgroundPreload.getBlurDrawable();
            }
        } else {
            storedBackground = BackgroundPreload.getBlurDrawable();
        }

        if (background != null && storedBackground != null) {
            background.setImageDrawable(storedBackground);
        }

        // Checked once; the listeners below capture this value, so a connection gained while the
        // splash shows is not noticed.
        final boolean connection = NetworkReceiver.hasInternetAvailable(this);

        mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_text);

        // The shimmer stays invisible until the layout's fade-in ends, and is only shown then when
        // online.
        mShimmerViewContainer.setRepeatMode(ValueAnimator.REVERSE);
        mShimmerViewContainer.setDuration(SHIMMER_DURATION);
        mShimmerViewContainer.setBaseAlpha(0.0f);
        mShimmerViewContainer.setIntensity(0.35f);
        mShimmerViewContainer.setVisibility(View.INVISIBLE);

        final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        // Starts after 1000 ms and runs for 500 ms, so the shimmer begins about 1.5 s after the
        // layout starts fading in.
        fadeIn.setStartOffset(1000);
        fadeIn.setFillAfter(true);

        final Activity activity = this; // Referenced from the listeners below
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (connection) {
                    mShimmerViewContainer.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.startShimmerAnimation();

                    // FIRST_RUN stays 0 until the button is tapped, since only its click stores 1.
                    // A first run waits 6600 ms and swaps the shimmer for the button; later runs
                    // wait 3200 ms and open StartActivity on their own.
                    if (WallPreferenceManager.getIntValue(SharedPrefKeys.FIRST_RUN) == 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mShimmerViewContainer.animate().alpha(0f).setDuration(1000)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                mShimmerViewContainer.setVisibility(View.INVISIBLE);
                                                // Opacity is set to 0 before the button becomes
                                                // visible, so it fades in instead of flashing at
                                                // full opacity.
                                                button.setAlpha(0f);
                                                button.setVisibility(View.VISIBLE);
                                                button.animate().alpha(1f).setDuration(350)
                                                        .setStartDelay(200)
                                                        .setListener(null);
                                            }
                                        });
                            }
                        }, SHIMMER_DURATION * 3);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mShimmerViewContainer.animate().alpha(0f).setDuration(1000)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                mShimmerViewContainer.setVisibility(View.INVISIBLE);

                                                Intent i = new Intent(activity, StartActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                                // Finishing here, before the transition override,
                                                // gives the hand-off the same fast fades the button
                                                // uses.
                                                activity.finish();
                                                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                                            }
                                        });
                            }
                        }, 3200L);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting this fade drives the rest of the splash through its end listener.
        layout.startAnimation(fadeIn);

        if (connection) {
            // The button gets a click action only when online.
            button.setOnClickListener(new View.OnClickListener() { // May move to shared method
                @Override
                public void onClick(View v) { //StartActivity
                    // Storing 1 makes later launches skip the button and move on automatically.
                    WallPreferenceManager.saveInt(SharedPrefKeys.FIRST_RUN, 1);
                    Intent intent = new Intent(activity, StartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    activity.finish();
                    overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                }
            });

            // Starts the shared preloads only when online, so the next screens find their data
            // under way.
            AdapterPreload.getInstance(this); // Preload Adapters for CustomizeActivity
            MyWallsPreload.getInstance(this);
            WallpaperJSONManager.getInstance(this);

            // Uses the adapters AdapterPreload just built, so getInstance must run before this
            // line.
            mListBuddies.setAdapters(AdapterPreload.getLeftAdapter(), AdapterPreload.getRightAdapter());
        } else {
            // Shown at once here, because the fade-in listener only reveals it when online.
            mShimmerViewContainer.setVisibility(View.VISIBLE);

            ImageView cloudOff = (ImageView) findViewById(R.id.cloud_off);
            cloudOff.setVisibility(View.VISIBLE);

            TextView text = (TextView) findViewById(R.id.loading_text);
            text.setText(getResources().getString(R.string.no_connection));
            text.setTextColor(getResources().getColor(R.color.grey));
            text.setTypeface(text.getTypeface(), Typeface.ITALIC);

            // The container stays visible but still, so the grey italic text reads as a fixed
            // message.
            mShimmerViewContainer.stopShimmerAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing on pause ends the splash on any move away, including the automatic hand-off;
        // onDestroy then drops the pending posts.
        if (mShimmerViewContainer != null) mShimmerViewContainer.stopShimmerAnimation();
        this.finish(); // Close activity
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Stops the shimmer before finishing; the check covers the skip path, where the container
        // was never looked up.
        if (mShimmerViewContainer != null) mShimmerViewContainer.stopShimmerAnimation();
        this.finish();
        super.onBackPressed();
    }
}
