package com.zalsavex.android.wallpapers.ui;

import static com.zalsavex.android.wallpapers.TestSupport.answerYes;
import static com.zalsavex.android.wallpapers.TestSupport.chosen;
import static com.zalsavex.android.wallpapers.TestSupport.colorOf;
import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetTest {

    @Test
    public void imageFromAnotherAppIsShownSetSavedAndShared() throws Exception {
        TestSupport.freshApp();
        TestSupport.frameByFrame();
        Application app = RuntimeEnvironment.getApplication();
        AdapterPreload.getInstance(app);
        MyWallsPreload.getInstance(app);
        File picture = TestSupport.copyImage("space_2.png", new File(TestSupport.storage(), "Pictures/holiday.png"));

        // The "Set as" intent another app sends reaches this screen through the manifest.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(Uri.fromFile(picture), "image/*");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(SetActivity.class.getName(), handlers.get(0).activityInfo.name);
        intent.setClassName(app, handlers.get(0).activityInfo.name);
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        assertTrue(idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));
        assertEquals(colorOf("space_2.png"), colorOf(image.getDrawable()));

        activity.findViewById(R.id.detail_set).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        assertTrue(idleUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertEquals(colorOf("space_2.png"), colorOf(wallpapers.getDrawable()));
        activity.findViewById(R.id.detail_set).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(activity).getNextStartedActivity()).getAction());

        File saved = new File(Utils.MY_WALLS_DIR, "holiday.png");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        assertTrue(idleUntil(() -> saved.length() > 0));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answerYes();
        assertFalse(saved.exists());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(Utils.SHARE_FILE)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
