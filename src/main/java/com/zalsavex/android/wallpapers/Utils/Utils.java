/*
 * Holds the app's folder paths under the public "wallpapers" directory of external storage, and
 * file helpers built around one stream copy loop. unzip, copyTo and zip open their streams in
 * try-with-resources and hand them to copy. copyTo and zip print and swallow an IOException, while
 * unzip passes it to its caller. getPath and getFileName ask the content resolver about content
 * URIs, and fall back to the URI's path for any other scheme or an empty cursor.
 */
package com.zalsavex.android.wallpapers.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The app's folders and its file helpers.
 */
public class Utils {
    private static final String TAG = Utils.class.getCanonicalName();

    /**
     * Computed once, when the class loads, so a later change of the storage root does not move any
     * of these paths.
     */
    public static final String BASE_DIRECTORY = Environment.getExternalStoragePublicDirectory("wallpapers").toString();
    // Ends in "/", so a bare file name can be appended.
    public static final String MY_WALLS_DIR = BASE_DIRECTORY + "/MY_WALLS/";
    /**
     * Unlike MY_WALLS_DIR it has no trailing slash, so an appended name needs its own separator.
     */
    public static final String LIVE_WALLS_DIR = BASE_DIRECTORY + "/LIVE_WALLS";
    // Outside MY_WALLS, so it never shows in the collection.
    public static final String SHARE_FILE = BASE_DIRECTORY + "/share_file.png";

    public static void unzip(String zipPath, String targetDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            // A directory entry only creates its folder. A file entry creates its parent folders
            // first, because a zip need not list its directories.
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // ZipInputStream returns -1 at the end of the current entry, so copy stops
                        // there and the stream stays open for the next entry.
                        copy(in, out);
                    }
                }
            }
        }
    }

    public static void copyTo(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the named files of MY_WALLS_DIR into one zip at zipPath.
     */
    public static void zip(Context context, String[] files, String zipPath) {
        // Each name is read from MY_WALLS_DIR and stored under that bare name. An IOException on
        // any file ends the loop at that name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String name : files) {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(MY_WALLS_DIR + name)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read may return fewer bytes than the buffer holds, so only the bytes read are written.
        // It returns -1 only at the end of the stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String getDate() {
        // A 24-hour clock, with digits fixed by Locale.US whatever the device's locale, so stamps
        // sort in time order as text.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getPath(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // Only the first row is read. A null cursor or an empty result falls through to
                // uri.getPath().
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            }
        }
        return uri.getPath();
    }

    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            }
        }
        return new File(uri.getPath()).getName();
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf(".");
        // The text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or one ending in
        // a dot, gives "".
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public static boolean validate(String path) {
        // String.matches anchors the pattern, so the whole path must match, not just a part of it.
        return path.matches(PhotoPreload.AsyncFileLoader.IMAGE_REGEX_PATTERN);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
