/*
 * Exercises the live wallpaper service through its binder, as the system would. attach builds and
 * binds the service and hands it a proxy connection that keeps the engine passed to attachEngine,
 * then returns that engine. The tests copy images into the live wallpaper folder, make the engine
 * visible, and read the service's static background fields. doubleTap sends two quick taps to move
 * to another image. setUp starts each test from a fresh app, so each one sees only the files it
 * copies itself.
 */
package com.zalsavex.android.wallpapers.provider;

import static com.zalsavex.android.wallpapers.TestSupport.colorOf;
import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Binder;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /**
     * Binds the service and attaches a wallpaper window to it, as the system does, and gives back
     * the engine the service made for it.
     */
    public static WallpaperService.Engine attach(boolean preview) throws Exception {
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        IWallpaperService binder = IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        // A one-element array lets the proxy lambda store the engine, since a lambda cannot assign
        // a local variable.
        Object[] engine = new Object[1];
        // The proxy returns null for every method and only records the first argument of
        // attachEngine.
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
                LiveWallpaperServiceTest.class.getClassLoader(), new Class<?>[]{IWallpaperConnection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine")) engine[0] = args[0];
                    return null;
                });
        // Attaches as a non-preview or preview system wallpaper window of 320 by 480 on the
        // default display, with an empty padding rect.
        binder.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 480,
                new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // The idle lets the attach work posted by the service run, so attachEngine has been called
        // before the field is read.
        idle(100);
        // The object given to attachEngine holds the engine in its mEngine field, which is read
        // reflectively.
        return ReflectionHelpers.getField(engine[0], "mEngine");
    }

    static void doubleTap(WallpaperService.Engine engine) {
        // Two down/up pairs 100 ms apart at the same point, each press lasting 30 ms, form a
        // double tap; the idle afterwards lets the resulting image change finish.
        long now = SystemClock.uptimeMillis();
        for (long at : new long[]{now, now + 100}) {
            engine.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
            engine.onTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        idle(1000);
    }

    @Test
    public void visibleWallpaperDrawsTheFilesAndDoubleTapChangesThem() throws Exception {
        // The set holds the colours of the three copied images, so the shown background can be
        // checked to be one of them.
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            TestSupport.copyImage("space_" + i + ".png", new File(Utils.LIVE_WALLS_DIR, "file_" + i));
            colors.add(colorOf("space_" + i + ".png"));
        }
        WallpaperService.Engine engine = attach(false);
        // The window takes the touches that make a double tap.
        WindowManager.LayoutParams window = ReflectionHelpers.getField(engine, "mLayout");
        // A zero FLAG_NOT_TOUCHABLE bit means the wallpaper window receives touch events.
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        engine.onVisibilityChanged(true);
        idle(100);
        assertNotNull(LiveWallpaperService.getBackground());
        assertTrue(colors.contains(colorOf(LiveWallpaperService.getBackground())));
        assertNotNull(LiveWallpaperService.getBlurBackground());

        // Five double taps in a row must each leave a background of a different colour from the
        // one shown before the tap.
        for (int i = 0; i < 5; i++) {
            int shown = colorOf(LiveWallpaperService.getBackground());
            doubleTap(engine);
            assertNotEquals(shown, colorOf(LiveWallpaperService.getBackground()));
        }
    }

    @Test
    public void previewAndEmptyContent() throws Exception {
        // A 10 by 10 bitmap is set first so that its removal can be observed after the engine
        // becomes visible with no files.
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        wallpapers.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        WallpaperService.Engine engine = attach(false);
        engine.onVisibilityChanged(true);
        idle(100);
        // With the live wallpaper folder empty, becoming visible shows this toast.
        assertEquals("Please set a category to use this feature", ShadowToast.getTextOfLatestToast());
        // The wallpaper is cleared.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // A double tap with nothing to draw draws nothing.
        doubleTap(engine);
        assertNull(LiveWallpaperService.getBackground());

        // One file is copied, but the preview engine still leaves the static background null,
        // while its mPreviewHasRun flag is set.
        TestSupport.copyImage("space_0.png", new File(Utils.LIVE_WALLS_DIR, "file_0"));
        WallpaperService.Engine preview = attach(true);
        preview.onVisibilityChanged(true);
        idle(100);
        assertTrue((Boolean) ReflectionHelpers.getField(preview, "mPreviewHasRun"));
        assertNull(LiveWallpaperService.getBackground());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no picture, no bitmap
    public void fileThatIsNoPictureDrawsNothing() throws Exception {
        // The file holds plain text, so with native graphics decoding it gives no bitmap and the
        // background stays null.
        File broken = new File(Utils.LIVE_WALLS_DIR, "file_0");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        WallpaperService.Engine engine = attach(false);
        engine.onVisibilityChanged(true);
        idle(100);
        assertNull(LiveWallpaperService.getBackground());
    }
}
