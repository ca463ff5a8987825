/*
 * Exercises the detail screen for one image served by the stub content server. The image loads and
 * pans, and the download item saves it into the collection folder; a second press deletes it after
 * a confirmation. Share and edit hand the image to other apps through choosers, the round button
 * sets the wallpaper, and a tap toggles a preview. setUp passes the image URL in the "url" extra
 * and waits for the loaded bitmap, so every test starts from a shown image. Two tests point the
 * screen at a small loopback server to check a cut-off download and a server-chosen file name.
 */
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

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Surface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    String mUrl;
    ActivityController<DetailActivity> mController;
    DetailActivity mActivity;
    ImageView mImage;

    @Before
    public void setUp() throws Exception {
        mUrl = TestSupport.freshApp().getBaseUrl() + "/images/abstract_1.png";
        TestSupport.frameByFrame();
        AdapterPreload.getInstance(RuntimeEnvironment.getApplication());
        MyWallsPreload.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("url", mUrl);
        mController = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        mActivity = mController.get();
        mImage = (ImageView) mActivity.findViewById(R.id.image);
        // Until the load finishes the view may hold a drawable that is not a BitmapDrawable, so
        // this waits for the real image.
        assertTrue(idleUntil(() -> mImage.getDrawable() instanceof BitmapDrawable));
    }

    static boolean shows(Drawable icon, android.content.res.Resources resources, int drawable) {
        // Compares pixels, not drawable instances, so an icon counts as the resource when its
        // bitmap matches. Both drawables must be BitmapDrawables or the cast throws.
        return ((BitmapDrawable) icon).getBitmap().sameAs(((BitmapDrawable) resources.getDrawable(drawable)).getBitmap());
    }

    /** The download icon the screen's menu shows now. */
    static Drawable downloadIcon(BaseActivity activity) {
        // A fresh menu on each call means the icon reflects the state onCreateOptionsMenu sees
        // now, not one set earlier on a menu item.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_download).getIcon();
    }

    @Test
    public void imageLoadsPansAndGoesInAndOutOfTheCollection() {
        assertEquals(colorOf("abstract_1.png"), colorOf(mImage.getDrawable()));
        Matrix start = new Matrix(mImage.getImageMatrix());
        idle(3000);
        // A changed image matrix after three seconds shows the pan animation is running.
        assertNotEquals(start, mImage.getImageMatrix());

        // The saved copy is named after the URL's last path segment.
        File file = new File(Utils.MY_WALLS_DIR, "abstract_1.png");
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));
        RoboMenuItem download = new RoboMenuItem(R.id.action_download);
        mActivity.onOptionsItemSelected(download);
        assertTrue(idleUntil(() -> file.length() > 0));
        // The icon is set on the passed item only when the save completes, so waiting for it keeps
        // the checks below from running too early.
        idleUntil(() -> download.getIcon() != null);
        assertTrue(shows(download.getIcon(), mActivity.getResources(), R.drawable.content_saved));
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_saved));

        // Pressing the same item while the image is saved asks before deleting, and answerYes
        // confirms.
        mActivity.onOptionsItemSelected(download);
        answerYes();
        assertFalse(file.exists());
        assertTrue(shows(downloadIcon(mActivity), mActivity.getResources(), R.drawable.content_save));

        // The pan, which starts itself again at each end, ends with the screen.
        mController.pause().stop().destroy();
        assertFalse(mActivity.mCurrentAnimator.isStarted());
    }

    /** Turns the screen all the way round: 90 and 270 degrees are landscape, 0 and 180 not. */
    static void turnRound(BaseActivity activity) {
        idle(1000);
        for (int rotation : new int[]{Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270, Surface.ROTATION_0}) {
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
            activity.onConfigurationChanged(new Configuration());
            // Surface rotation constants run 0 to 3 for 0, 90, 180 and 270 degrees, so an odd
            // value marks landscape. The loop ends at ROTATION_0, leaving the display upright.
            assertEquals(rotation % 2 == 1, activity.landscape);
        }
    }

    @Test
    public void turningTheScreenSetsTheOrientation() {
        turnRound(mActivity);
    }

    @Test
    public void shareAndEditHandTheImageOn() throws Exception {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(Utils.SHARE_FILE)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The chooser is started before the share copy is complete, so the file is awaited after
        // the intent is checked.
        assertTrue(idleUntil(() -> new File(Utils.SHARE_FILE).length() > 0));
        // Cleared so that the edit request below is the next one seen.
        shadowOf(mActivity).clearNextStartedActivities();

        // Editing needs the image in the collection: the app offers to add it first.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        answerYes();
        File file = new File(Utils.MY_WALLS_DIR, "abstract_1.png");
        // Editing goes through startActivityForResult, which happens only after the copy into the
        // collection is written.
        assertTrue(idleUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null));
        assertTrue(file.length() > 0);
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent edit = chosen(request);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(file), edit.getData());

        // An editor that hands back its own file: that file takes the image's place.
        File edited = TestSupport.copyImage("space_2.png", new File(Utils.MY_WALLS_DIR, "edited.png"));
        // The editor answers with a file URI elsewhere in the collection folder. The app moves
        // that file over the saved image, so the new file vanishes and the saved one takes
        // space_2's size.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(edited)));
        assertFalse(edited.exists());
        assertEquals(new File("stubs/content/images/space_2.png").length(), file.length());
        // One that wrote to the file itself may hand back nothing.
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(file.exists());
        // Deleting takes the edited file away.
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        answerYes();
        assertFalse(file.exists());
    }

    @Test
    public void roundButtonSetsTheWallpaperAndTapShowsTheCurrentOne() throws Exception {
        mActivity.findViewById(R.id.detail_set).performClick();
        // Item 0 of the set dialog hands the image to a chooser for other apps.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent setAs = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // That chooser gets the share copy, not the collection file.
        assertEquals(Uri.fromFile(new File(Utils.SHARE_FILE)), setAs.getData());

        mActivity.findViewById(R.id.detail_set).performClick();
        // Item 3 sets the wallpaper inside the app, and the shadow's system bitmap appears once
        // that finishes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(mActivity));
        assertTrue(idleUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertEquals(colorOf("abstract_1.png"), colorOf(WallpaperManager.getInstance(mActivity).getDrawable()));

        ImageView preview = (ImageView) mActivity.findViewById(R.id.thumbnail_preview);
        // The first tap shows the thumbnail preview holding the wallpaper just set, and the second
        // tap hides it.
        mImage.performClick();
        assertTrue(mActivity.previewShowing);
        assertNotNull(preview.getDrawable());
        assertEquals(colorOf("abstract_1.png"), colorOf(preview.getDrawable()));
        mImage.performClick();
        assertFalse(mActivity.previewShowing);
    }

    /** A server on this machine that answers every request with response and then hangs up. */
    static ServerSocket serve(byte[] response) throws IOException {
        // Port 0 takes any free port, which getLocalPort reports. The backlog is 5, and only the
        // loopback address listens.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads and ignores request lines up to the blank line that ends the headers,
                    // or to end of stream. Any body is left unread.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // Leaving the try closes the socket right after the response, so a body
                    // shorter than announced reaches the client as a cut connection.
                    client.getOutputStream().write(response);
                } catch (IOException closed) {
                    // accept throws once the server socket is closed, which ends this thread; an
                    // IOException on one client ends it too.
                    return;
                }
            }
        });
        // Daemon, so a server left open never keeps the test JVM running.
        serving.setDaemon(true);
        serving.start();
        return server;
    }

    private DetailActivity download(ServerSocket server, RoboMenuItem download) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getLocalPort() + "/images/cut.png");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        activity.onOptionsItemSelected(download);
        // The icon is set on the item whether the download succeeds or fails, so this waits for
        // either outcome.
        assertTrue(idleUntil(() -> download.getIcon() != null));
        return activity;
    }

    @Test
    public void downloadThatBreaksOffLeavesNoFile() throws Exception {
        // Part of the image, then the line drops.
        ServerSocket server = serve(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n"
                + new String(new char[512])).getBytes());
        RoboMenuItem item = new RoboMenuItem(R.id.action_download);
        DetailActivity activity = download(server, item);
        // Closing ends the serving thread; the checks below read only local state.
        server.close();
        // Nothing of the partial body is left under the name the URL gives.
        assertFalse(new File(Utils.MY_WALLS_DIR, "cut.png").exists());
        assertTrue(shows(item.getIcon(), activity.getResources(), R.drawable.content_save));
    }

    @Test
    public void downloadKeepsTheNameTheServerGivesIt() throws Exception {
        byte[] image = java.nio.file.Files.readAllBytes(new File("stubs/content/images/space_1.png").toPath());
        // Content-Length lets the client read exactly the image. Content-Disposition names it
        // sky.png, which takes the place of cut.png from the URL.
        ServerSocket server = serve(concat(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length
                + "\r\nContent-Disposition: attachment; filename=sky.png\r\nConnection: close\r\n\r\n").getBytes(), image));
        RoboMenuItem item = new RoboMenuItem(R.id.action_download);
        DetailActivity activity = download(server, item);
        File sky = new File(Utils.MY_WALLS_DIR, "sky.png");
        assertEquals(image.length, sky.length());
        assertTrue(shows(item.getIcon(), activity.getResources(), R.drawable.content_saved));

        activity.onOptionsItemSelected(item);
        answerYes();
        server.close();
        assertFalse(sky.exists());
    }

    private static byte[] concat(byte[] head, byte[] body) {
        // copyOf keeps head and pads with zeros to the full length, and the body then overwrites
        // the padding from index head.length. For example, a 3-byte head and a 5-byte body give 8
        // bytes, with the body at indexes 3 to 7.
        byte[] all = java.util.Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }
}
