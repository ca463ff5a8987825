package com.zalsavex.android.wallpapers.provider;

/**
 * Names of the preferences files.
 */
public enum SharedPrefFiles {
    CUSTOMIZE_SETTINGS
}
