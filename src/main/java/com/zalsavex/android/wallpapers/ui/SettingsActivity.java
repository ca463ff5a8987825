/*
 * Runs the settings dashboard: two category panels that cycle preview images, switches stored
 * through WallPreferenceManager, shortcuts into live wallpaper and screen saver settings, and a
 * grid of the user's own wallpapers. onCreate binds the views and wires the click handlers.
 * onStart registers a refresh broadcast and fills the grid. onResume loads the blurred background
 * and the panel lists from preferences, then starts two Handler runnables that repost themselves;
 * onStop undoes the registration and stops the runnables. Grid items open dialogs that set, edit,
 * share or delete files, and pickers come back through onActivityResult, which saves or imports
 * files, refreshes the grid and asks LiveWallpaperService to reload.
 */
package com.zalsavex.android.wallpapers.ui;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.AsyncZipImport;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.NetworkReceiver;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;
import com.zalsavex.android.wallpapers.adapters.MyWallsAdapter;
import com.zalsavex.android.wallpapers.provider.ImagesUrls;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.zalsavex.android.wallpapers.provider.SharedPrefKeys;
import com.zalsavex.android.wallpapers.ui.views.ExpandableHeightGridView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * the main settings activity
 */

public class SettingsActivity extends Activity{

    private static final String TAG = "SettingsActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int ADD_WALLPAPER = 1;
    private static final int EDIT_RESULT = 2;
    private static final int FILE_SELECT_CODE = 3;
    /**
     * Explicit component for the system Settings screen that lists screen savers. The saver row
     * launches it directly.
     */
    private static final ComponentName DREAM_SAVER_COMPONENT = new ComponentName("com.android.settings",
            "com.android.settings.Settings$DreamSettingsActivity");

    /**
     * Delays in milliseconds between preview swaps. The left panel uses its value as is. The right
     * panel adds a random 0 to 6199 ms, so right swaps come every 3500 to 9699 ms.
     */
    static final int UPDATE_INTERVAL_LEFT = 7000;
    static final int UPDATE_INTERVAL_RIGHT = 3500;

    /**
     * Side selectors passed to random and resetImage. They are also sent to CategoryActivity as
     * the "panel" extra so it knows which panel to fill.
     */
    static final int LEFT_SIDE = 0;
    static final int RIGHT_SIDE = 1;

    boolean mFirstAnimate = true;

    WallpaperManager mWallpaperManager;
    /**
     * File of the grid item last opened by handleFabDialog. The dialog's row clicks read this
     * field when they fire, after handleFabDialog has returned.
     */
    File mFile;

    /**
     * Main-thread handler created in onCreate. Both preview runnables repost themselves on it.
     */
    private Handler mHandler;
    /**
     * Index shown last on each side, which random avoids repeating. Both start at 0, so the first
     * pick on a side with more than one entry never returns index 0.
     */
    int mLastLeftPreview;
    int mLastRightPreview;

    /**
     * Panel names from preferences, refreshed in onResume. resetImage compares them with "My
     * Collection" to decide whether the entries are local file paths or image addresses.
     */
    String mLeftCategoryName;
    String mRightCategoryName;

    /**
     * Preview sources for each panel, refilled from the ";"-separated preference strings on every
     * onResume. The runnables index into these lists.
     */
    List<String> mLeftPreviewPanelImages = new ArrayList<>();
    List<String> mRightPreviewPanelImages = new ArrayList<>();

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binder, which writes these
     * fields directly.
     */
    @Bind(R.id.memory_cache_switch) Switch cacheSwitch;
    @Bind(R.id.splash_switch) Switch splash;
    @Bind(R.id.live_paper_settings) LinearLayout mLivePaperSettings;
    @Bind(R.id.screen_saver) LinearLayout saver;
    @Bind(R.id.right_panel_content) LinearLayout right;
    @Bind(R.id.left_panel_content) LinearLayout left;
    @Bind(R.id.dashboard_scrollview) ScrollView mScroll;
    @Bind(R.id.gridView1) ExpandableHeightGridView gridView;
    @Bind(R.id.settings_background) ImageView background;

