/*
 * Shows two auto-scrolling image lists over a background image, taking the list adapters from
 * AdapterPreload. onCreateView binds the views and sets the adapters. onStart rebuilds the cache
 * once when a preference marks it changed, then sets the adapters again. onResume picks the
 * background and starts scrolling after a delay, and onStop cancels that delay and stops
 * scrolling. A tap opens DetailActivity with a URL read from stored ';'-separated panel lists. The
 * public setters forward settings to the layout, so they need onCreateView to have run first.
 */
package com.zalsavex.android.wallpapers.ui.fragments;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.provider.ExtraArgumentKeys;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.DetailActivity;
import com.zalsavex.library.lib.views.ListBuddiesLayout;

public class ListBuddiesFragment extends Fragment implements ListBuddiesLayout.OnBuddyItemClickListener {

    private static final String TAG = ListBuddiesFragment.class.getSimpleName();

    @Bind(R.id.listbuddies) ListBuddiesLayout mListBuddies;
    @Bind(R.id.wallpaper_background) ImageView mBackground;

    /**
     * This cache flag is passed to getNewAdapter when a size setter rebuilds an adapter. It is
     * read again in onCreate and after a cache change in onStart.
     */
    private boolean  mUseCache = true;
    /**
     * Holds the delayed scroll start of onResume, dropped in onStop.
     */
    private final Handler mHandler = new Handler();

    /**
     * The flag goes into the arguments bundle under the OPEN_ACTIVITES key, so it survives when
     * the fragment is re-created.
     */
    public static ListBuddiesFragment newInstance(boolean useOpenActivities) {
        ListBuddiesFragment fragment = new ListBuddiesFragment();

        Bundle args = new Bundle();
        args.putBoolean(ExtraArgumentKeys.OPEN_ACTIVITES.toString(), useOpenActivities);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned instance is discarded. The call comes before any static AdapterPreload
        // getter in this class.
        AdapterPreload.getInstance(getActivity());
        mUseCache = AdapterPreload.setUseCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing every callback cancels a pending startScroll posted by onResume, so scrolling
        // cannot restart after the fragment stops.
        mHandler.removeCallbacksAndMessages(null);
        // mListBuddies is null if the view was never created.
        if(mListBuddies != null)
            mListBuddies.stopScroll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Binding must happen before setAdapters, which dereferences mListBuddies.
        ButterKnife.bind(this, rootView);

        mListBuddies.setAdapters(AdapterPreload.getLeftAdapter(),
                AdapterPreload.getRightAdapter());
        mListBuddies.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A stored 1 marks a cache change. It is reset to 0 first so the rebuild runs once per
        // change. Then the cache flag is read again and spankCache is called.
        if(WallPreferenceManager.getIntValue(SharedPrefKeys.CACHE_CHANGED) == 1) {
            WallPreferenceManager.saveInt(SharedPrefKeys.CACHE_CHANGED, 0);
            mUseCache = AdapterPreload.setUseCache();
            AdapterPreload.spankCache();
        }

        // The adapters are set on every start, so a rebuilt cache is picked up even when
        // onCreateView did not run again.
        mListBuddies.setAdapters(AdapterPreload.getLeftAdapter(),
                AdapterPreload.getRightAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();

        BackgroundPreload.getInstance(ListBuddiesFragment.this.getActivity());

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());

        Drawable drawable;
        // getWallpaperInfo is null for a static wallpaper. Only a live wallpaper whose service
        // name matches this app's LiveWallpaperService takes its background from that service.
        // Every other case uses the preloaded background.
        if(wallpaperManager.getWallpaperInfo() != null) {
            if (wallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                drawable = LiveWallpaperService.getBackground();
            } else {
                drawable = BackgroundPreload.getBackgroundDrawable();
            }
        } else {
            drawable = BackgroundPreload.getBackgroundDrawable();
        }

        // A null drawable leaves the current image in place.
        if(mBackground != null && drawable != null)
        mBackground.setImageDrawable(drawable);

        // Scrolling resumes 700 ms after onResume. onStop drops this runnable if the fragment
        // stops sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Resume scrolling
                mListBuddies.startScroll();
            }
        }, 700);
    }

    @Override
    public void onBuddyItemClicked(AdapterView<?> parent, View view, int buddy, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("url", getImage(buddy, position));
        startActivity(intent);
    }

    /**
     * Splits the stored list for the tapped panel (buddy 0 is left, any other value is right) and
     * returns the entry at position. For example, "a;b;c" with position 1 gives "b".
     */
    private String getImage(int buddy, int position) {

        String list[];

        if (buddy == 0)
            list = WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT).split(";");
        else
            list = WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_CONTENT).split(";");

        return list[position];
    }

    /**
     * These setters forward straight to the layout and throw if mListBuddies has not been bound
     * yet.
     */
    public void setDreaming(boolean isDreaming) {
        mListBuddies.setDreaming(isDreaming);
    }

    public void setGap (int gap) {
        mListBuddies.setGap(gap);
    }

    public void setSpeed (int speed) {
        mListBuddies.setSpeed(speed);
    }

    public void setDividerHeight (int dividerHeight) {
        mListBuddies.setDividerHeight(dividerHeight);
    }

    public void setAutoScrollFaster (int step, int seconds) {
        mListBuddies.setAutoScrollFaster(step, seconds);
    }

    public void setScrollFaster (int sensitivity) {
        mListBuddies.setManualScrollFaster(sensitivity);
    }

    /**
     * Clears the cache, then builds a new left adapter with the size truncated to int (2.7f
     * becomes 2). The click listener is registered again because the adapter is replaced.
     */
    public void setLeftSize(float size) {
        AdapterPreload.spankCache();

        mListBuddies.setLeftAdapter(AdapterPreload.getNewAdapter(getActivity(), AdapterPreload.LEFT_ADAPTER, (int) size, mUseCache,
                        AdapterPreload.getLeftImages()));
        mListBuddies.setOnItemClickListener(this);
        mListBuddies.invalidate();
    }

    /**
     * This is the same rebuild for the right panel, but without clearing the cache first.
     */
    public void setRightSize(float size) {
        mListBuddies.setRightAdapter(AdapterPreload.getNewAdapter(getActivity(), AdapterPreload.RIGHT_ADAPTER, (int) size, mUseCache,
                        AdapterPreload.getRightImages()));
        mListBuddies.setOnItemClickListener(this);
        mListBuddies.invalidate();
    }
}
