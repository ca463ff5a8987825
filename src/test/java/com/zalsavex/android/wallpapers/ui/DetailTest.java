package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.answerYes;
import static com.zalsavex.android.wallpapers.TestSupport.chosen;
import static com.zalsavex.android.wallpapers.TestSupport.colorOf;
import static com.zalsavex.android.wallpapers.TestSupport.idle;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.TestSupport;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.MyWallsPreload;
import com.zalsavex.android.wallpapers.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    String mUrl;
    DetailActivity mActivity;
    ImageView mImage;

    @Before
    public void setUp() throws Exception {
        mUrl = TestSupport.freshApp().getBaseUrl() + "/images/abstract_1.png";
        TestSupport.frameByFrame();
        AdapterPreload.getInstance(RuntimeEnvironment.getApplication());
        MyWallsPreload.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("url", mUrl);
        mActivity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        mImage = (ImageView) mActivity.findViewById(R.id.image);
        assertTrue(idleUntil(() -> mImage.getDrawable() instanceof BitmapDrawable));
    }

    static boolean shows(Drawable icon, android.content.res.Resources resources, int drawable) {
        return ((BitmapDrawable) icon).getBitmap().sameAs(((BitmapDrawable) resources.getDrawable(drawable)).getBitmap());
    }

    /** The download icon the screen's menu shows now. */
    static Drawable downloadIcon(BaseActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_download).getIcon();
    }

    @Test
    public void imageLoadsPansAndGoesInAndOutOfTheCollection() {
        assertEquals(colorOf("abstract_1.png"), colorOf(mImage.getDrawable()));
        Matrix start = new Matrix(mImage.getImageMatrix());
        idle(3000);
        assertNotEquals(start, mImage.getImageMatrix());

        File file = new File(Utils.MY_WALLS_DIR, "abstract_1.png");
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));
        RoboMenuItem download = new RoboMenuItem(R.id.action_download);
        mActivity.onOptionsItemSelected(download);
        assertTrue(idleUntil(() -> file.length() > 0));
        idleUntil(() -> download.getIcon() != null);
        assertTrue(shows(download.getIcon(), mActivity.getResources(), R.drawable.content_saved));
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_saved));

        mActivity.onOptionsItemSelected(download);
        answerYes();
        assertFalse(file.exists());
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));
    }

    @Test
    public void shareAndEditHandTheImageOn() {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(Utils.SHARE_FILE)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(idleUntil(() -> new File(Utils.SHARE_FILE).length() > 0));
        shadowOf(mActivity).clearNextStartedActivities();

        // Editing needs the image in the collection: the app offers to add it first.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        answerYes();
        File file = new File(Utils.MY_WALLS_DIR, "abstract_1.png");
        assertTrue(idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null));
        assertTrue(file.length() > 0);
        Intent edit = chosen(shadowOf(mActivity).getNextStartedActivityForResult().intent);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(file), edit.getData());
    }

    @Test
    public void roundButtonSetsTheWallpaperAndTapShowsTheCurrentOne() throws Exception {
        mActivity.findViewById(R.id.detail_set).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent setAs = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(Uri.fromFile(new File(Utils.SHARE_FILE)), setAs.getData());

        mActivity.findViewById(R.id.detail_set).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(mActivity));
        assertTrue(idleUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertEquals(colorOf("abstract_1.png"), colorOf(WallpaperManager.getInstance(mActivity).getDrawable()));

        ImageView preview = (ImageView) mActivity.findViewById(R.id.thumbnail_preview);
        mImage.performClick();
        assertTrue(mActivity.previewShowing);
        assertNotNull(preview.getDrawable());
        assertEquals(colorOf("abstract_1.png"), colorOf(preview.getDrawable()));
        mImage.performClick();
        assertFalse(mActivity.previewShowing);
    }
}
