/*
 * Runs as a screen saver that shows the app's two-column scrolling wallpaper layout full screen
 * and accepts touches. On attach it inflates the layout, binds the views, picks a background
 * drawable, gives the columns preloaded adapters and applies the stored scroll and dimming
 * settings; on detach it releases the adapter cache and the views. The customize-listener setters
 * only forward to the bound ListBuddiesLayout, so they work only between attach and detach, while
 * the views are bound. The two size setters do nothing.
 */
package com.zalsavex.android.wallpapers.provider;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.ui.fragments.CustomizeFragment;
import com.zalsavex.library.lib.views.ListBuddiesLayout;

public class DayDreamService extends DreamService implements CustomizeFragment.OnCustomizeListener {

    private static final String TAG = DayDreamService.class.getCanonicalName();
    /**
     * Static, so it keeps the decor view of the attached dream window until that detaches.
     */
    private static View rootView;
    /**
     * These three fields are set by the binder in onAttachedToWindow and set back to null in
     * onDetachedFromWindow.
     */
    @Bind(R.id.listbuddies)
    ListBuddiesLayout mListBuddies;
    @Bind(R.id.wallpaper_background)
    ImageView mBackground;
    @Bind(R.id.dim_scrim)
    ImageView mDimScrim;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(true);
        setFullscreen(true);
        // The layout must be set before the decor view is taken and bound, or the three ids would
        // not be found.
        setContentView(R.layout.fragment_main);
        rootView = getWindow().getDecorView().getRootView();
        ButterKnife.bind(this, rootView);

        BackgroundPreload.getInstance(this);
        BackgroundPreload.redraw(this);
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
        Drawable background;
        // WallpaperManager reports no wallpaper info when a static image rather than a live
        // wallpaper is set, so that case uses the preloaded drawable.
        if (mWallpaperManager.getWallpaperInfo() != null) {
            // The literal is the full class name of LiveWallpaperService, so the branch is taken
            // only when this app's live wallpaper is active; it then reuses the image that engine
            // last drew, which is null until it has drawn one.
            if (mWallpaperManager
                    .getWallpaperInfo()
                    .getServiceName()
                    .equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                background = LiveWallpaperService.getBackground();
            } else {
                background = BackgroundPreload.getBackgroundDrawable();
            }
        } else {
            background = BackgroundPreload.getBackgroundDrawable();
        }

        // A null drawable leaves the image view showing whatever the layout gives it.
        if (mBackground != null && background != null) {
            mBackground.setImageDrawable(background);
        }

        AdapterPreload.getInstance(this);
        mListBuddies.setAdapters(AdapterPreload.getLeftDreamAdapter(), AdapterPreload.getRightDreamAdapter());
        // An unset position reads as -1 and becomes option 1, so a fresh install scrolls with
        // option 1.
        int autoOption = WallPreferenceManager.getIntValue(SharedPrefKeys.AUTO_SCROLL_POSITION);
        if (autoOption == -1) autoOption = 1;
        // A stored speed of 0 becomes 2; any other stored value is passed through unchanged.
        int autoSpeed = WallPreferenceManager.getIntValue(SharedPrefKeys.SPEED_PROGRESS);
        if (autoSpeed == 0) autoSpeed = 2;
        setDreaming(true);
        setAutoScrollFaster(autoOption, autoSpeed);
        // The stored position is one above the option index, so a stored 1 selects option 0.
        setScrollFaster(WallPreferenceManager.getIntValue(SharedPrefKeys.MANUAL_SCROLL_POSITION) - 1);
        // Dimming applies only when the switch is stored as 1; the progress is a percent, so 40
        // becomes an alpha of 0.4.
        boolean scrimEnabled = (WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_SWITCH) == 1);
        float scrimLevel = WallPreferenceManager.getIntValue(SharedPrefKeys.DIM_SEEKBAR_PROGRESS) / 100f;
        if (scrimEnabled) mDimScrim.setAlpha(scrimLevel);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the adapter cache, the views and the kept decor view when the dream window
        // goes away.
        AdapterPreload.spankCache();
        ButterKnife.unbind(this);
        rootView = null;
    }

    /**
     * Every override below calls into mListBuddies and fails if it is called while the views are
     * unbound.
     */
    @Override
    public void setDreaming(boolean isDreaming) {
        mListBuddies.setDreaming(isDreaming);
    }

    @Override
    public void setGap(int gapValue) {
        mListBuddies.setGap(gapValue);
    }

    @Override
    public void setSpeed(int speedValue) {
        mListBuddies.setSpeed(speedValue);
    }

    @Override
    public void setDividerHeight(int dividerValue) {
        mListBuddies.setDividerHeight(dividerValue);
    }

    @Override
    public void setAutoScrollFaster(int autoScrollOption, int duration) {
        mListBuddies.setAutoScrollFaster(autoScrollOption, duration);
    }

    @Override
    public void setScrollFaster(int manualOption) {
        mListBuddies.setManualScrollFaster(manualOption);
    }

    /**
     * Column size changes are accepted but ignored here.
     */
    @Override
    public void setLeftSize(float sizeValue) {

    }

    @Override
    public void setRightSize(float sizeValue) {

    }

}
