/*
 * Checks that PhotoPreload indexes the camera folder's images, with subfolders and upper-case
 * extensions included and other files left out. It also checks that an image created after the
 * first scan is picked up.
 */
package com.zalsavex.android.wallpapers.Utils;

import static com.zalsavex.android.wallpapers.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsavex.android.wallpapers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreloadTest {

    @Test
    public void indexesTheCameraImagesAndRescansWhenOneIsCreated() throws Exception {
        TestSupport.freshApp();
        File camera = new File(PhotoPreload.getPhotoDir());
        // A subfolder shows that the scan reaches below the top level.
        new File(camera, "2026").mkdirs();
        new File(camera, "a.jpg").createNewFile();
        new File(camera, "2026/b.PNG").createNewFile();
        new File(camera, "notes.txt").createNewFile();

        // The scan runs in the background, so idleUntil runs the looper until photos appear.
        PhotoPreload.getInstance();
        assertTrue(idleUntil(PhotoPreload::hasPhotos));
        List<String> photos = new ArrayList<>(PhotoPreload.getPhotos());
        // The order of the found paths is not fixed, so they are sorted before comparing.
        photos.sort(null);
        assertEquals(Arrays.asList(camera + "/2026/b.PNG", camera + "/a.jpg"), photos);

        // No further getInstance call follows, so the count of three must come from the file being
        // noticed on its own.
        new File(camera, "c.gif").createNewFile();
        assertTrue(idleUntil(() -> PhotoPreload.getPhotos().size() == 3));
        assertTrue(PhotoPreload.getPhotos().contains(camera + "/c.gif"));
    }
}
