package com.zalsavex.library.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsavex.library.lib.R;
import com.zalsavex.library.lib.adapters.CircularLoopAdapter;
import com.zalsavex.library.lib.provider.ScrollConfigOptions;

/**
 * Two lists side by side with a gap between them. Both scroll on by themselves at their own paces
 * once started, and scrolling one by hand moves the other with it.
 */
public class ListBuddiesLayout extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = ListBuddiesLayout.class.getSimpleName();

    private static final int DEFAULT_SPEED = 2;
    // How many times faster the chosen list runs until setAutoScrollFaster names a factor.
    private static final int DEFAULT_FACTOR = 2;
    // Milliseconds between two steps of the automatic scroll.
    private static final int SCROLL_STEP_DELAY = 20;

    public interface OnBuddyItemClickListener {
        /**
         * buddy is 0 for the left list and 1 for the right one; position is the item's index in
         * the adapter's own list.
         */
        void onBuddyItemClicked(AdapterView<?> parent, View view, int buddy, int position, long id);
    }

    private final ListView mListViewLeft;
    private final ListView mListViewRight;
    private final View mGap;
    private final Handler mHandler = new Handler();

    private int mSpeed;
    private int mFactor = DEFAULT_FACTOR;
    private int mAutoScrollFaster;
    private int mManualScrollFaster;
    private int mSpeedLeft;
    private int mSpeedRight;
    private boolean mScrolling;
    private float mLastTouchY;
    private OnBuddyItemClickListener mItemClickListener;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            mListViewLeft.scrollListBy(mSpeedLeft);
            mListViewRight.scrollListBy(mSpeedRight);
            mHandler.postDelayed(this, SCROLL_STEP_DELAY);
        }
    };

    public ListBuddiesLayout(Context context) {
        this(context, null);
    }

    public ListBuddiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.listbuddies, this, true);
        mListViewLeft = (ListView) findViewById(R.id.list_left);
        mListViewRight = (ListView) findViewById(R.id.list_right);
        mGap = findViewById(R.id.gap);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListBuddiesOptions);
        int defaultGap = getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists);
        setGap(a.getDimensionPixelSize(R.styleable.ListBuddiesOptions_gap, defaultGap));
        mGap.setBackgroundColor(a.getColor(R.styleable.ListBuddiesOptions_gapColor, Color.TRANSPARENT));
        mSpeed = a.getInt(R.styleable.ListBuddiesOptions_speed, DEFAULT_SPEED);
        Drawable divider = a.getDrawable(R.styleable.ListBuddiesOptions_listsDivider);
        int dividerHeight = a.getDimensionPixelSize(R.styleable.ListBuddiesOptions_listsDividerHeight, defaultGap);
        mAutoScrollFaster = a.getInt(R.styleable.ListBuddiesOptions_autoScrollFaster,
                ScrollConfigOptions.RIGHT.getConfigValue());
        mManualScrollFaster = a.getInt(R.styleable.ListBuddiesOptions_scrollFaster,
                ScrollConfigOptions.LEFT.getConfigValue());
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.SelectorOptions);
        int selectorColor = a.getColor(R.styleable.SelectorOptions_selectorColor, Color.TRANSPARENT);
        a.recycle();

        for (ListView list : new ListView[]{mListViewLeft, mListViewRight}) {
            list.setDivider(divider != null ? divider : new ColorDrawable(Color.TRANSPARENT));
            list.setDividerHeight(dividerHeight);
            list.setSelector(new ColorDrawable(selectorColor));
            list.setOnTouchListener(this);
        }
        mListViewLeft.setOnItemClickListener(new ItemClick(0));
        mListViewRight.setOnItemClickListener(new ItemClick(1));
        setPaces();
    }

    public void setAdapters(ListAdapter left, ListAdapter right) {
        setLeftAdapter(left);
        setRightAdapter(right);
    }

    public void setLeftAdapter(ListAdapter adapter) {
        setAdapter(mListViewLeft, adapter);
    }

    public void setRightAdapter(ListAdapter adapter) {
        setAdapter(mListViewRight, adapter);
    }

    private void setAdapter(ListView list, ListAdapter adapter) {
        list.setAdapter(adapter);
        if (adapter instanceof CircularLoopAdapter && adapter.getCount() > 0) {
            // Starts in the middle of the endless range, on the first item, so the list can
            // scroll either way.
            int middle = adapter.getCount() / 2;
            list.setSelection(middle - ((CircularLoopAdapter) adapter).getCircularPosition(middle));
        }
    }

    public void setOnItemClickListener(OnBuddyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void startScroll() {
        if (!mScrolling) {
            mScrolling = true;
            mHandler.post(mScrollStep);
        }
    }

    public void stopScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mScrollStep);
    }

    /**
     * A layout whose window has gone away (a dream that ended) scrolls no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    /**
     * A dreaming layout has no one to start it, so it scrolls on by itself.
     */
    public void setDreaming(boolean isDreaming) {
        if (isDreaming) startScroll();
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
        setPaces();
    }

    /**
     * The list that option names (ScrollConfigOptions RIGHT or LEFT) scrolls factor times faster;
     * OFF and LINKED scroll both at one pace. Any other option changes nothing.
     */
    public void setAutoScrollFaster(int option, int factor) {
        if (!isOption(option)) return;
        mAutoScrollFaster = option;
        mFactor = factor;
        setPaces();
    }

    /**
     * The list that option names moves faster when the other is scrolled by hand; OFF and LINKED
     * move both alike. Any other option changes nothing.
     */
    public void setManualScrollFaster(int option) {
        if (!isOption(option)) return;
        mManualScrollFaster = option;
    }

    public void setGap(int gap) {
        ViewGroup.LayoutParams params = mGap.getLayoutParams();
        params.width = gap;
        mGap.setLayoutParams(params);
    }

    public void setDividerHeight(int height) {
        mListViewLeft.setDividerHeight(height);
        mListViewRight.setDividerHeight(height);
    }

    private static boolean isOption(int option) {
        return option >= ScrollConfigOptions.OFF.getConfigValue() && option <= ScrollConfigOptions.LINKED.getConfigValue();
    }

    private void setPaces() {
        mSpeedLeft = mSpeed;
        mSpeedRight = mSpeed;
        if (mAutoScrollFaster == ScrollConfigOptions.RIGHT.getConfigValue()) mSpeedRight = mSpeed * mFactor;
        if (mAutoScrollFaster == ScrollConfigOptions.LEFT.getConfigValue()) mSpeedLeft = mSpeed * mFactor;
    }

    /**
     * Moves the list that is not touched by the distance the touched one is dragged, more or less
     * as the manual option says. The touched list scrolls itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float distance = mLastTouchY - event.getY();
            boolean leftTouched = v == mListViewLeft;
            ListView other = leftTouched ? mListViewRight : mListViewLeft;
            int faster = leftTouched ? ScrollConfigOptions.RIGHT.getConfigValue() : ScrollConfigOptions.LEFT.getConfigValue();
            int slower = leftTouched ? ScrollConfigOptions.LEFT.getConfigValue() : ScrollConfigOptions.RIGHT.getConfigValue();
            if (mManualScrollFaster == faster) distance *= DEFAULT_FACTOR;
            if (mManualScrollFaster == slower) distance /= DEFAULT_FACTOR;
            other.scrollListBy(Math.round(distance));
        }
        mLastTouchY = event.getY();
        return false;
    }

    private class ItemClick implements AdapterView.OnItemClickListener {
        private final int mBuddy;

        ItemClick(int buddy) {
            mBuddy = buddy;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItemClickListener == null) return;
            Object adapter = parent.getAdapter();
            int itemPosition = adapter instanceof CircularLoopAdapter
                    ? ((CircularLoopAdapter) adapter).getCircularPosition(position) : position;
            mItemClickListener.onBuddyItemClicked(parent, view, mBuddy, itemPosition, id);
        }
    }
}
