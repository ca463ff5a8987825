/*
 * Binds the single image view of a CircularAdapter.ViewHolder by id and clears it on unbind. The
 * lookup is optional, so a layout without R.id.image leaves the field null instead of failing.
 */
package com.zalsavex.android.wallpapers.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.zalsavex.android.wallpapers.R;

public class CircularAdapter$ViewHolder$$ViewBinder<T extends CircularAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.image, null);
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.image = null;
  }
}
