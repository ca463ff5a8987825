package com.zalsavex.android.wallpapers.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The switch of the live wallpaper and dim settings.
 */
public class CustomSwitch extends Switch {

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
