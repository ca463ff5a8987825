/*
 * Declares only the callbacks through which the customizing settings reach the two lists. The
 * fragment itself adds nothing to Fragment.
 */
package com.zalsavex.android.wallpapers.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Holds the calls that customize the two scrolling lists.
 */
public class CustomizeFragment extends Fragment {

    public interface OnCustomizeListener {
        void setDreaming(boolean isDreaming);

        void setGap(int gapValue);

        void setSpeed(int speedValue);

        void setDividerHeight(int dividerValue);

        void setAutoScrollFaster(int autoScrollOption, int duration);

        void setScrollFaster(int manualOption);

        void setLeftSize(float sizeValue);

        void setRightSize(float sizeValue);
    }
}
