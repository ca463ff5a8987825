/*
 * Plain holder for one category's url, title and preview strings.
 */
package com.zalsavex.android.wallpapers.models;

public class CategoryInfo {

    public String url;
    public String title;
    public String preview;
}
