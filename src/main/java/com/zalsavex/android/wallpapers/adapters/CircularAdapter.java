/*
 * Feeds a list of image strings to a CircularLoopAdapter, mapping each position through
 * getCircularPosition before reading mItems. getView reuses or inflates a row and picks its
 * minimum height. It then loads the image with Picasso, from a file when
 * AdapterPreload.inCollection accepts the string and as a plain string otherwise. The constructor
 * arguments fix the height mode and whether the memory cache is used. spankCache walks the same
 * list to invalidate Picasso's entries.
 */
package com.zalsavex.android.wallpapers.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.AdapterPreload;
import com.zalsavex.android.wallpapers.Utils.ScaleToFitWidhtHeigthTransform;
import com.zalsavex.library.lib.adapters.CircularLoopAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Adapter that loops over the same list of image urls.
 * If the row height is 0, each item holder gets a random height (small, medium or tall).
 */

public class CircularAdapter extends CircularLoopAdapter {
    private static final String TAG = CircularAdapter.class.getSimpleName();
    /**
     * When true, each getView call draws a new random height instead of using mRowHeight.
     */
    boolean randomize;
    private List<String> mItems = new ArrayList<>();
    private final Context mContext;
    private int mRowHeight;

    /**
     * Pixel heights from item_height_small, item_height_medium and item_height_tall, the three
     * values a randomized row can get.
     */
    private final int small;
    private final int medium;
    private final int large;

    /**
     * number and rand are shared by every getView call; rand holds the last height drawn and is
     * only read while randomize is set.
     */
    int number;
    int rand = 0;
    boolean mUseCache = true;

    public CircularAdapter(Context context, int rowHeight, boolean useCache, final List<String> imagesUrl) {
        mContext = context;
        mRowHeight = rowHeight;
        mItems = imagesUrl;
        // An int compared with 0f, so only a rowHeight of exactly 0 turns randomizing on.
        randomize = rowHeight == 0f;
        mUseCache = useCache;
        small = mContext.getResources().getDimensionPixelSize(R.dimen.item_height_small);
        medium = mContext.getResources().getDimensionPixelSize(R.dimen.item_height_medium);
        large = mContext.getResources().getDimensionPixelSize(R.dimen.item_height_tall);
    }

    @Override public String getItem(final int position) {
        // Indexes mItems through getCircularPosition, the same mapping getView uses, so both read
        // the same entry for a given position.
        return mItems.get(getCircularPosition(position));
    }

    @Override protected int getCircularCount() {
        return mItems.size();
    }

    @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;

        View rowView = convertView;
        // A new row is inflated and its holder stored as the tag; a recycled row hands back its
        // holder through getTag, so the image view is bound once per row.
        if (rowView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        if (randomize) {
            // nextInt(1, 4) returns 1, 2 or 3, e.g. 2 picks medium. The switch covers all three,
            // so rand is always set while randomize is true.
            number = ThreadLocalRandom.current().nextInt(1, 4);
            switch (number) {
                case 1:
                    rand = small;
                    break;
                case 2:
                    rand = medium;
                    break;
                case 3:
                    rand = large;
                    break;
            }
        }
        // The same height is passed to the transform below, so the view's minimum height and the
        // image's scaling use one value.
        holder.image.setMinimumHeight(randomize ? rand : mRowHeight); //here we set the min height of the rowholder for aesthetics

        if (mUseCache) {
            String image = mItems.get(getCircularPosition(position));
            // A string accepted by AdapterPreload.inCollection is treated as a file path and
            // loaded through a file uri; any other string goes to Picasso as given.
            if (AdapterPreload.inCollection(image))
                Picasso.with(mContext).load(Uri.fromFile(new File(image))).placeholder(R.drawable.placeholder_bg)
                   .transform(new ScaleToFitWidhtHeigthTransform(randomize ? rand : mRowHeight, true)).into(holder.image);
            else
                Picasso.with(mContext).load(image).placeholder(R.drawable.placeholder_bg)
                   .transform(new ScaleToFitWidhtHeigthTransform(randomize ? rand : mRowHeight, true)).into(holder.image);
        }
        else {
            // same loading, but bypassing the memory cache
            String image = mItems.get(getCircularPosition(position));
            // This branch repeats the cached path with skipMemoryCache added, so a change to the
            // load chain has to be made in all four calls.
            if (AdapterPreload.inCollection(image))
                Picasso.with(mContext).load(Uri.fromFile(new File(image))).placeholder(R.drawable.placeholder_bg)
                   .transform(new ScaleToFitWidhtHeigthTransform(randomize ? rand : mRowHeight, true)).skipMemoryCache().into(holder.image);
            else
                Picasso.with(mContext).load(image).placeholder(R.drawable.placeholder_bg)
                   .transform(new ScaleToFitWidhtHeigthTransform(randomize ? rand : mRowHeight, true)).skipMemoryCache().into(holder.image);
        }

        return rowView;
    }

    /**
     * Spank memory cache. Invalidates the cached entry of every item in the list.
     */
    public void spankCache() {
        // Runs once per list entry and invalidates each entry under the key it was loaded by:
        // collection files by their file uri, others by their string.
        int loop = mItems.size();
        // Positions 0 to size-1 go through getCircularPosition, the same mapping getView uses; an
        // empty list runs no iterations.
        for (int i = 0; i < loop; i++) {
             String image = mItems.get(getCircularPosition(i));
             if (AdapterPreload.inCollection(image)) Picasso.with(mContext).invalidate(new File(image));
             else Picasso.with(mContext).invalidate(image);
        }
    }

    /**
     * Holds the row's image view, bound as an optional view, so it may be null if the layout lacks
     * the id.
     */
    static class ViewHolder {

        @Nullable @Bind(R.id.image) ImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
