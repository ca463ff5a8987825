/*
 * Draws a randomly picked image file from a chosen folder onto the live wallpaper surface. A
 * static list of file paths is filled by updateLiveWallpaperContent from one of two folders,
 * depending on a stored preference. Each engine draws a fresh pick when it first becomes visible
 * outside preview, and again after a double tap. Every successful draw also stores the image as a
 * drawable, plus the drawable returned by BackgroundPreload.redraw, in static fields that other
 * classes read through the two getters. In preview mode the engine draws a bundled preview image
 * instead. All drawing work runs as runnables posted to one Handler per engine.
 */
package com.zalsavex.android.wallpapers.provider;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.BackgroundPreload;
import com.zalsavex.android.wallpapers.Utils.ImageUtils;
import com.zalsavex.android.wallpapers.Utils.Utils;
import com.zalsavex.android.wallpapers.Utils.WallPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class LiveWallpaperService extends WallpaperService {

    private static final String TAG = "WallpaperService";
    /**
     * The list is shared by every engine, and each new engine replaces and refills it.
     */
    static List<String> papers;
    /**
     * These stay null until some engine has decoded an image successfully.
     */
    private static Drawable mBackground;
    private static Drawable mBlurBackground;

    @Override
    public Engine onCreateEngine() {
        return new MyWallpaperEngine();
    }

    public static Drawable getBackground() {
        return mBackground;
    }

    public static Drawable getBlurBackground() {
        return mBlurBackground;
    }

    /**
     * Rebuilds the path list in place, so code holding the list sees the new contents. A stored
     * preference containing MY_WALLS selects the personal folder; any other value, including one
     * without that text, selects the live folder.
     */
    public static void updateLiveWallpaperContent() {
        if (papers == null) papers = new ArrayList<>();
        papers.clear();
        File mCollectionDirectory;

        if (WallPreferenceManager.getString(SharedPrefKeys.LIVE_WALLPAPER_CONTENT).contains("MY_WALLS")) {
            Log.e(TAG, "true");
            mCollectionDirectory = new File(Utils.MY_WALLS_DIR);
        } else {
            mCollectionDirectory = new File(Utils.LIVE_WALLS_DIR);
        }

        // A missing folder is created, so on first use the list simply stays empty.
        if (!mCollectionDirectory.exists()) {
            mCollectionDirectory.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory; every entry it returns
        // is added, including ones that are not images, and draw skips a file that fails to
        // decode.
        File[] wallpapers = mCollectionDirectory.listFiles();
        if (wallpapers != null && wallpapers.length != 0) {
            for (File file : wallpapers) {
                papers.add(file.toString());
            }
        }
    }

    public class MyWallpaperEngine extends Engine {

        /**
         * The size fields stay 0 until onSurfaceChanged reports the surface size.
         */
        int height;
        private int width;
        private boolean visible = true;
        private GestureDetector mGestureDetector;
        /**
         * -1 means no image has been drawn yet, so any first pick is accepted.
         */
        int mPrevious = -1;
        boolean mPreviewHasRun = false;
        /**
         * Stays true until mStopTimeout runs 3000 ms after the first visible showing; while true,
         * each time the engine becomes visible a new image is drawn.
         */
        boolean mFirstRun = true;

        public MyWallpaperEngine() {
            // initialize the list of images that we need
            papers = new ArrayList<>();
            updateLiveWallpaperContent();
            mGestureDetector = new GestureDetector(LiveWallpaperService.this,
                    mGestureListener);
            onCreate(getSurfaceHolder());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removing the pending runnables keeps them from drawing on a destroyed engine.
            handler.removeCallbacks(mPreviewRunnable);
            handler.removeCallbacks(mDoubleTapTimeout);
        }

        /**
         * A Handler built with no arguments uses the looper of the thread that creates the engine,
         * so every posted runnable runs there.
         */
        private final Handler handler = new Handler();

        @Override
        public void onCreate(SurfaceHolder surface) {
            super.onCreate(surface);
            // A double tap draws another image, so the engine's window takes touches.
            setTouchEventsEnabled(true);
        }

        /**
         * Converts the bundled preview drawable to a bitmap, scales it to the surface size and
         * draws it once.
         */
        private final Runnable mPreviewRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap mBitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.live_wallpaper_preview));
                Bitmap preview = ImageUtils.scaleCenterCrop(mBitmap, height, width);
                draw(preview);
                mPreviewHasRun = true;
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Only the first visibility change in preview mode posts the preview; the flag is set
            // before posting, so later changes skip it.
            if (!mPreviewHasRun && isPreview()) {
                mPreviewHasRun = true;
                handler.removeCallbacks(mPreviewRunnable);
                handler.post(mPreviewRunnable);
            }

            if (visible) {
                // With no image files, the live wallpaper is cleared through WallpaperManager and
                // the user is asked to choose a category.
                if (papers.size() <= 0) {
                    WallpaperManager mWallpaperManager = WallpaperManager.getInstance(LiveWallpaperService.this);
                    try {
                        mWallpaperManager.clear();
                    } catch (IOException ignore) {
                    }
                    Toast.makeText(LiveWallpaperService.this, "Please set a category to use this feature", Toast.LENGTH_SHORT).show();
                } else if (!(isPreview() || !mFirstRun)) {
                    // Removing before posting leaves at most one draw pending.
                    handler.removeCallbacks(mDoubleTapTimeout);
                    handler.post(mDoubleTapTimeout);
                    handler.postDelayed(mStopTimeout, 3000);
                }
            } else {
                // Hiding cancels a pending draw, including one scheduled by a double tap.
                handler.removeCallbacks(mDoubleTapTimeout);
            }
        }

        private final Runnable mStopTimeout = new Runnable() {
            @Override
            public void run() {
                mFirstRun = false;
            }
        };

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Touches go to the gesture detector only so that it can recognize double taps.
            mGestureDetector.onTouchEvent(event);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // The size is stored for the two draw methods, which scale and place the bitmap to
            // fill exactly this area.
            this.width = width;
            this.height = height;
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            // Only the preview is cancelled here; a pending double-tap draw is removed on hide and
            // on destroy.
            handler.removeCallbacks(mPreviewRunnable);
        }

        /**
         * Despite its name, this runnable just draws a newly picked image; it is posted both when
         * the engine becomes visible and after a double tap.
         */
        private final Runnable mDoubleTapTimeout = new Runnable() {

            @Override
            public void run() {
                draw();
            }
        };

        private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The same handler as onDestroy and onVisibilityChanged, which remove it.
                handler.removeCallbacks(mDoubleTapTimeout);
                // The draw waits one system double-tap interval; another double tap within that
                // interval removes it and schedules it again, so a quick run of double taps ends
                // in one draw.
                int timeout = ViewConfiguration.getDoubleTapTimeout();
                handler.postDelayed(mDoubleTapTimeout,
                        timeout);
                return true;
            }
        };

        void draw() {
            // An empty list draws nothing and leaves the surface as it was.
            if (papers.isEmpty()) return;
            // The bound is exclusive, so the index lies in 0 to size minus 1. When it matches the
            // last one and there is more than one file, it is redrawn until it differs; with 3
            // files and a previous index of 1, a pick of 1 is retried until 0 or 2. With a single
            // file, index 0 is reused.
            int number = ThreadLocalRandom.current().nextInt(0, papers.size());
            if (number == mPrevious && papers.size() > 1) {
                boolean switched = false;
                while (!switched) {
                    switched = true;
                    number = ThreadLocalRandom.current().nextInt(0, papers.size());
                    if (number == mPrevious) switched = false;
                    mPrevious = number;
                }
            }
            mPrevious = number;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding to ARGB_8888 keeps full color with alpha for the stored drawables and the
            // canvas.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null if the file cannot be decoded; nothing is drawn then.
            Bitmap bmp = BitmapFactory.decodeFile(papers.get(number), options);
            if (bmp == null) return;
            // The unscaled image is published to BackgroundPreload and the static fields before it
            // is cropped for the surface.
            mBackground = new BitmapDrawable(getResources(), bmp);
            BackgroundPreload.setNewDrawable(mBackground);
            mBlurBackground = BackgroundPreload.redraw(LiveWallpaperService.this, bmp);
            bmp = ImageUtils.scaleCenterCrop(bmp, height, width);
            draw(bmp);
        }

        public void draw(Bitmap bmp) {
            // lockCanvas returns null while the surface is not ready; then nothing is drawn and
            // nothing is posted.
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The whole bitmap is stretched into the rectangle from 0,0 to the stored
                    // width and height.
                    canvas.drawBitmap(bmp,
                            new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                            new Rect(0, 0, width, height), null);
                }
            } catch (IllegalStateException ignore) {
                ignore.printStackTrace();
            } finally {
                // Unlocking in finally posts the frame even if drawing throws, but only when a
                // canvas was actually locked.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
