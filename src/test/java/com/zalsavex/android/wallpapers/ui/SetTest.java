/*
 * Checks SetActivity, the screen that receives ACTION_ATTACH_DATA for an image from outside the
 * app, given as a file path or as a content URI served by the shadow ContentResolver. Opening
 * resolves the intent through the package manager, so the manifest's intent filter is checked too,
 * and then waits for the image and its fade-in. After loading, the screen writes a share copy,
 * which holds() polls by decoding the file. The same set, save, delete and share actions as on the
 * detail screen then apply to the received image.
 */
package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.answerYes;
import static com.zalsavex.android.wallpapers.TestSupport.chosen;
import static com.zalsavex.android.wallpapers.TestSupport.colorOf;
import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static com.zalsavex.android.wallpapers.ui.DetailTest.downloadIcon;
import static com.zalsavex.android.wallpapers.ui.DetailTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * "Set as" from another app reaches a new process: no other screen of the app has run.
 */
@RunWith(RobolectricTestRunner.class)
public class SetTest {

    Application mApp;
    SetActivity mActivity;
    ImageView mImage;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.frameByFrame();
        mApp = RuntimeEnvironment.getApplication();
    }

    private void open(Uri uri) {
        // The "Set as" intent another app sends reaches this screen through the manifest.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, "image/*");
        // The first match must be SetActivity, so no other screen of the app claims the attach
        // intent ahead of it.
        List<ResolveInfo> handlers = mApp.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(SetActivity.class.getName(), handlers.get(0).activityInfo.name);
        // The resolved component is made explicit so Robolectric builds that activity.
        intent.setClassName(mApp, handlers.get(0).activityInfo.name);
        mActivity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        mImage = (ImageView) mActivity.findViewById(R.id.image);
        assertTrue(idleUntil(() -> mImage.getDrawable() instanceof BitmapDrawable));
        // It fades in 200 ms after it has loaded.
        idle(300);
    }

    /** False too while the file is still being written. */
    private static boolean holds(File file, String image) {
        try {
            // Only the top-left pixel is compared with colorOf(image). A partly written file makes
            // decodeFile fail or return null, and the RuntimeException that follows is caught.
            return file.length() > 0 && colorOf(image) == BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0);
        } catch (RuntimeException stillWriting) {
            return false;
        }
    }

    @Test
    public void imageFromAnotherAppIsShownSetSavedDeletedAndShared() throws Exception {
        // A stub image is copied under external storage, so the screen reads a plain file URI.
        File picture = TestSupport.copyImage("space_2.png", new File(TestSupport.storage(), "Pictures/holiday.png"));
        open(Uri.fromFile(picture));
        assertEquals(colorOf("space_2.png"), colorOf(mImage.getDrawable()));
        File shareFile = new File(Utils.SHARE_FILE);
        // The share copy is written after the image shows, so it is polled.
        assertTrue(idleUntil(() -> holds(shareFile, "space_2.png")));

        mActivity.findViewById(R.id.detail_set).performClick();
        // Item 1 sets the wallpaper inside the app, and its system bitmap appears in the shadow
        // when that finishes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(mActivity);
        assertTrue(idleUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertEquals(colorOf("space_2.png"), colorOf(wallpapers.getDrawable()));
        mActivity.findViewById(R.id.detail_set).performClick();
        // Item 0 hands the share copy to a chooser instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent setAs = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(shareFile), setAs.getData());

        // The collection copy takes its file name from the URI, holiday.png.
        File saved = new File(Utils.MY_WALLS_DIR, "holiday.png");
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));
        RoboMenuItem download = new RoboMenuItem(R.id.action_download);
        mActivity.onOptionsItemSelected(download);
        assertTrue(idleUntil(() -> download.getIcon() != null));
        assertTrue(saved.length() > 0);
        assertTrue(shows(download.getIcon(), mActivity.getResources(), R.drawable.content_saved));

        mActivity.onOptionsItemSelected(download);
        answerYes();
        assertFalse(saved.exists());
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));
        // The delete fades the image out and loads it again from the intent. Robolectric draws only
        // the fade's first frame here, so the test runs it to its end.
        idle(500);
        // Asking for the transformation at the current animation time reaches the fade's end,
        // which starts the reload.
        mImage.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        assertTrue(idleUntil(() -> mImage.getDrawable() instanceof BitmapDrawable));
        assertEquals(colorOf("space_2.png"), colorOf(mImage.getDrawable()));

        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(shareFile), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing rewrites the copy, so the test waits until it holds space_2 again.
        assertTrue(idleUntil(() -> holds(shareFile, "space_2.png")));
    }

    @Test
    public void imageFromAContentUriIsShownAndSaved() {
        Uri uri = Uri.parse("content://other.app/pictures/beach.png");
        // A supplier, so each read of the URI opens a new stream on the stub image. A missing stub
        // file surfaces as UncheckedIOException.
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream("stubs/content/images/landscapes_1.png");
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        open(uri);
        assertEquals(colorOf("landscapes_1.png"), colorOf(mImage.getDrawable()));
        assertTrue(idleUntil(() -> holds(new File(Utils.SHARE_FILE), "landscapes_1.png")));

        // Named after the URI's last path segment, beach.png.
        File saved = new File(Utils.MY_WALLS_DIR, "beach.png");
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        assertTrue(idleUntil(() -> saved.length() > 0));
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_saved));
    }

    @Test
    public void turningTheScreenSetsTheOrientation() throws Exception {
        open(Uri.fromFile(TestSupport.copyImage("space_1.png", new File(TestSupport.storage(), "Pictures/a.png"))));
        // The same full turn as on the detail screen, with the same landscape rule.
        DetailTest.turnRound(mActivity);
    }

    @Test
    public void imageThatCannotBeLoadedLeavesTheScreenFree() {
        // setClass skips resolution, and the named file is never created, so the load fails.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setClass(mApp, SetActivity.class)
                .setDataAndType(Uri.fromFile(new File(TestSupport.storage(), "Pictures/gone.png")), "image/*");
        Robolectric.buildActivity(SetActivity.class, intent).setup();
        assertTrue(idleUntil(() -> "Error loading image".equals(ShadowToast.getTextOfLatestToast())));
        // The most recent dialog is no longer showing, so nothing stays over the screen after the
        // failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
