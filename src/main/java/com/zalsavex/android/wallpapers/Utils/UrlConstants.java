/*
 * Holds the remote address of the wallpaper category list JSON.
 */
package com.zalsavex.android.wallpapers.Utils;

public class UrlConstants {

    public static final String CATEGORIES = "https://wallpapers.example/Drop/master/drop_categories.json";
}
