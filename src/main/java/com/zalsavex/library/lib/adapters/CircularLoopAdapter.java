package com.zalsavex.library.lib.adapters;

import android.widget.BaseAdapter;

/**
 * This adapter wraps the base adapter functionality to change the number of getCount().
 * It will always return Integer.MAX_VALUE when the number of available element is not 0.
 * The wrapped adapter should use getCircularCount and getCircularPosition() instead of getCount()
 * and getPosition().
 */
public abstract class CircularLoopAdapter extends BaseAdapter {
    private static final String TAG = CircularLoopAdapter.class.getSimpleName();

    @Override
    public int getCount() {
        // With items present, the count is Integer.MAX_VALUE, so the list seems endless.
        return getCircularCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
    protected abstract int getCircularCount();

    public int getCircularPosition(int currentPosition) {
        int circularCount = getCircularCount();
        // Returns 0 when there are no items, which avoids dividing by zero. With 5 items, position
        // 12 maps to 2.
        return circularCount == 0 ? 0 : currentPosition % circularCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
