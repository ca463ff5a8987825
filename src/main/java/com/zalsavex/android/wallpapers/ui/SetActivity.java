/*
 * Shows one image, given as the launching intent's data URI, full screen and lets the user set it,
 * import it into MY_WALLS or delete it from there. onCreate loads the image with Picasso behind a
 * progress dialog and fades it in. Tapping the image toggles a preview of the current wallpaper,
 * and the button opens a dialog with "Set as" and "Set wallpaper". The download menu item either
 * starts AsyncImportTask or, when the image is already in the collection, asks before deleting it.
 * Both paths reset AdapterPreload, reload MyWallsPreload and refresh LiveWallpaperService. onStop
 * finishes the activity, so it does not survive going off screen.
 */
package com.zalsavex.android.wallpapers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.ImageUtils;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SetActivity extends BaseActivity {
    private static final String TAG = "SetActivity";

    /**
     * Flipped on every image tap. True means the wallpaper preview container was last faded in.
     */
    boolean previewShowing = false;

    /**
     * These are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @Bind(R.id.image) ImageView mImageView;
    @Bind(R.id.thumbnail_preview) ImageView preview;
    @Bind(R.id.thumbnail_preview_container) RelativeLayout container;
    @Bind(R.id.detail_set) ImageButton mButton;


    /**
     * Precondition: the launching intent must carry data, because onCreate calls toString on it
     * without a null check.
     */
    Uri mData;


    @Override
    public void onBackPressed() {
        System.exit(0);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int rotation = ((WindowManager)getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getOrientation();

        // Maps the display rotation to the landscape flag: 90 and 270 are landscape, while 0 and
        // 180 are portrait. For example, ROTATION_270 sets landscape to true. Any other value
        // leaves the flag unchanged.
        switch(rotation){
            case Surface.ROTATION_0:
                landscape = false;
                break;
            case Surface.ROTATION_90:
                landscape = true;
                break;
            case Surface.ROTATION_180:
                landscape = false;
                break;
            case Surface.ROTATION_270:
                landscape = true;
                break;
        }

        // The current animator is ended first, so reloadImage(true) runs with the landscape flag
        // already updated.
        mCurrentAnimator.end();

        reloadImage(true);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_activity);

        // Must follow setContentView, since the binder looks the views up in the inflated layout.
        ButterKnife.bind(this);

        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(getResources().getColor(android.R.color.black));

        Intent intent = getIntent();
        mData = intent.getData();
        // reloadImage, after a delete, loads mImageUrl: here that is the intent's image.
        mImageUrl = mData.toString();
        // baseName keeps only the last path segment of the resolved name. mFile is the target that
        // AsyncImportTask writes to when it decodes the URI.
        mFilename = baseName(Utils.getFileName(this, mData));
        mFile = new File(Utils.MY_WALLS_DIR, mFilename);

        // The image starts hidden while Picasso loads it.
        mImageView.setVisibility(View.INVISIBLE);

        // Aliases of the bound image and button, so code using mBackground or mBaseButton acts on
        // the same views.
        mBackground = mImageView;
        mBaseButton = mButton;

        // c is captured so the anonymous callbacks below can show toasts, since inside them "this"
        // is the callback object.
        final Context c = this;

        // hide and appear toggle the preview container over 500 ms, and animation fades the image
        // in over 300 ms. fillAfter holds each final alpha, so the container stays transparent
        // after hide and opaque after appear.
        AlphaAnimation hide = new AlphaAnimation(1f, 0f);
        hide.setDuration(500);
        hide.setFillAfter(true);

        final AlphaAnimation appear = new AlphaAnimation(0f, 1f);
        appear.setDuration(500);
        appear.setFillAfter(true);

        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);

        // The dialog is indeterminate and cannot be cancelled, and its number and percent text are
        // cleared. It closes only in Picasso's onSuccess or onError.
        final ProgressDialog pd = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        pd.setTitle(R.string.import_title);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        pd.setMessage("Loading image content");
        pd.show();

        Picasso.with(this)
                .load(mData)
                .into(mImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        pd.cancel();
                        // As in loadImage: share and set-as hand on the picture shown.
                        saveLocalBitmap();

                        // The Handler is created on the main thread, so the 200 ms delayed fade-in
                        // runs there.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.startAnimation(animation);
                            }
                        }, 200);

                        // moveBackground starts right away, before the delayed fade-in.
                        moveBackground();
                    }

                    @Override
                    public void onError() {
                        // On failure the dialog closes and the image view stays hidden.
                        pd.cancel();
                        Toast.makeText(c, "Error loading image", 200).show();
                    }
                });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFabDialog(mData);
            }
        });

        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview source follows the same choice as the connectivity screen, except
                // that a static wallpaper uses getFastDrawable. For another app's live wallpaper
                // the preview image is left unchanged, but the container still toggles below.
                if (mWallpaperManager.getWallpaperInfo() != null) {
                    if (mWallpaperManager.getWallpaperInfo().getServiceName()
                            .equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                        Drawable backgroundDrawable = LiveWallpaperService.getBackground();
                        if (backgroundDrawable != null)
                            preview.setImageDrawable(backgroundDrawable);
                    } else {
                        Toast.makeText(c, "Previews from most live wallpapers are not available",
                                200).show();

                    }
                } else {
                    Drawable backgroundDrawable = mWallpaperManager.getFastDrawable();
                    if (backgroundDrawable != null)
                        preview.setImageDrawable(backgroundDrawable);
                }

                if (previewShowing) {
                    previewShowing = false;
                    container.setAnimation(hide);
                    container.startAnimation(hide);
                } else {
                    previewShowing = true;
                    container.setAnimation(appear);
                    container.startAnimation(appear);
                }
            }
        });

    }


    /**
     * Returns the last path segment, or null for null. For example, "a/b/photo.png" gives
     * "photo.png", and ".." becomes "__", so the name never points at the MY_WALLS directory or
     * its parent.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }

    /**
     * Every way out of the dialog replays the 300 ms fade on the button: cancel, dismiss, the
     * negative button or picking an item. Picking an item also dismisses the list dialog, so the
     * fade can start twice.
     */
    @Override
    public void handleFabDialog(Uri uri) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builderSingle.setTitle(getResources().getString(R.string.confirm_action));
        builderSingle.setIcon(R.drawable.drop_notify);

        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);

        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mButton.setAnimation(animation);
                mButton.startAnimation(animation);
            }
        });

        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mButton.setAnimation(animation);
                mButton.startAnimation(animation);
            }
        });

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mButton.setAnimation(animation);
                        mButton.startAnimation(animation);
                    }
                });

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                R.layout.select_dialog_singlechoice_material);

        // The order of these entries sets the indices in the switch below: 0 is "Set as" and 1 is
        // "Set wallpaper".
        arrayAdapter.add("Set as");
        arrayAdapter.add("Set wallpaper");


        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                actionSetAs();
                                break;
                            case 1:
                                cropAndSetWallpaper();
                                break;
                            default:
                                break;
                        }
                        mButton.setAnimation(animation);
                        mButton.startAnimation(animation);
                    }
                });
        builderSingle.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_to_drop, menu);

        final MenuItem item = menu.findItem(R.id.action_download);


            // The download icon reflects inCollection each time the menu is built.
            // invalidateOptionsMenu in onResume and after a delete rebuilds it.
            if (!inCollection()) {
                item.setIcon(getResources().getDrawable(R.drawable.content_save));
            } else {
                item.setIcon(getResources().getDrawable(R.drawable.content_saved));
            }

            return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:

                if (!inCollection()) {
                    // Assigning mPendingRunnable after execute is still in time. onPostExecute is
                    // posted to this same main thread, so it cannot run before this method
                    // returns.
                    AsyncImportTask task = new AsyncImportTask(this, mData);
                    task.execute("");
                    mPendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!inCollection()) {
                                item.setIcon(getResources().getDrawable(R.drawable.content_save));
                            } else {
                                item.setIcon(getResources().getDrawable(R.drawable.content_saved));
                            }
                        }
                    };
                } else {

                    final Activity activity = this;

                    // The delete path confirms first. The dialog cannot be cancelled, so only yes
                    // or no closes it.
                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setIcon(R.drawable.drop_notify)
                            .setTitle(getResources().getString(R.string.confirm_delete_title))
                            .setMessage(getResources().getString(R.string.confirm_delete_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File mDir =
                                            new File(
                                                    Environment.getExternalStoragePublicDirectory(
                                                            "wallpapers"),
                                                    "/MY_WALLS/");

                                    // The directory is created if absent. A file that does not
                                    // exist is simply skipped, and the caches are refreshed
                                    // anyway.
                                    if (!mDir.exists()) {
                                        mDir.mkdirs();
                                    }
                                    File f = new File(
                                            Environment.getExternalStoragePublicDirectory(
                                                    "wallpapers"),
                                            "/MY_WALLS/" + mFilename);
                                    if (f.exists())
                                        f.delete();

                                    // Each static reset or reload is preceded by getInstance with
                                    // the activity, the same order onPostExecute uses.
                                    AdapterPreload.getInstance(activity);
                                    AdapterPreload.reset();
                                    MyWallsPreload.getInstance(activity);
                                    MyWallsPreload.reloadAsync(activity);
                                    // Rebuilds the menu, so the download icon follows the
                                    // deletion.
                                    invalidateOptionsMenu();
                                    LiveWallpaperService.updateLiveWallpaperContent();
                                    reloadImage(true);
                                }
                            })
                            .setNegativeButton(android.R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .show();
                }

                break;
            case R.id.menu_item_share:
                onShareItem();
                break;
        }

        // Both handled items still fall through to the base class handler, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mAnimating records whether the animator is running. The animator is resumed only after
        // onStop paused it.
        if (mCurrentAnimator != null) {
            if (!mAnimating) {
                mAnimating = true;
                mCurrentAnimator.resume();
            }
        }
        
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCurrentAnimator != null) {
            mAnimating = false;
            mCurrentAnimator.pause();
        }

        // The activity finishes whenever it stops, so coming back to the image needs a new launch.
        finish();
    }

    /**
     *
     * Saves the image the user is viewing and displays a progress dialog while doing so
     */
    class AsyncImportTask extends AsyncTask<String, Integer, String>{

        private final Uri mUri;
        /**
         * The context is held weakly. onPreExecute and doInBackground still call get() without a
         * null check.
         */
        private final WeakReference<Context> cReference;
        private final Drawable drawable;
        ProgressDialog pd;

        public AsyncImportTask(Context context, Uri uri){
            mUri = uri;
            cReference = new WeakReference<>(context);
            // The current drawable is taken on the main thread at construction, so the background
            // work does not touch the view.
            drawable = mBackground.getDrawable();
        }

        @Override
        protected void onPreExecute(){
            pd = new ProgressDialog(cReference.get(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pd.setTitle(R.string.import_title);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setProgressNumberFormat(null);
            pd.setProgressPercentFormat(null);
            pd.setMessage(cReference.get().getResources().getString(R.string.importing));
            pd.show();
        }

        @Override
        protected String doInBackground(String... ignore){

            // A non-null URI is decoded through the content resolver and written as a PNG to
            // mFile. Otherwise, a non-empty mFilename makes the captured drawable be written under
            // Downloads/MY_WALLS. With neither, the activity is finished.
            if (mUri != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(cReference.get().getContentResolver(), mUri);

                } catch (IOException ioEx) {
                    finish();
                    // null: onPostExecute only closes the dialog, as nothing was saved.
                    return null;
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mFile.toString());
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    finish();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (mFilename != null && !TextUtils.isEmpty(mFilename)) {
                FileOutputStream out = null;
                try {
                    Bitmap bmp = ImageUtils.drawableToBitmap(drawable);
                    out = new FileOutputStream(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS) + "/MY_WALLS/" + mFilename);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                catch (IOException ex){
                    ex.printStackTrace();
                    finish();
                } finally {
                    try {
                        if (out != null){
                            out.close();
                        }
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                finish();
            }

            // Every path except a failed decode returns this non-null value, which lets
            // onPostExecute go on to refresh the caches.
            return "result";
        }

        @Override
        public void onProgressUpdate(Integer... unused) {

        }

        @Override
        protected void onPostExecute(String result){
            // pd is null only if onPreExecute did not run.
            if (pd != null) {
                pd.cancel();
            }
            if (result == null) return;

            AdapterPreload.getInstance(cReference.get());
            AdapterPreload.reset();
            MyWallsPreload.getInstance(cReference.get());
            MyWallsPreload.reloadAsync(cReference.get());
            LiveWallpaperService.updateLiveWallpaperContent();

            // The stored icon update is posted to the main thread and then cleared, so it runs
            // once per import.
            if (mPendingRunnable != null) {
                Handler mHandler = new Handler();
                mHandler.post(mPendingRunnable);
                mPendingRunnable = null;
            }

        }
    }
}
