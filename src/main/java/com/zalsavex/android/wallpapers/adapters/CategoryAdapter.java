/*
 * Shows a list of CategoryInfo entries as cards in a RecyclerView. onCreateViewHolder inflates a
 * card layout and lets ButterKnife fill the holder's views. onBindViewHolder then loads the
 * entry's preview with Picasso, sets the title and stores the entry's url on the holder. The
 * constructor keeps the given list by reference, so the item count and the position lookups read
 * whatever the list holds at call time.
 */
package com.zalsavex.android.wallpapers.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.Utils.ScaleToFitWidhtHeigthTransform;
import com.zalsavex.android.wallpapers.models.CategoryInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Class that holds and binds the data retrieved into, and to, the RecyclerView components, the CardViews.
 */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private static final String TAG = CategoryAdapter.class.getCanonicalName();

    private final List<CategoryInfo> mCategoriesInfo;
    private final Context mContext;
    /**
     * Pixel height read once from item_height_small and passed to every preview transform this
     * adapter builds.
     */
    private final int previewSize;

    public CategoryAdapter(List<CategoryInfo> categories, Context context) {
        mCategoriesInfo = categories;
        mContext = context;
        previewSize = mContext.getResources().getDimensionPixelSize(R.dimen.item_height_small);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder categoryViewHolder, int position) {
        CategoryInfo categories = mCategoriesInfo.get(position);
        // A null entry leaves the holder's views and url as they were.
        if (categories != null) {
            // A preview starting with "local" names a file on disk: the prefix is stripped and the
            // rest is loaded as a file uri, e.g. "local/storage/a.jpg" becomes the file
            // /storage/a.jpg. Any other string goes to Picasso as given.
            if (categories.preview.startsWith("local")) {
                File file = new File(categories.preview.replaceFirst("local", ""));
                Picasso.with(mContext).load(Uri.fromFile(file))
                        .placeholder(R.drawable.placeholder_bg).transform(new ScaleToFitWidhtHeigthTransform(previewSize, true))
                        .into(categoryViewHolder.mPreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The card's alpha is animated to fully opaque over 250 ms only once the
                        // image has loaded; onError does nothing.
                        categoryViewHolder.mCardView.animate().alpha(1.0f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                Picasso.with(mContext).load(categories.preview)
                        .placeholder(R.drawable.placeholder_bg).transform(new ScaleToFitWidhtHeigthTransform(previewSize, true))
                        .into(categoryViewHolder.mPreview, new Callback() {
                    @Override
                    public void onSuccess() {
                        categoryViewHolder.mCardView.animate().alpha(1.0f).setDuration(250).start();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            categoryViewHolder.mTitle.setText(categories.title);
            // The entry's url is kept on the holder next to the title that was just set.
            categoryViewHolder.mUrl = categories.url;
        }
    }


    /**
     * Returns the url of the entry at position; an index outside the list makes List.get throw.
     */
    public String getUrlFromPosition(int position) {
        CategoryInfo categories = mCategoriesInfo.get(position);
        return categories.url;
    }

    public String getNameFromPosition(int position) {
        CategoryInfo categories = mCategoriesInfo.get(position);
        // A null entry gives an empty string instead of a title.
        return categories == null ? "" : categories.title;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView adds the item view to its parent
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_card_item, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows nothing rather than failing.
        return mCategoriesInfo == null ? 0 : mCategoriesInfo.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        @Nullable @Bind(R.id.title) TextView mTitle;
        @Nullable @Bind(R.id.image) ImageView mPreview;
        @Nullable @Bind(R.id.card_view) CardView mCardView;
        String mUrl;
        String previewUrl;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
