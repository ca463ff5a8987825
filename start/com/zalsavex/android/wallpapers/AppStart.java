package com.zalsavex.android.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.zalsavex.android.wallpapers.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric the way a home screen does: it resolves the launcher entry of
 * the manifest, opens it, presses on through the splash to the home screen, prints each screen and
 * saves a picture of it into target/screens. The content server stand-in runs meanwhile.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int mScreen = 0;

    @Test
    public void start() throws Exception {
        ContentServer server = TestSupport.freshApp();
        System.out.println("Content server at " + server.getBaseUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity activity = show(launcher);

        // The first run waits for the Next button.
        View next = activity.findViewById(R.id.next);
        TestSupport.idleUntil(() -> next.getVisibility() == View.VISIBLE);
        TestSupport.idle(1000);
        save(activity);
        System.out.println("Pressing Next");
        next.performClick();

        Activity home = show(shadowOf(activity).getNextStartedActivity());
        TestSupport.idle(3000);
        save(home);
        server.stop();
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Showing " + type.getSimpleName());
        TestSupport.idle(500);
        save(activity);
        return activity;
    }

    private void save(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A view animation starts on the first frame drawn and reads the frame's time, which only
        // the system's own drawing sets: draw one frame, let it run, then draw the next.
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(new Canvas(bitmap));
        TestSupport.idle(1600);
        ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++mScreen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
