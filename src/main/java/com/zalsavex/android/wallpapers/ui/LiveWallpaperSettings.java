/*
 * Settings screen for the app's live wallpaper: it shows the stored category, cycles a preview
 * card through that category's images, and turns the live wallpaper on or off. onResume reads the
 * stored image list and category name, picks a blurred background by whether this app's service is
 * the active wallpaper, wires the switch, and starts the preview loop. The loop is a Runnable on
 * mHandler: it asks random() for an index that differs from the last one, lets resetImage fade the
 * card out and reload it through Picasso, then reposts itself. onStop removes it. Turning the
 * switch off clears the system wallpaper and cross-fades the background through resetBackground.
 */
package com.zalsavex.android.wallpapers.ui;

import android.animation.Animator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.views.CustomSwitch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class LiveWallpaperSettings extends Activity {

    private static final String TAG = LiveWallpaperSettings.class.getCanonicalName();
    private static final Boolean DEBUG_LOCAL = false;

    /**
     * In milliseconds, as passed to postDelayed, so 6000 shows a new preview every 6 s.
     */
    private static final int UPDATE_INTERVAL = 6000; // Update interval for wallpaper images

    /**
     * These views are filled by ButterKnife.bind in onCreate through the generated binder, which
     * assigns the fields directly, so they must not be private.
     */
    @Bind(R.id.live_wallpaper_settings_background) ImageView mBackground;
    @Bind(R.id.image) ImageView mCardPreview;
    @Bind(R.id.title) TextView mCardCategoryText;
    @Bind(R.id.change_content) LinearLayout mChangeContent;
    @Bind(R.id.live_paper_switch) CustomSwitch live;

    /**
     * Image locations for the preview, refilled from preferences on every onResume; the runnable
     * indexes into this list, so it must be filled before the runnable first runs.
     */
    List<String> mPreviewPanelImages = new ArrayList<>();
    /**
     * Index of the image shown last; random() reads it to avoid a repeat and stores each new pick.
     */
    int mLastPreview;
    /**
     * Read in onResume; resetImage compares it with "My Collection" to choose loading from a file
     * over loading the string as given.
     */
    String mCategoryName;

    /**
     * Set in onResume and used later by the switch listener to clear the wallpaper.
     */
    WallpaperManager mWallpaperManager;

    /**
     * Created in onCreate, before onResume first runs the preview runnable that posts to it.
     */
    private Handler mHandler;

    /**
     * Timed transition specific to wallpaper cycle images.
     */
    private final Runnable mImageRunnable = new Runnable() {
        @Override
        public void run() {
            // With two or more images, random() never returns the index shown just before.
            String newPreview = mPreviewPanelImages.get(random());
            resetImage(newPreview);

            // The runnable reposts itself. onStop removes it, and each onResume removes it and runs
            // it again to restart the loop.
            mHandler.postDelayed(mImageRunnable, UPDATE_INTERVAL);
        }
    };

    /**
     * Finishes, then replaces the default exit transition with fast fades;
     * overridePendingTransition only takes effect right after finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_wallpaper_settings);
        ButterKnife.bind(this);

        mHandler = new Handler();

        AdapterPreload.getInstance(this); // Preload Adapters for CustomizeActivity
        BackgroundPreload.getInstance(this); // Preload main Activity Background blur
        BackgroundPreload.redraw(this);

        final Activity settings = this; // Referenced from the click listeners below

        /* Change live wallpaper content */
        mChangeContent.setOnClickListener(new View.OnClickListener() { // Move to shared method
            @Override
            public void onClick(View v) {
                // Opens CategoryActivity with panel 2 and customize fragment 4 only when a
                // connection is present; otherwise it shows a short toast and stays on this
                // screen.
                if (NetworkReceiver.hasInternetAvailable(settings)) {
                    Intent intent = new Intent(settings, CategoryActivity.class);
                    intent.putExtra("panel", 2);
                    intent.putExtra("customize_fragment", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(settings, "error: network was lost", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* Change live wallpaper content */
        mCardPreview.setOnClickListener(new View.OnClickListener() { // Move to shared method
            @Override
            public void onClick(View v) {
                // Same behaviour as the change-content row, so the card is a second entry point; a
                // change to one listener should be mirrored in the other.
                if (NetworkReceiver.hasInternetAvailable(settings)) {
                    Intent intent = new Intent(settings, CategoryActivity.class);
                    intent.putExtra("panel", 2);
                    intent.putExtra("customize_fragment", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(settings, "error: network was lost", Toast.LENGTH_SHORT).show();
                }
            }

        });


    }

    /**
     * Rebuilds all shown state from preferences each time the screen comes back, so a category
     * picked in CategoryActivity appears on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        // pull SharedPreference objects for panel images
        String content = WallPreferenceManager.getString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT);

        // Pull corresponding category name
        mCategoryName = WallPreferenceManager.getString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT_NAME);

        // Add images to list
        mPreviewPanelImages.clear();
        // The stored content is one string of image locations split on ';', so "a.jpg;b.jpg;c.jpg"
        // becomes three entries; clearing first keeps repeated resumes from stacking duplicates.
        mPreviewPanelImages.addAll(Arrays.asList(content.split(";")));

        // Title indicating category
        mCardCategoryText.setText("Current selection: " + mCategoryName);

        mWallpaperManager = WallpaperManager.getInstance(this);
        Drawable storedBackground;
        boolean isLive;

        // A null wallpaper info means no live wallpaper is set. The blur comes from the service,
        // and the switch starts checked, only when the active live wallpaper is this app's
        // service.
        if(mWallpaperManager.getWallpaperInfo() != null) {
            if (mWallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                storedBackground = LiveWallpaperService.getBlurBackground();
                isLive = true;
            } else {
                storedBackground = BackgroundPreload.getBlurDrawable();
                isLive = false;
            }
        } else {
            storedBackground = BackgroundPreload.getBlurDrawable();
            isLive = false;
        }

        // If either the view or the drawable is missing, the layout's own background stays.
        if (mBackground != null && storedBackground != null) {
            mBackground.setImageDrawable(storedBackground);
        }

        /* Setup live wallpaper toggle switch*/
        live.setOnCheckedChangeListener(null);
        // The listener was detached just above so that setting the initial state does not fire it
        // and open the picker or clear the wallpaper.
        live.setChecked(isLive);
        live.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // First asks the system to preview this app's service directly. If no activity
                    // handles that, it falls back to the general live wallpaper chooser, and if
                    // that fails too, only a toast is shown.
                    try {
                        startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(LiveWallpaperSettings.this, LiveWallpaperService.class))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException outer) {
                        try {
                            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException inner) {
                            Toast.makeText(LiveWallpaperSettings.this,
                                    "Error selecting live wallpaper services chooser",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs as soon as the launch attempt returns, before the user has chosen
                    // anything in the picker.
                    LiveWallpaperService.updateLiveWallpaperContent(); // Load new images
                } else {
                    try {
                        // clear() restores the system default wallpaper and may throw IOException;
                        // that is only printed, and the background then stays as it was.
                        mWallpaperManager.clear();
                        // Reset main background to default wallpaper
                        Drawable d = BackgroundPreload.redraw(
                                LiveWallpaperSettings.this, mWallpaperManager.getFastDrawable());
                        // The drawable returned by BackgroundPreload.redraw, built from the
                        // default wallpaper, is cross-faded in.
                        resetBackground(d);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A pending post is removed before the runnable is run directly, so a resume without a
        // stop in between does not leave two loops that each repost.
        mHandler.removeCallbacks(mImageRunnable);
        mImageRunnable.run(); // Start LiveWallpaper preview
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the preview loop while the screen is hidden; onResume starts it again.
        mHandler.removeCallbacks(mImageRunnable);
    }

    /**
     * Periodic picker of panel image
     *
     * @return random image from panel
     */
    int random() {
        // A single image can never differ from the last one
        if (mPreviewPanelImages.size() < 2) {
            // With zero or one image, index 0 is returned and stored, so a later, longer list
            // starts comparing from 0.
            mLastPreview = 0;
            return 0;
        }
        // Draws again until the pick differs from the last one. With n images each draw repeats
        // with chance 1/n, so n = 2 takes two draws on average.
        int i = ThreadLocalRandom.current().nextInt(0, mPreviewPanelImages.size());
        while (mLastPreview == i) {
            i = ThreadLocalRandom.current().nextInt(0, mPreviewPanelImages.size());
        }
        mLastPreview = i;
        return i;
    }

    /**
     * Fades out the preview card and loads the given image into it,
     * from local storage for "My Collection".
     */
    public void resetImage(final String image) {
        // Fades the card to transparent over 650 ms and swaps the image only when the fade ends,
        // so the old picture is never replaced while visible.
        mCardPreview.animate().alpha(0).setDuration(650)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Detaches this listener from the finished animator so it does not run
                        // again for it.
                        animation.removeListener(this);
                        // "My Collection" entries are local file paths and are wrapped as file
                        // URIs; other categories' strings go to Picasso as they are.
                        if (mCategoryName.equals("My Collection")) {
                            Picasso.with(LiveWallpaperSettings.this).
                                    load(Uri.fromFile(new File(image)))
                                    .placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(
                                    mCardPreview, new Callback() { // Load me from local storage
                                        @Override
                                        public void onSuccess() {
                                            // The card fades back in only after a successful load,
                                            // and onError does nothing, so after a failed load the
                                            // card stays transparent until a later cycle loads an
                                            // image. setListener(null) removes the fade-out
                                            // listener, which the view's animator would otherwise
                                            // keep, so the end of the fade-in does not start
                                            // another load.
                                            mCardPreview.animate().alpha(1f).setDuration(650)
                                                    .setStartDelay(50)
                                                    .setListener(null)
                                                    .start();
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                        } else {
                            // Same load-then-fade-in sequence as the local branch, with the string
                            // passed to Picasso unchanged.
                            Picasso.with(LiveWallpaperSettings.this).load(image).placeholder(R.drawable.placeholder_bg).fit()
                                    .centerCrop().into(mCardPreview, new Callback() {
                                @Override
                                public void onSuccess() {
                                    mCardPreview.animate().alpha(1f).setDuration(650)
                                            .setStartDelay(50)
                                            .setListener(null)
                                            .start();
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();

    }

    /**
     * Cross-fades the background: it fades out over 1200 ms, sets the new drawable when that ends,
     * then fades in over 500 ms. Each animation waits 100 ms before it starts.
     */
    public void resetBackground(final Drawable drawable) {
        final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        fadeIn.setStartOffset(100);
        // Keeps the view at full opacity after the fade-in instead of snapping back to its
        // pre-animation state.
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0f);
        fadeOut.setDuration(1200);
        fadeOut.setStartOffset(100);
        // Holds the view transparent after the fade-out, so the old image does not reappear before
        // the swap.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBackground.setImageDrawable(drawable);
                mBackground.setAnimation(fadeIn);
                mBackground.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Without a background view nothing animates, and the new drawable is never applied.
        if (mBackground != null) mBackground.startAnimation(fadeOut);

    }
}
