/*
 * Shows one wallpaper full screen and lets the user save it to or delete it from the local
 * collection folder, share it, edit it, pass it to handleFabDialog from the button, and peek at
 * the current system wallpaper. The image URL comes from the launching intent, and its last path
 * segment names the local file. The download menu item switches between a save icon and a saved
 * icon depending on inCollection. Downloading runs in AsyncDownloadTask, which streams the
 * response into the folder while a progress dialog tracks it and then resets the preload caches.
 * Several fields it works with, such as mDir, mCurrentAnimator, mWallpaperManager and landscape,
 * are inherited from BaseActivity and shared with its methods.
 */
package com.zalsavex.android.wallpapers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DetailActivity extends BaseActivity {

    /**
     * Intent extra key whose string value is the image URL read in onCreate.
     */
    public static final String EXTRA_URL = "url";
    private static final String TAG = DetailActivity.class.getSimpleName();

    @Bind(R.id.image) ImageView mImageView;
    @Bind(R.id.thumbnail_preview_container) RelativeLayout container;
    @Bind(R.id.thumbnail_preview) ImageView preview;
    @Bind(R.id.detail_set) ImageButton mButton;
    /**
     * Whether the current-wallpaper preview container was last faded in; it is toggled on each tap
     * of the background image.
     */
    boolean previewShowing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the inherited landscape flag from the display rotation. A rotation outside the four
        // cases leaves the flag unchanged.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 90 and 270 degrees set landscape, 0 and 180 portrait.
        int rotation = wm.getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0: landscape = false; break;
            case Surface.ROTATION_90: landscape = true; break;
            case Surface.ROTATION_180: landscape = false; break;
            case Surface.ROTATION_270: landscape = true; break;
        }
        mCurrentAnimator.end();
        reloadImage(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        View v = getWindow().getDecorView();
        v.setBackgroundColor(getResources().getColor(android.R.color.black));
        ButterKnife.bind(this);
        // Hands the bound views to the base-class fields its methods use. This must follow
        // ButterKnife.bind, or both would be null.
        mBackground = mImageView;
        mBaseButton = mButton;
        mImageUrl = getIntent().getExtras().getString(EXTRA_URL);
        // The local name is the URL's last path segment. For a/b/sky.jpg, lastIndexOf finds the
        // last slash and the result is sky.jpg; with no slash, -1 + 1 = 0 keeps the whole string.
        mFilename = mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1, mImageUrl.length());
        mFile = new File(Utils.MY_WALLS_DIR, mFilename);
        reloadImage(false);

        // Half-second fades with fillAfter, so the preview container keeps alpha 1 or 0 after each
        // animation ends instead of snapping back.
        final AlphaAnimation appear = new AlphaAnimation(0.0f, 1.0f);
        appear.setDuration(500);
        appear.setFillAfter(true);
        final AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
        hide.setDuration(500);
        hide.setFillAfter(true);
        mBaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFabDialog(Uri.fromFile(mFile));
                mBaseButton.setAnimation(mButtonFadeAnimation);
                mBaseButton.startAnimation(mButtonFadeAnimation);
            }
        });

        mBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Drawable d;
                // Picks the drawable for the preview. This app's own live wallpaper supplies its
                // background, any other live wallpaper only gets a toast, and with no live
                // wallpaper the static system wallpaper is used. A null drawable leaves the
                // previous preview image in place.
                if (mWallpaperManager.getWallpaperInfo() != null) {
                    if(mWallpaperManager.getWallpaperInfo().getServiceName().equals("com.zalsavex.android.wallpapers.provider.LiveWallpaperService")) {
                        d = LiveWallpaperService.getBackground();
                        if (d != null) {
                            preview.setImageDrawable(d);
                        }
                    } else {
                        Toast.makeText(DetailActivity.this, "Previews from most live wallpapers are not available", 200).show();
                    }
                } else {
                    d = mWallpaperManager.getFastDrawable();
                    if (d != null) {
                        preview.setImageDrawable(d);
                    }
                }

                // The fade toggles on every tap, even when no new drawable was set.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        MenuItem item = menu.findItem(R.id.action_download);
        // onResume invalidates the menu, so this icon choice is made again each time the activity
        // returns.
        if (!inCollection()) {
            item.setIcon(getResources().getDrawable(R.drawable.content_save));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.content_saved));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Activity activity = this;
        switch(item.getItemId()) {
            case R.id.action_download:
                // Not in the collection, so download it. The anonymous subclass replaces the base
                // onPostExecute instead of calling it. It also refreshes this item's icon and the
                // live wallpaper content, but does not run mPendingRunnable.
                if (!inCollection()) {
                    AsyncDownloadTask task = new AsyncDownloadTask(this) {
                        @Override
                        protected void onPostExecute(String result) {
                            if (pd != null)
                                pd.cancel();
                            if (!inCollection()) {
                                item.setIcon(getResources().getDrawable(R.drawable.content_save));
                            } else {
                                item.setIcon(getResources().getDrawable(R.drawable.content_saved));
                            }
                            AdapterPreload.reset();
                            MyWallsPreload.reloadAsync(activity);
                            LiveWallpaperService.updateLiveWallpaperContent();
                        }
                    };
                    // The argument is ignored; doInBackground reads mImageUrl.
                    task.execute("");
                } else {
                    // Already in the collection, so deleting needs confirmation, and the dialog
                    // cannot be dismissed without choosing a button.
                    new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                            .setTitle(getResources().getString(R.string.confirm_delete_title))
                            .setIcon(R.drawable.drop_notify)
                            .setMessage(getResources().getString(R.string.confirm_delete_message))
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Creates the collection folder if it is missing and deletes
                                    // the file. It then refreshes the preload caches, the live
                                    // wallpaper, the menu icon and the displayed image.
                                    File mDir = new File(Utils.MY_WALLS_DIR);
                                    if (!mDir.exists()) {
                                        mDir.mkdirs();
                                    }
                                    if (mFile.exists()) {
                                        mFile.delete();
                                    }
                                    AdapterPreload.reset();
                                    MyWallsPreload.reloadAsync(activity);
                                    LiveWallpaperService.updateLiveWallpaperContent();
                                    invalidateOptionsMenu();
                                    reloadImage(true);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }
                break;
            case R.id.menu_item_share:
                onShareItem();
                break;
            case R.id.action_edit:
                // Editing works on the local file, so a wallpaper not yet in the collection offers
                // to add it first.
                if (inCollection()) {
                    actionEdit(Uri.fromFile(mFile));
                } else {
                    addToCollectionDialog();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAnimating keeps the animator from being started twice. onStop clears the flag and
        // pauses the animator, so a later onResume starts it again.
        if (mCurrentAnimator != null && !mAnimating) {
            mAnimating = true;
            mCurrentAnimator.start();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads mImageUrl into the collection folder off the main thread, showing a horizontal
     * 0–100 progress dialog. The context is held weakly and is used only in onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    class AsyncDownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        private final WeakReference<Context> cReference;

        public AsyncDownloadTask(Context context) {
            this.cReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before doInBackground starts. It is non-cancelable, so
            // the user waits until onPostExecute cancels it.
            pd = new ProgressDialog(cReference.get(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pd.setTitle(R.string.download);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setIndeterminate(false);
            pd.setMax(100);
            pd.setMessage(cReference.get().getResources().getString(R.string.download_wait));
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                // execute code for downloading
                URL url = new URL(mImageUrl);
                HttpURLConnection httpConn = (HttpURLConnection) url
                        .openConnection();
                int responseCode = httpConn.getResponseCode();

                // Only a 200 response is written to disk. Any other code just disconnects and
                // still returns the non-null result.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String disposition = httpConn
                            .getHeaderField("Content-Disposition");
                    String contentType = httpConn.getContentType();
                    int contentLength = httpConn.getContentLength();

                    // A filename from Content-Disposition overrides mFilename, and mFile follows
                    // it. For `attachment; filename="sky.jpg"; size=9` the value runs from after
                    // `filename=` to the next ";", quotes dropped, giving "sky.jpg". getName strips
                    // directory parts, and "." and ".." are rejected, so the file stays inside mDir.
                    if (disposition != null) {
                        // Extract file-name from Content-Disposition header
                        int index = disposition.indexOf("filename=");
                        if (index > 0) {
                            // 9 is the length of "filename=".
                            String name = new File(disposition.substring(index + 9).split(";")[0]
                                    .replace("\"", "").trim()).getName();
                            if (!name.isEmpty() && !name.equals(".") && !name.equals("..")) {
                                mFilename = name;
                                mFile = new File(mDir, mFilename);
                            }
                        }
                    } else {
                        // Without the header, the name comes from the URL as in onCreate.
                        mFilename = mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1, mImageUrl.length());
                    }


                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    // Built from mDir and the final mFilename, so it matches the file the
                    // IOException handler deletes.
                    String saveFilePath = mDir + File.separator
                            + mFilename;
                    try {
                        inputStream = httpConn.getInputStream();
                        outputStream = new FileOutputStream(saveFilePath);
                        final long max = contentLength;
                        long total = 0;
                        int percentage = 0;

                        // Streams the body in chunks of up to 4096 bytes, writing each chunk after
                        // its progress is published.
                        byte[] buffer = new byte[4096];

                        int bytesRead = -1;

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            total += bytesRead;
                            // Percentage of contentLength read so far, computed in long arithmetic
                            // because total is long. With 8192 bytes expected, the first full
                            // chunk gives 100 * 4096 / 8192 = 50.
                            percentage = (int) (100 * total / max);
                            publishProgress(percentage);
                            outputStream.write(buffer, 0, bytesRead);
                        }

                    } finally {
                        // Runs on success or failure, so both streams are closed before any
                        // IOException reaches the outer catch.
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }

                }
                httpConn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file must not count as in the collection.
                new File(mDir, mFilename).delete();
                return null;
            }
            // "result" once the request has ended; null above after a failure.
            return "result";
        }

        /**
         * Called on the main thread for each publishProgress; progress[0] is the single percentage
         * passed.
         */
        public void onProgressUpdate(Integer... progress) {
            if (pd != null)
                pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null)
                pd.cancel();
            AdapterPreload.reset();
            // The weakly held context may already be null here if the activity has been collected.
            MyWallsPreload.reloadAsync(cReference.get());
            // A queued action runs once after the download. It is posted to a Handler made here on
            // the main thread and then cleared.
            if (mPendingRunnable != null) {
                Handler mHandler = new Handler();
                mHandler.post(mPendingRunnable);
                mPendingRunnable = null;
            }
        }
    }
}
