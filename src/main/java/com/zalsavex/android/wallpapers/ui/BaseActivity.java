/*
 * Shows one wallpaper image filling the screen, slowly pans it back and forth, and offers actions
 * on it: set as, edit, share, set as system wallpaper, and save into the local collection folder.
 * loadImage takes the image from the remote URL in mImageUrl, or from the collection folder when a
 * file named mFilename already exists there. After each load, the bitmap is also written to the
 * share file that the set-as and share intents hand out. Panning uses a ValueAnimator that
 * rewrites the shared mMatrix on every frame and starts a new leg in the opposite direction at
 * each end while mAnimating is true. mBackground, mBaseButton, mImageUrl and mFilename must be set
 * before these methods run, because they are used without null checks.
 */
package com.zalsavex.android.wallpapers.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.ImageUtils;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.provider.LiveWallpaperService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseActivity extends ActionBarActivity {

    /**
     * PNG copy of the image currently shown, written after each successful load and handed to
     * other apps by set as and share.
     */
    File mShareFile;
    File mDir;
    /**
     * Points at the collection file after an edit result renames the editor's output over it.
     */
    File mFile;
    /**
     * The pan animator currently running. It is kept so reloadImage can end it and loadImage can
     * start it again instead of building a new one.
     */
    ValueAnimator mCurrentAnimator;
    WallpaperManager mWallpaperManager;
    /**
     * Fade-in and fade-out for the action button, 300 ms each. Because fillAfter is set, the
     * button keeps its final alpha after the fade.
     */
    AlphaAnimation mButtonShowAnimation;
    AlphaAnimation mButtonFadeAnimation;
    ImageButton mBaseButton;

    String mImageUrl;
    ImageView mBackground;

    /**
     * Reused for each pan leg to hold the drawable bounds after they are mapped through mMatrix.
     */
    RectF mDisplayRect = new RectF();
    /**
     * Shared by moveBackground and the animator update listener. The listener rebuilds it every
     * frame, so nothing else should keep state in it while a pan runs.
     */
    final Matrix mMatrix = new Matrix();

    /**
     * Scale that fits the drawable to the view: fitted to width in landscape and to height
     * otherwise.
     */
    float mScaleFactor;

    /**
     * RightToLeft moves the image left until its right edge reaches the view edge. LeftToRight
     * brings its left edge back to x = 0.
     */
    static final int RightToLeft = 1;
    static final int LeftToRight = 2;
    /**
     * Length of one pan leg in milliseconds, which is 12 seconds.
     */
    static final int DURATION = 12000;
    int mDirection = RightToLeft;

    /**
     * Chooses which view dimension the scale is fitted to and which one limits the pan distance.
     */
    boolean landscape = false;
    /**
     * Checked at the end of each leg. When it is false, the back-and-forth loop stops instead of
     * starting a new leg.
     */
    boolean mAnimating = true;

    String mFilename = "";
    /**
     * onActivityResult does not compare the request code, so any result that is not cancelled is
     * treated as an edit result.
     */
    private static final int EDIT_RESULT = 1;

    private static final String TAG = "BaseActivity";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWallpaperManager = WallpaperManager.getInstance(this);

        mButtonShowAnimation = new AlphaAnimation( 0f, 1f );
        mButtonShowAnimation.setDuration( 300L );
        mButtonShowAnimation.setFillAfter( true );

        mButtonFadeAnimation = new AlphaAnimation( 1f, 0f );
        mButtonFadeAnimation.setDuration( 300L );
        mButtonFadeAnimation.setFillAfter( true );

        mShareFile = new File(Utils.SHARE_FILE);

        mDir = new File(Utils.MY_WALLS_DIR);
        mDir.mkdirs();
    }


    /**
     * The 150 ms delay gives the view time to be laid out, so getWidth and getHeight are not zero.
     * Example: a view 1920 px tall showing a drawable 1080 px tall in portrait gets a scale of
     * about 1.78. The image only moves on Honeycomb and later.
     */
    void moveBackground() {
        if (Utils.hasHoneycomb()){
            mBackground.postDelayed(new Runnable() {
                public void run() {
                    mScaleFactor = landscape ? (float) mBackground.getWidth() / mBackground.getDrawable().getIntrinsicWidth() :
                            (float) mBackground.getHeight() / mBackground.getDrawable().getIntrinsicHeight();

                    // postScale multiplies onto whatever mMatrix already holds.
                    mMatrix.postScale(mScaleFactor, mScaleFactor);
                    mBackground.setImageMatrix(mMatrix);

                    animate();
                }
        }, 150);}
    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode,
                                     Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {

            File dir = new File(Utils.MY_WALLS_DIR);

            // An editor that wrote to the "output" uri may return no intent: the file is in place.
            Uri mData = data == null ? null : data.getData();
            if (mData != null) {
                String newfilestring = Utils.getFileName(this, mData);
                File newfile = new File(Utils.MY_WALLS_DIR, newfilestring);
                File oldfile = new File(dir, mFilename);
                // The result of renameTo is not checked. If the rename fails, the old file stays
                // and mFile still points at it.
                newfile.renameTo(oldfile);
                mFile = oldfile;
            }

            AdapterPreload.getInstance(this);
            AdapterPreload.reset();

            LiveWallpaperService.updateLiveWallpaperContent();

            reloadImage(true);
        }
    }

    /**
     * Computes the next pan leg from where the current matrix places the drawable. Example in
     * portrait: the scaled image spans 0 to 1800 in a view 1080 wide. RightToLeft then runs from 0
     * to 0 - (1800 - 1080) = -720, and the following LeftToRight leg runs from -720 back to 0.
     */
    private void animate() {
        Drawable d = mBackground.getDrawable();

        // Map the drawable bounds through the current matrix to get its on-screen rect
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);

        if (mDirection == RightToLeft) {
            // In landscape the view height, not the width, is subtracted from the right edge.
            animate(mDisplayRect.left, mDisplayRect.left - (mDisplayRect.right - (landscape ? mBackground.getHeight() : mBackground.getWidth())));
        } else {
            animate(mDisplayRect.left, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animate(float start, float end) {
        mCurrentAnimator = ValueAnimator.ofFloat(start, end);

        mCurrentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The reset is required because postScale and postTranslate accumulate. Without
                // it, the scale would compound on every frame.
                mMatrix.reset();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                mMatrix.postTranslate((Float) animation.getAnimatedValue(), 0);
                mBackground.setImageMatrix(mMatrix);

            }
        });
        mCurrentAnimator.setDuration(DURATION);

        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A pan stopped on purpose (reload, destroy) ends here.
                if (!mAnimating) return;
                // Reverse direction and pan back the other way
                if (mDirection == RightToLeft) {
                    mDirection = LeftToRight;
                } else {
                    mDirection = RightToLeft;
                }

                animate();
            }
        });

        mCurrentAnimator.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pan restarts itself at each end, so it is stopped with the screen.
        mAnimating = false;
        // cancel also triggers onAnimationEnd. That callback returns early because mAnimating was
        // cleared first.
        if (mCurrentAnimator != null) mCurrentAnimator.cancel();
    }

    /**
     * Decides whether loadImage reads the local file or the URL, and whether Edit can open the
     * file directly or must save it first.
     */
    protected boolean inCollection() {
        File file = new File(Utils.MY_WALLS_DIR, mFilename);
        return file.exists();
    }

    /**
     * Opens a chooser of editors for the URI with read permission. The "output" extra points back
     * at the same URI, so the editor may overwrite the file in place. onActivityResult handles the
     * return.
     */
    protected void actionEdit( Uri uri ){
        try {
            Intent editIntent = new Intent(Intent.ACTION_EDIT);
            editIntent.setDataAndType(uri, "image/*");
            editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            editIntent.putExtra("output", uri);
            startActivityForResult(Intent.createChooser(editIntent, null), EDIT_RESULT);
        } catch (ActivityNotFoundException anfe) {
            // display an error message
            String errorMessage = "No photo editing applications installed";
            Toast toast = Toast.makeText(this, errorMessage, 200);
            toast.show();
        }
    }


    /**
     * After the user confirms, a background task turns the drawable captured at call time into a
     * bitmap and writes it as PNG into the collection folder, while an indeterminate progress
     * dialog is shown. On success, back on the UI thread, it reloads My Walls, rebuilds the
     * options menu, opens the editor on the new file and notifies the live wallpaper.
     */
    public void addToCollectionDialog(){
        final File file = new File(Utils.MY_WALLS_DIR + mFilename);
        final Drawable drawable = mBackground.getDrawable();
        final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        pd.setTitle(R.string.import_title);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so the user waits until the write finishes.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        // Hides the progress count and percentage, since no real progress is reported.
        pd.setProgressNumberFormat(null);
        pd.setProgressPercentFormat(null);
        pd.setMessage(getResources().getString(R.string.importing));

        // Keeps the outer activity so the anonymous task can pass it to MyWallsPreload.
        final BaseActivity activity = this;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setIcon(R.drawable.drop_notify)
                .setTitle(getResources().getString(R.string.save_file_title))
                .setMessage(getResources().getString(R.string.save_file_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

                            @Override
                            protected void onPreExecute() {
                                pd.show();
                            }

                            protected String doInBackground(final String... params) {
                                FileOutputStream out = null;
                                try {
                                    Bitmap bmp = ImageUtils.drawableToBitmap(drawable);
                                    out = new FileOutputStream(file);
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // No file to reload or edit.
                                    return null;
                                } finally {
                                    try {
                                        if (out != null) {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A non-null result marks success for onPostExecute. Its text is
                                // never read.
                                return "result";

                            }
                            // Runs on the UI thread. The progress dialog is cancelled first, so it
                            // closes even when the write failed.
                            protected void onPostExecute(final String result) {
                                pd.cancel();
                                if (result == null) return;
                                MyWallsPreload.reloadAsync(activity);
                                invalidateOptionsMenu();
                                actionEdit(Uri.fromFile(file));
                                LiveWallpaperService.updateLiveWallpaperContent();
                            }
                        };
                        task.execute("");
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * With reanimate set, the current image fades out over 300 ms after a 100 ms offset, then the
     * view is hidden, cleared and loaded again. While that fade runs, the pan is stopped. Without
     * reanimate, the image loads at once.
     */
    public void reloadImage(boolean reanimate){
        final ImageView imageContainer = mBackground;

        if (reanimate){
            AlphaAnimation animation = new AlphaAnimation( 1f, 0f );
            animation.setDuration( 300 );
            animation.setStartOffset(100);
            animation.setFillAfter(true);
            animation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageContainer.setVisibility(View.INVISIBLE);
                    imageContainer.setImageDrawable(null);
                    loadImage();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            } );

            imageContainer.setAnimation( animation );
            imageContainer.startAnimation(animation);

            if (mCurrentAnimator != null){
                // mAnimating must be cleared before end(). end() jumps to the final value and
                // fires the end listener, which would otherwise start a new leg.
                mAnimating = false;
                mCurrentAnimator.end();
            }
        }
        else {
            loadImage();
        }
    }

    public void loadImage(){
        // The view is found by id here instead of through mBackground.
        final ImageView imageContainer = (ImageView) findViewById(R.id.image);

        final AlphaAnimation animation = new AlphaAnimation( 0f, 1f );
        animation.setDuration( 300 );
        animation.setStartOffset(100);
        animation.setFillAfter(true);

        // In both branches a successful load writes the share copy in the background, fades the
        // image in, and resumes panning 290 ms later. A load error leaves the view unchanged.
        if (!inCollection()){
            Picasso.with(this)
                    .load(mImageUrl)
                    .into(imageContainer, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            saveLocalBitmap();
                            imageContainer.startAnimation(animation);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Set before start so the end listener keeps the
                                    // back-and-forth loop going.
                                    mAnimating = true;
                                    // Restarting replays the stored leg from its original start
                                    // value, not from where the image currently sits. Only the
                                    // very first load builds a pan through moveBackground.
                                    if (mCurrentAnimator != null){ mCurrentAnimator.start(); }
                                    else { moveBackground(); }
                                }
                            }, 290);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        else {
            final File file = new File(Utils.MY_WALLS_DIR, mFilename);

            Picasso.with(this)
                    .load(file)
                    .into(imageContainer, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            saveLocalBitmap();

                            imageContainer.startAnimation(animation);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mAnimating = true;
                                    if (mCurrentAnimator != null){ mCurrentAnimator.start(); }
                                    else { moveBackground(); }
                                }
                            }, 290);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }


    /**
     * The item positions 0 to 3 follow the order of the add calls below, so the list and the
     * switch cases must change together. Every way of closing fades the button back in. A dismiss
     * also follows a cancel, a button press or an item click, so the fade can start twice.
     */
    public void handleFabDialog(final Uri uri){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builderSingle.setTitle(getResources().getString(R.string.confirm_action));
        builderSingle.setIcon(R.drawable.drop_notify);
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBaseButton.setAnimation(mButtonShowAnimation);
                mBaseButton.startAnimation(mButtonShowAnimation);
            }
        });
        builderSingle.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBaseButton.setAnimation(mButtonShowAnimation);
                mBaseButton.startAnimation(mButtonShowAnimation);
            }
        });
        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBaseButton.setAnimation(mButtonShowAnimation);
                        mBaseButton.startAnimation(mButtonShowAnimation);
                    }
                });

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_singlechoice_material);
        arrayAdapter.add("Set as");
        arrayAdapter.add("Edit");
        arrayAdapter.add("Share");
        arrayAdapter.add("Set wallpaper");

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        // set as
                        actionSetAs();
                        break;
                    case 1:
                        // edit
                        if (inCollection()) {
                            actionEdit(uri);
                        } else {
                            addToCollectionDialog();
                        }
                        break;
                    case 2:
                        // share
                        onShareItem();
                        break;
                    case 3:
                        // set wallpaper
                        cropAndSetWallpaper();
                        break;
                }
                mBaseButton.setAnimation(mButtonShowAnimation);
                mBaseButton.startAnimation(mButtonShowAnimation);
            }
        });
        builderSingle.show();
    }

    Runnable mPendingRunnable = null;

    /**
     * Hands the displayed drawable to BackgroundPreload, then sets it as the system wallpaper from
     * a background thread. If setBitmap fails, the error is only logged.
     */
    void cropAndSetWallpaper() {
        final Drawable drawable = mBackground.getDrawable();
        BackgroundPreload.setNewDrawable(drawable);

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            protected String doInBackground(final String... params) {
                try {
                    mWallpaperManager.setBitmap(ImageUtils.drawableToBitmap(drawable));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute("");

    }

    /**
     * Offers the share file through ACTION_ATTACH_DATA, so another app can use the image. This
     * relies on saveLocalBitmap having written mShareFile after the last load. The mimeType extra
     * repeats the intent type for receivers that read it from extras.
     */
    protected void actionSetAs(){
        Uri bmpUri = Uri.fromFile(mShareFile);
        if (bmpUri == null) {
            Log.e(TAG, "uri was null");
            saveLocalBitmap();
            bmpUri = Uri.fromFile(mFile);
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(bmpUri, "image/*");
        intent.putExtra("mimeType", intent.getType());
        startActivity(Intent.createChooser(intent, getString(R.string.set_as)));
    }

    /**
     * Sends the share file through ACTION_SEND. Like set as, it depends on the copy written after
     * loading.
     */
    protected void onShareItem() {
        // Get access to the URI for the bitmap
        Uri bmpUri = Uri.fromFile(mShareFile);
        if (bmpUri == null) {
            Log.e(TAG, "uri was null");
            saveLocalBitmap();
            bmpUri = Uri.fromFile(mFile);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Does the PNG write off the UI thread. mBackground is read when the task runs, not when it is
     * queued.
     */
    void saveLocalBitmap(){
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            protected String doInBackground(final String... params) {
                saveLocalBitmap(mBackground);
                return null;
            }
        };
        task.execute("");
    }


    // Writes the image view's bitmap to the share file as PNG
    protected void saveLocalBitmap(ImageView imageView){
        FileOutputStream out = null;
        try {
            Drawable drawable = imageView.getDrawable();
            // Only a BitmapDrawable can be written. Any other drawable, or null, returns without
            // writing, so the share file keeps its previous contents.
            if (!(drawable instanceof BitmapDrawable)) {
                return;
            }
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            out = new FileOutputStream(mShareFile);
            // PNG is lossless, so the quality argument of 100 does not affect the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, so it is released even when compress throws.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
