/*
 * Wires the three views of a category card into a CategoryViewHolder and clears them again. bind
 * looks up the title, image and card views by id in source and casts each into its field. unbind
 * sets the same three fields to null, so it pairs with a prior bind on that holder.
 */
package com.zalsavex.android.wallpapers.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.zalsavex.android.wallpapers.R;

public class CategoryAdapter$CategoryViewHolder$$ViewBinder<T extends CategoryAdapter.CategoryViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The lookup is optional, so a layout without this id leaves the field null instead of
    // failing; the same holds for the two lookups below.
    view = finder.findOptionalView(source, R.id.title, null);
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findOptionalView(source, R.id.image, null);
    target.mPreview = finder.castView(view, R.id.image, "field 'mPreview'");
    view = finder.findOptionalView(source, R.id.card_view, null);
    target.mCardView = finder.castView(view, R.id.card_view, "field 'mCardView'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mPreview = null;
    target.mCardView = null;
  }
}
