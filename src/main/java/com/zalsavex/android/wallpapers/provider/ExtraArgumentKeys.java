package com.zalsavex.android.wallpapers.provider;

/**
 * Keys of the arguments handed to fragments.
 */
public enum ExtraArgumentKeys {
    OPEN_ACTIVITES
}
