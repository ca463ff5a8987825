/*
 * Runs a settings screen with two preview panels, each showing images from a category chosen
 * elsewhere, plus a dim switch and a dim slider stored in shared preferences. onCreate binds the
 * views, wires the panel clicks, and restores the slider. onResume reloads the category names and
 * image lists from preferences, sets the blurred background, and starts a Handler-driven loop for
 * each panel. Each loop picks an index with random(), fades the panel out and in through
 * resetImage, and reposts itself. onStop removes both posts, so the loops run only between a
 * resume and the next stop.
 */
package com.zalsavex.android.wallpapers.ui;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.views.CustomSwitch;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class DreamSettingsActivity extends Activity {

    /**
     * Side selectors that random() and resetImage() use to choose the left or right list, last
     * index, view, and category name.
     */
    static final int LEFT_SIDE = 0;
    static final int RIGHT_SIDE = 1;
    /**
     * Delays in milliseconds. The left panel always waits 7000; the right waits 3500 plus a random
     * extra of up to 6199, so the two panels drift out of step.
     */
    static final int UPDATE_INTERVAL_LEFT = 7000;
    static final int UPDATE_INTERVAL_RIGHT = 3500;
    private static final String TAG = DreamSettingsActivity.class.getCanonicalName();

    @Bind(R.id.left_panel_preview)
    ImageView mLeftPreview;
    @Bind(R.id.right_panel_preview)
    ImageView mRightPreview;

    @Bind(R.id.seekBarDim)
    SeekBar mSeekBarDim;
    @Bind(R.id.dim_switch)
    CustomSwitch mDimSwitch;

    @Bind(R.id.seekBarDimValue)
    TextView seekBarDimValue;
    @Bind(R.id.dream_settings_background)
    ImageView background;

    @Bind(R.id.right_panel_content)
    LinearLayout right;
    @Bind(R.id.left_panel_content)
    LinearLayout left;
    @Bind(R.id.right_panel_summary)
    TextView rightText;
    @Bind(R.id.left_panel_summary)
    TextView leftText;

    /**
     * Last slider value after snapping to a multiple of 5, kept in step with the
     * DIM_SEEKBAR_PROGRESS preference.
     */
    int mDimSeekBarProgress;
    WallpaperManager mWallpaperManager;
    String mLeftCategoryName, mRightCategoryName;
    /**
     * Index last shown on each side. Both start at 0, so when a list holds more than one image,
     * the first pick on that side is never index 0.
     */
    int mLastLeftPreview, mLastRightPreview;
    boolean mFirstAnimate = true;
    /**
     * Image entries for each panel, split from a semicolon-joined preference string in onResume.
     * They hold file paths when the category is "My Collection" and load strings otherwise.
     */
    List<String> mLeftPreviewPanelImages = new ArrayList<>();
    List<String> mRightPreviewPanelImages = new ArrayList<>();
    /**
     * Runs both image loops on the main thread, so their list and view access never overlaps with
     * UI callbacks.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ActionBar bar = getActionBar();

        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        bar.setDisplayHomeAsUpEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dream_settings_activity);
        ButterKnife.bind(this);

        mHandler = new Handler();
        mWallpaperManager = WallpaperManager.getInstance(this);

        BackgroundPreload.getInstance(this);
        BackgroundPreload.redraw(this);

        final Activity activity = this;

        // Each panel opens CategoryActivity only while a network connection is reported, passing a
        // "panel" extra of 4 for the right panel and 3 for the left; otherwise a toast is shown.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkReceiver.hasInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    intent.putExtra("panel", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else
                    Toast.makeText(activity, "error: network was lost", 200).show();
            }
        });

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkReceiver.hasInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    intent.putExtra("panel", 3);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else
                    Toast.makeText(activity, "error: network was lost", 200).show();
            }
        });

        // Restores the saved dim value into both the label and the slider before the listener is
        // attached, so this restore does not save the value again.
        mDimSeekBarProgress = WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_PROGRESS);
        seekBarDimValue.setText(Integer.toString(mDimSeekBarProgress));
        mSeekBarDim.setProgress(mDimSeekBarProgress);
        mSeekBarDim.setOnSeekBarChangeListener(mSeekBarListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both image loops. Without this, posted runnables would keep fading hidden views
        // and loading images after the screen is no longer visible.
        mHandler.removeCallbacks(mLeftImageRunnable);
        mHandler.removeCallbacks(mRightImageRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
        Drawable back;

        // The live wallpaper service supplies its own blurred background only when it is the
        // active wallpaper; for a static wallpaper or any other live wallpaper, the preloaded blur
        // is used.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            if (mWallpaperManager.getWallpaperInfo().getServiceName()
                    .equals(LiveWallpaperService.class.getCanonicalName()))
                back = LiveWallpaperService.getBlurBackground();
            else
                back = BackgroundPreload.getBlurDrawable();
        } else
            back = BackgroundPreload.getBlurDrawable();

        // A null drawable leaves the current background untouched instead of clearing it.
        if(background != null && back != null)
        background.setImageDrawable(back);

        // The switch is on only when the stored value is exactly 1, and the listener below writes
        // back 1 or 0.
        mDimSwitch.setChecked(WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_SWITCH) == 1);

        mDimSwitch.setOnCheckedChangeListener(null);
        mDimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WallPreferenceManager.saveInt(SharedPrefKeys.DIM_SEEKBAR_SWITCH, isChecked ? 1 : 0);
            }
        });

        // Names and image lists are read again on every resume, so category changes made in
        // CategoryActivity appear when the user returns.
        mLeftCategoryName = WallPreferenceManager.getString(SharedPrefKeys.DREAM_LEFT_PANEL_NAME);
        mRightCategoryName = WallPreferenceManager.getString(SharedPrefKeys.DREAM_RIGHT_PANEL_NAME);
        rightText.setText(mRightCategoryName);
        leftText.setText(mLeftCategoryName);

        String leftPanelImages = WallPreferenceManager.getString(SharedPrefKeys.DREAM_LEFT_PANEL_CONTENT);
        String rightPanelImages = WallPreferenceManager.getString(SharedPrefKeys.DREAM_RIGHT_PANEL_CONTENT);

        mLeftPreviewPanelImages.clear();
        mLeftPreviewPanelImages.addAll(Arrays.asList(leftPanelImages.split(";")));

        // Calling run() directly shows an image at once and schedules the next change. Posts left
        // by a resume without a stop are removed first.
        mHandler.removeCallbacks(mLeftImageRunnable);
        mLeftImageRunnable.run();

        mRightPreviewPanelImages.clear();
        mRightPreviewPanelImages.addAll(Arrays.asList(rightPanelImages.split(";")));

        mHandler.removeCallbacks(mRightImageRunnable);
        mRightImageRunnable.run();
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The ID check limits the snapping below to the dim slider, even though only that
            // slider uses this listener.
            switch (seekBar.getId()) {
                case R.id.seekBarDim:
                    // Integer division truncates before rounding, so 37 becomes 7 * 5 = 35 and 39
                    // also becomes 35. Calling setProgress here calls this method again with 35,
                    // which snaps to 35, so the value settles after one extra pass.
                    int newDimProgress = Math.round(progress / 5) * 5;
                    mSeekBarDim.setProgress(newDimProgress);
                    Log.e(TAG, "progress = " + newDimProgress);
                    mDimSeekBarProgress = newDimProgress;
                    seekBarDimValue.setText(String.valueOf(newDimProgress));
                    // Each snapped change is saved at once, not only when the touch ends, so the
                    // stored value always matches the label.
                    WallPreferenceManager.saveInt(SharedPrefKeys.DIM_SEEKBAR_PROGRESS, mDimSeekBarProgress);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns a value in [0, 6200), which is added to the right panel's base delay.
     */
    int randomTimeIntervalModifier() {
        int modifier = 6200;
        return ThreadLocalRandom.current().nextInt(0, modifier);
    }

    /**
     * Returns a random index into the chosen side's list and records it as that side's last index.
     * For example, with three images and a last index of 2, a draw of 2 is repeated until it gives
     * 0 or 1. A list holding one element always yields 0, because the loop needs a size above 1.
     */
    int random(int side) {
        boolean isLeft = side == LEFT_SIDE;

        int number = ThreadLocalRandom.current().nextInt(0, isLeft
                ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size());

        // Re-pick only when another image is available to avoid showing the same one twice
        while ((isLeft ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size()) > 1
                && (isLeft ? mLastLeftPreview : mLastRightPreview) == number)
            number = ThreadLocalRandom.current().nextInt(0, isLeft
                    ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size());

        if(isLeft)
            mLastLeftPreview = number;
        else
            mLastRightPreview = number;

        return number;
    }

    private final Runnable mLeftImageRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run shows one image and then schedules itself once more. The loop therefore
            // lasts until onStop or onResume removes the pending post.
            final String image = mLeftPreviewPanelImages.get(random(LEFT_SIDE));
            resetImage(image, LEFT_SIDE);
            mHandler.postDelayed(mLeftImageRunnable, UPDATE_INTERVAL_LEFT);
            mFirstAnimate = false;
        }
    };

    private final Runnable mRightImageRunnable = new Runnable() {

        @Override
        public void run() {
            final String image = mRightPreviewPanelImages.get(random(RIGHT_SIDE));
            resetImage(image, RIGHT_SIDE);
            // The random extra is drawn again for every post, so each right-panel delay falls
            // anywhere from 3500 to 9699 ms.
            mHandler.postDelayed(mRightImageRunnable, UPDATE_INTERVAL_RIGHT + randomTimeIntervalModifier());
        }
    };

    /**
     * Fades the side's preview to transparent over 650 ms, then loads the image into it, and fades
     * it back in only after a successful load. If the load fails, the view stays transparent until
     * the next scheduled change.
     */
    public void resetImage(final String image, final int side) {

        final boolean isLeft = side == LEFT_SIDE;

        final ImageView mPreview = isLeft ? mLeftPreview : mRightPreview;

        final Activity activity = this;
        mPreview.animate().alpha(0).setDuration(650)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps a listener until it is replaced. Removing
                        // this listener here, and passing setListener(null) on the fade-in, keeps
                        // the end of the fade-in from starting another load.
                        animation.removeListener(this);
                        // The category name is read when the fade ends, not when it starts, so a
                        // name reloaded by onResume during the fade decides whether the entry is
                        // treated as a local file.
                        boolean isMyCollection = "My Collection"
                                .equals(isLeft ? mLeftCategoryName : mRightCategoryName);

                        if (isMyCollection) {
                            // Entries in "My Collection" are local paths and are turned into file
                            // URIs. Entries for other categories go straight to Picasso as load
                            // strings.
                            Picasso
                                    .with(activity)
                                    .load(Uri.fromFile(new File(image)))
                                    .placeholder(R.drawable.placeholder_bg)
                                    .fit()
                                    .centerCrop()
                                    .into(mPreview, new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            // The 50 ms start delay gives the loaded bitmap a
                                            // moment to replace the placeholder before the view
                                            // becomes visible again.
                                            mPreview.animate().alpha(1).setDuration(650)
                                                    .setStartDelay(50).setListener(null).start();
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                        } else {
                            Picasso
                                    .with(activity)
                                    .load(image)
                                    .placeholder(R.drawable.placeholder_bg)
                                    .fit()
                                    .centerCrop()
                                    .into(mPreview, new Callback() {

                                        @Override
                                        public void onSuccess() {
                                            mPreview.animate().alpha(1).setDuration(650)
                                                    .setStartDelay(50).setListener(null).start();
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
                }).start();

    }
}