    @Bind(R.id.live_paper_settings_image) ImageView mPaperSettings;
    @Bind(R.id.dream_settings_image) ImageView mDreamSettings;
    @Bind(R.id.right_panel_summary) TextView rightText;
    @Bind(R.id.left_panel_summary) TextView leftText;
    @Bind(R.id.left_panel_preview) ImageView mLeftPreview;
    @Bind(R.id.right_panel_preview) ImageView mRightPreview;

    @Override
    public void onBackPressed() {
        // Back always opens StartActivity and then closes this screen.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        final ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        bar.setDisplayHomeAsUpEnabled(true);


        mWallpaperManager = WallpaperManager.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Must come after setContentView. Every listener set below relies on these fields being
        // filled.
        ButterKnife.bind(this);

        /* force content to the top */
        mScroll.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly, so the scroll runs after the first layout
                // pass, when the content height is known.
                mScroll.fullScroll(View.FOCUS_UP);
            }
        });

        // getInstance with this context comes before redraw, the same pairing this class uses with
        // AdapterPreload. onResume later reads the blurred drawable from BackgroundPreload.
        BackgroundPreload.getInstance(this);
        BackgroundPreload.redraw(this);
        mHandler = new Handler();
        // Captured for the anonymous listeners, where this would refer to the listener itself.
        final Activity activity = this;


        saver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The system screen saver settings open only when a connection is reported;
                // otherwise a toast is shown.
                if (NetworkReceiver.hasInternetAvailable(activity)) {
                    Intent intent = new Intent();
                    intent.setComponent(DREAM_SAVER_COMPONENT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "error: network was lost", 200).show();
                }

            }
        });

        // The image beside the screen saver row opens this app's DreamSettingsActivity, without
        // the network check the row itself uses.
        mDreamSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DreamSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Both panels open CategoryActivity with their side in the "panel" extra, and only when a
        // connection is available.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (NetworkReceiver.hasInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    intent.putExtra("panel", RIGHT_SIDE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "error: network was lost", 200).show();
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (NetworkReceiver.hasInternetAvailable(activity)) {
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    intent.putExtra("panel", LEFT_SIDE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "error: network was lost", 200).show();
                }
            }
        });

        mLivePaperSettings.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                try{
                    // First asks the system to preview this app's own LiveWallpaperService. If no
                    // activity handles that, it falls back to the general live wallpaper chooser,
                    // and if that is missing too it shows a toast.
                    startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                            .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(activity, LiveWallpaperService.class)
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }catch(ActivityNotFoundException e){
                    try{
                        startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }catch(ActivityNotFoundException e2){
                        Toast.makeText(activity, "Error selecting live wallpaper services chooser", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The image beside the live wallpaper row opens this app's LiveWallpaperSettings screen,
        // while the row itself opens the system picker.
        mPaperSettings.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                Intent intent = new Intent(activity, LiveWallpaperSettings.class);
                startActivity(intent);
            }
        });

        // The switch shows the stored flag: 1 means on, and any other value means off.
        cacheSwitch.setChecked(WallPreferenceManager.getIntValue(SharedPrefKeys.USE_CACHE) == 1);
        cacheSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Besides saving the flag, this sets CACHE_CHANGED to 1 and resets AdapterPreload.
                // getInstance followed by reset is the pairing this class uses whenever preloaded
                // adapter content goes stale.
                WallPreferenceManager.saveInt(SharedPrefKeys.USE_CACHE, isChecked ? 1 : 0);
                WallPreferenceManager.saveInt(SharedPrefKeys.CACHE_CHANGED, 1);
                AdapterPreload.getInstance(activity);
                AdapterPreload.reset();
            }
        });

        // Uses the same 1/0 convention as the cache switch; only the flag is saved.
        splash.setChecked(WallPreferenceManager.getIntValue(SharedPrefKeys.SHOW_SPLASH) == 1);
        splash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                WallPreferenceManager.saveInt(SharedPrefKeys.SHOW_SPLASH, isChecked ? 1 : 0);
            }
        });
        gridView.setExpanded(false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();

        // Undoes the registration made in onStart and stops both preview cycles, so nothing swaps
        // images or reloads the grid while the screen is stopped. onStart and onResume start them
        // again.
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(mLeftImageRunnable);
        mHandler.removeCallbacks(mRightImageRunnable);
    }

    @Override
    public void onResume() {
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        super.onResume();

        // retrieve background drawable
        Drawable d;
        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);

        // If the current wallpaper is this app's live service, that service's own blurred copy is
        // used. For any other live wallpaper, or for a static one, the blur kept by
        // BackgroundPreload is used.
        if(mWallpaperManager.getWallpaperInfo() != null){
            if(mWallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")){
                d = LiveWallpaperService.getBlurBackground();
            } else {
                d = BackgroundPreload.getBlurDrawable();
            }
        } else {
            d = BackgroundPreload.getBlurDrawable();
        }

        // A null drawable leaves the previous background in place.
        if (background != null && d != null) {
            background.setImageDrawable(d);
         }

        mLeftCategoryName = WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_NAME);
        mRightCategoryName = WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_NAME);

        rightText.setText(mRightCategoryName);
        leftText.setText(mLeftCategoryName);

        // Each content string holds the panel's sources joined by ";". For example, "a;b;c" gives
        // three entries.
        final String categoryImagesLeft = WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_CONTENT);
        final String categoryImagesRight = WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_CONTENT);

        // Cleared before filling, so lists from an earlier resume do not pile up.
        mLeftPreviewPanelImages.clear();
        mLeftPreviewPanelImages.addAll(Arrays.asList(categoryImagesLeft.split(";")));
        // Running it directly shows a preview at once and schedules the following ones. A resume
        // without a stop still has the last ones posted, so they are removed first.
        mHandler.removeCallbacks(mLeftImageRunnable);
        mLeftImageRunnable.run();

        mRightPreviewPanelImages.clear();
        mRightPreviewPanelImages.addAll(Arrays.asList(categoryImagesRight.split(";")));
        mHandler.removeCallbacks(mRightImageRunnable);
        mRightImageRunnable.run();
    }

    /**
     * Picks a new left image, starts its swap, and reposts itself every 7000 ms on mHandler.
     * Removing it from mHandler is the only thing that ends the cycle.
     */
    private final Runnable mLeftImageRunnable = new Runnable (){
        @Override
        public void run(){
            String newPreview = mLeftPreviewPanelImages.get(random(LEFT_SIDE));
            resetImage(newPreview, LEFT_SIDE);
            mHandler.postDelayed(mLeftImageRunnable, UPDATE_INTERVAL_LEFT);
            mFirstAnimate = false;
        }
    };

    private final Runnable mRightImageRunnable = new Runnable (){
        @Override
        public void run(){
            String newPreview = mRightPreviewPanelImages.get(random(RIGHT_SIDE));
            resetImage(newPreview, RIGHT_SIDE);
            // The delay is drawn afresh on each run, so the right panel drifts against the fixed
            // left rhythm instead of swapping in step with it.
            mHandler.postDelayed(mRightImageRunnable, UPDATE_INTERVAL_RIGHT + randomTimeIntervalModifier());
        }
    };

    /**
     * Returns 0 to 6199 inclusive, because nextInt's upper bound is exclusive.
     */
    int randomTimeIntervalModifier(){
        return ThreadLocalRandom.current().nextInt(0, 6200);
    }

    // picks a preview index that differs from the last one shown on that side
    int random(int side){
        boolean left = side == LEFT_SIDE;
        int count = left ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size();
        // Draws an index from 0 to size minus 1. Example: with four entries and last index 2, a
        // draw of 2 loops again until 0, 1 or 3 comes up. With one entry the loop is skipped and 0
        // is returned every time.
        int number = ThreadLocalRandom.current().nextInt(0, left ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size());
        while(count > 1 && (left ? mLastLeftPreview : mLastRightPreview) == number) {
            number = ThreadLocalRandom.current().nextInt(0, left ? mLeftPreviewPanelImages.size() : mRightPreviewPanelImages.size());
        }
        // The pick is stored for its side, so the next call on that side avoids it.
        if(left){
            mLastLeftPreview = number;
        } else {
            mLastRightPreview = number;
        }
        return number;

    }

    /**
     * Fades the side's preview out over 650 ms, then loads the image into it with Picasso, cropped
     * to fill the view. Only if loading succeeds does it fade back in over 650 ms after a 50 ms
     * delay; on error no fade-in runs.
     */
    public void resetImage(final String image, int side) {
        boolean left = side == LEFT_SIDE;

        final ImageView mPreview = left ? mLeftPreview : mRightPreview;
        // The category name is read when the swap starts, so the path-or-address choice follows
        // the name current at that moment.
        final String categoryName = left ? mLeftCategoryName : mRightCategoryName;
        final Activity activity = this;
        mPreview.animate().alpha(0f).setDuration(650).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(final Animator animation) {

            }

            @Override public void onAnimationEnd(final Animator animation) {
                // The listener detaches itself from the animator once it has fired.
                animation.removeListener(this);

                // "My Collection" entries are local file paths and are loaded as file URIs. Every
                // other entry is passed to Picasso as it is.
                if (categoryName.equals("My Collection")) {
                    Picasso.with(activity).load(Uri.fromFile(new File(image))).placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(mPreview,new Callback() {
                        @Override
                        public void onSuccess() {
                            // setListener(null) clears the fade-out listener still held by the
                            // view's animator, so the end of this fade-in does not start another
                            // load.
                            mPreview.animate().alpha(1f).setDuration(650).setStartDelay(50).setListener(null).start();
                        }

                        @Override
                        public void onError() {}
                    });
                } else {
                    Picasso.with(activity).load(image).placeholder(R.drawable.placeholder_bg).fit().centerCrop().into(mPreview,new Callback() {
                        @Override
                        public void onSuccess() {
                            mPreview.animate().alpha(1f).setDuration(650).setStartDelay(50).setListener(null).start();
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }

            @Override public void onAnimationCancel(final Animator animation) {

            }

            @Override public void onAnimationRepeat(final Animator animation) {

            }
        }).start();


    }


    @Override
    public void onStart(){
        super.onStart();

        // Registered here and unregistered in onStop, so the grid reacts to REFRESH_GRIDVIEW
        // broadcasts only between those two callbacks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_GRIDVIEW");
        registerReceiver(mReceiver, filter);

        // Without force, the adapter already held by MyWallsPreload is reused rather than
        // reloaded.
        refreshGridView(false);
    }

    /**
     * Any broadcast it receives forces a reload of the collection grid. REFRESH_GRIDVIEW is the
     * only action in its filter.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            refreshGridView(true);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        new MenuInflater(this).inflate(R.menu.dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()){
            // The import menu item opens the collection dialog. Every item, including this one,
            // also goes on to the default handling.
            case R.id.action_import:
                collectionsDialog(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With force, the collection is reloaded through MyWallsPreload before the adapter is fetched.
     * Either way the adapter is set on the grid, and both click listeners are rebuilt around that
     * same adapter.
     */
    public void refreshGridView(boolean force) {

        if(force) {
            MyWallsPreload.reload(this);
        }
        final MyWallsAdapter preload = MyWallsPreload.getWallsAdapter(this);
        gridView.setAdapter(preload);
        gridView.setOnItemClickListener(null);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.e(TAG, "short click " + position + " " + preload.getItemString(position));
                // The item carrying this marker string is the add tile. It opens an image picker
                // whose result comes back as ADD_WALLPAPER; any other item opens the action dialog
                // for its file.
                if(preload.getItemString(position).equals("ADD_SOME_MORE_CONTENT_PLEAsE")){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture:"), ADD_WALLPAPER);
                } else {
                    handleFabDialog(position);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> av, final View v, final int position, final long id) {
                // The add tile cannot be deleted. Returning true consumes the long press in both
                // cases, so no short click follows it.
                if(!preload.getItemString(position).equals("ADD_SOME_MORE_CONTENT_PLEAsE")){
                    confirmDelete(position);
                }
                return true;
            }
        });
    }

    /**
     * Asks before deleting the collection file at position. setCancelable(false) means only the
     * buttons close the dialog, not back or an outside touch.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        confirmationDialog.setIcon(R.drawable.drop_notify)
                .setTitle(getResources().getString(R.string.confirm_delete_title))
                .setMessage(getResources().getString(R.string.confirm_delete_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File mDir = new File(Utils.MY_WALLS_DIR);
                        if (!mDir.exists()) {
                            mDir.mkdir();
                        }
                        // The file name is read from the adapter when Yes is pressed, not when the
                        // dialog opened.
                        File mFile = new File(Environment.getExternalStoragePublicDirectory("wallpapers"), "MY_WALLS/" + MyWallsPreload.getWallsAdapter(SettingsActivity.this).getItemString(position));
                        if(mFile.exists()){
                            mFile.delete();
                        }
                        // The grid is reloaded and the live wallpaper asked to refresh whether or
                        // not a file existed.
                        refreshGridView(true);
                        LiveWallpaperService.updateLiveWallpaperContent();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Resolves the file for position into mFile, then shows a list whose rows map by index to the
     * actions: 0 Set as, 1 Edit, 2 Share, 3 Remove, 4 Set wallpaper.
     */
    public void handleFabDialog(final int position) {
        File mDir = new File(Utils.MY_WALLS_DIR);
        if (!mDir.exists()) {
            mDir.mkdir();
        }
        // Stored in the field so the dialog's click handler, which runs later, acts on this file.
        mFile = new File(Environment.getExternalStoragePublicDirectory("wallpapers"), "MY_WALLS/" + MyWallsPreload.getWallsAdapter(this).getItemString(position));


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builderSingle.setTitle(getResources().getString(R.string.confirm_action));
        builderSingle.setIcon(R.drawable.drop_notify);
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {

            }
        });
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {

            }
        });
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_singlechoice_material);
        arrayAdapter.add("Set as");
        arrayAdapter.add("Edit");
        arrayAdapter.add("Share");
        arrayAdapter.add("Remove");
        arrayAdapter.add("Set wallpaper");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                // which is the row index in arrayAdapter. The order of the cases does not matter,
                // but each case number must match the position of its row added above.
                switch (which) {
                    case 0: actionSetAs(mFile); break;
                    case 1: actionEdit(mFile); break;
                    case 4: setWallpaper(mFile); break;
                    case 2: onShareItem(mFile); break;
                    case 3: confirmDelete(position); break;

                }
            }
        });
        builderSingle.show();
    }

    /**
     * share items
     */
    protected void onShareItem(File file) {
        // Shares the file's file URI through a chooser with a generic image type.
        Uri bmpUri = Uri.fromFile(file);
        if (bmpUri == null) {
            Log.e(TAG, "uri was null");
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }


    /**
     * let the user edit a wallpaper natively
     */
    protected void actionEdit(File file) {
        try {
            // Opens an editor on the file and asks it to write back to the same URI. The
            // EDIT_RESULT that returns resets AdapterPreload and reloads the grid.
            Intent editIntent = new Intent(Intent.ACTION_EDIT);
            editIntent.setDataAndType(Uri.fromFile(file), "image/*");
            editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            editIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(Intent.createChooser(editIntent, null), EDIT_RESULT);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No photo editing applications installed", 200).show();
        }
    }

    /**
     * allows the user to set as external file
     * if setting as internal wallpaper is needed
     * use setWallpaper instead
     */
    protected void actionSetAs(File mFile) {
        Uri bmpUri = Uri.fromFile(mFile);
        if (bmpUri == null) {
            Log.e(TAG, "uri was null");
            bmpUri = Uri.fromFile(mFile);
        }
        // ATTACH_DATA lets the user pick any app that accepts an image for its own use. The type
        // is also copied into a "mimeType" extra for receivers that read it there.
        Intent pictureIntent = new Intent(Intent.ACTION_ATTACH_DATA)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(bmpUri, "image/*");

        pictureIntent.putExtra("mimeType", pictureIntent.getType());
        startActivity(Intent.createChooser(pictureIntent, getString(R.string.set_as)));
    }

    /**
     * main routine for setting the chosen file as wallpaper
     */
    public void setWallpaper(File mFile) {
        // The bitmap is decoded on the calling thread; only the WallpaperManager.setBitmap call
        // runs in the AsyncTask.
        Uri bmpUri = Uri.fromFile(mFile);
        if (bmpUri == null) {
            Log.e(TAG, "uri was null");
        } else {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), bmpUri);

                AsyncTask<Bitmap, String, Bitmap> task = new AsyncTask<Bitmap, String, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Bitmap... params) {

                        try {
                            wallpaperManager.setBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The wallpaper stayed as it was, and so does the background.
                            return null;
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {

                        // A non-null result means setBitmap succeeded. The blurred background is
                        // then rebuilt from the new bitmap and faded in, and the bitmap is
                        // recycled afterwards even if that step throws.
                        if (bitmap != null) {
                            try {
                                Drawable d = BackgroundPreload.redraw(SettingsActivity.this, bitmap);
                                resetBackground(d);
                            } finally {
                                bitmap.recycle();
                            }
                        }

                    }
                };
                task.execute(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fades the current background out over 1200 ms, swaps in d when that ends, then fades in over
     * 500 ms; each fade after a 100 ms offset. fillAfter holds each final alpha.
     */
    public void resetBackground(final Drawable d) {

        // fadeIn is final, so the fade-out's end callback can start it. Counting the offsets, the
        // whole swap takes about 100 + 1200 + 100 + 500 = 1900 ms.
        final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setStartOffset(100);
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1200);
        fadeOut.setStartOffset(100);
        fadeOut.setFillAfter(true);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                background.setImageDrawable(d);
                background.setAnimation(fadeIn);
                background.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if(background != null) background.startAnimation(fadeOut);
    }

    /**
     * Handles results from the picker, the editor and the file chooser started here. A cancelled
     * result returns at once and skips the live wallpaper update at the end; every other path that
     * leaves the switch normally asks LiveWallpaperService to reload.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_CANCELED) return;

        switch (requestCode){

            case ADD_WALLPAPER:
                // The picked image is decoded fully into memory, and the stream is closed whatever
                // happens. The image is then saved as a PNG named file_import_ plus
                // Utils.getDate().
                if (null != data) {
                    Uri imageUri = data.getData();
                    InputStream imageStream = null;
                    Bitmap selectedImage = null;
                    try {
                        imageStream = getContentResolver()
                                .openInputStream(imageUri);
                        selectedImage = BitmapFactory
                                .decodeStream(imageStream);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A picture that could not be read or decoded adds nothing.
                    if (selectedImage == null) break;

                    File mFile = new File(Environment.getExternalStoragePublicDirectory("wallpapers"), "MY_WALLS/file_import_" + Utils.getDate() + ".png");

                    File mDir = new File(Utils.MY_WALLS_DIR);
                    if (!mDir.exists()) {
                        mDir.mkdir();
                    }

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(mFile);
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        selectedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The grid reloads inside finally, so it refreshes even when writing
                        // failed.
                        refreshGridView(true);
                    }
                } else {
                    // With no data, the method returns before the live wallpaper update and before
                    // the super call.
                    return;
                }
                break;
            case FILE_SELECT_CODE:

                // Resolves the chosen URI to a path and a display name. A zip extension hands the
                // file to AsyncZipImport, a path accepted by Utils.validate is copied into the
                // collection after confirmation, and anything else shows a toast.
                File filepath = new File(Utils.getPath(this, data.getData()));
                String filename = Utils.getFileName(this, data.getData());
                Log.e(TAG, Utils.getFileExtension(filepath));
                if (Utils.getFileExtension(filepath).equals("zip")) {
                    AsyncZipImport task = new AsyncZipImport(this, filepath.toString(), filename);
                    task.execute("");
                } else if(Utils.validate(filepath.toString())) {

                    final File file = filepath;
                    AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                    confirmationDialog.setIcon(R.drawable.drop_notify)
                            .setTitle(getResources().getString(R.string.confirm_add))
                            .setMessage(getResources().getString(R.string.confirm_add_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File myWalls = new File(Utils.MY_WALLS_DIR);
                                    // The copy keeps the chosen file's display name inside
                                    // MY_WALLS_DIR.
                                    Utils.copyTo(file.toString(), myWalls.getPath() + "/" + filename);
                                    refreshGridView(true);
                                    LiveWallpaperService.updateLiveWallpaperContent();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                } else {
                    Toast.makeText(this, "Unsupported file format " + data.getData().toString(), 200).show();
                }
                break;
            case EDIT_RESULT:
                // After an edit, the preloaded adapter is reset and the grid reloaded, so the
                // changed image is read again.
                AdapterPreload.getInstance(this);
                AdapterPreload.reset();
                refreshGridView(true);
                break;
        }
        LiveWallpaperService.updateLiveWallpaperContent();
        super.onActivityResult(requestCode, resultCode, data);
    }


        /**
         * Offers three collection actions. Before any of them runs, both BASE_DIRECTORY and
         * MY_WALLS_DIR are created with their parent folders if missing.
         */
        private void collectionsDialog(final Context context) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builderSingle.setTitle("Wallpaper collection");
        builderSingle.setIcon(R.drawable.drop_notify);


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.select_dialog_singlechoice_material);
        arrayAdapter.add("Import from storage");
        arrayAdapter.add("Export collection");
        arrayAdapter.add("Clear wallpapers");


        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                final File mCollectionDirectory = new File(Utils.MY_WALLS_DIR);
                final File mDirectory = new File(Utils.BASE_DIRECTORY);
                if(!mDirectory.exists())
                    mDirectory.mkdirs();
                if(!mCollectionDirectory.exists())
                    mCollectionDirectory.mkdirs();

                switch (which) {
                    case 0:
                        // Import lets the user pick any openable file. Its result arrives as
                        // FILE_SELECT_CODE, where it is sorted into a zip or a single image.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        try {
                            startActivityForResult(
                                    Intent.createChooser(intent, "Select a collection zip"),
                                    FILE_SELECT_CODE);
                        } catch (android.content.ActivityNotFoundException ex) {
                            // no file chooser available
                        }
                        break;
                    case 1:
                        // Export zips the entry names of the collection folder into
                        // wallpaper_collection_ plus the date, with a .zip extension, in the base
                        // directory. Only the names are passed, without their folder.
                        File zipfile = new File(mDirectory + "/wallpaper_collection_" + Utils.getDate() + ".zip");
                        File[] wallpapers = mCollectionDirectory.listFiles();
                        String[] fileArray = new String[wallpapers.length];
                        // An empty folder gives a zero-length array, which shows a toast instead
                        // of writing a zip.
                        if(fileArray.length > 0){
                            int fileIndex = 0;
                            for(File file : wallpapers){
                                fileArray[fileIndex] = file.getName();
                                fileIndex++;
                            }
                            Utils.zip(SettingsActivity.this, fileArray, zipfile.toString());
                        } else {
                            Toast.makeText(SettingsActivity.this, "No images in your collection", 200).show();
                        }
                        break;
                    case 2:
                        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                        confirmationDialog.setIcon(R.drawable.drop_notify)
                                .setTitle("Clear collection")
                                .setMessage("Your collection of wallpapers will be removed. Do you want to continue?")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Deletes each file in the collection folder, then reloads
                                        // the grid.
                                        File[] files = mCollectionDirectory.listFiles();
                                        for (File file : files){
                                            file.delete();
                                        }
                                        refreshGridView(true);
                                        // A panel that was showing My Collection would now list
                                        // deleted files. It is reset to its built-in list from
                                        // ImagesUrls and given the select_category name.
                                        if (WallPreferenceManager.getString(SharedPrefKeys.LEFT_PANEL_NAME).equals("My Collection")) {
                                            StringBuilder categoryBuilder = new StringBuilder();

                                            int index = 0;
                                            // Joins the built-in addresses with ";" and no
                                            // trailing separator. For example, [a, b, c] gives
                                            // "a;b;c", the format onResume splits.
                                            for (String s : ImagesUrls.imageUrls_left) {
                                                categoryBuilder.append(s);
                                                if (index != ImagesUrls.imageUrls_left.length - 1) {
                                                    categoryBuilder.append(";");
                                                }
                                                index++;
                                            }

                                            WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_CONTENT, categoryBuilder.toString());
                                            WallPreferenceManager.saveString(SharedPrefKeys.LEFT_PANEL_NAME, getResources().getString(R.string.select_category));
                                            LiveWallpaperService.updateLiveWallpaperContent();
                                            AdapterPreload.getInstance(context);
                                            AdapterPreload.reset();
                                        }
                                        // Same reset for the right panel, using imageUrls_right.
                                        if (WallPreferenceManager.getString(SharedPrefKeys.RIGHT_PANEL_NAME).equals("My Collection")) {
                                            StringBuilder categoryBuilder = new StringBuilder();

                                            int index = 0;
                                            for (String s : ImagesUrls.imageUrls_right) {
                                                categoryBuilder.append(s);
                                                if (index != ImagesUrls.imageUrls_right.length - 1) {
                                                    categoryBuilder.append(";");
                                                }
                                                index++;
                                            }

                                            WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_CONTENT, categoryBuilder.toString());
                                            WallPreferenceManager.saveString(SharedPrefKeys.RIGHT_PANEL_NAME, getResources().getString(R.string.select_category));
                                            LiveWallpaperService.updateLiveWallpaperContent();
                                            AdapterPreload.getInstance(context);
                                            AdapterPreload.reset();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();

                        break;

                }
            }
        });
        builderSingle.show();
    }
}
