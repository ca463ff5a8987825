/*
 * Generated view binding for CategoryActivity. bind finds the card list and the background view by
 * id in the given source, casts each one to its field's type and assigns it to the target. The
 * quoted field name identifies the field if a lookup or cast fails.
 */
package com.zalsavex.android.wallpapers.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

public class CategoryActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.CategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.cardList, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.categories_background, "field 'background'");
    target.background = finder.castView(view, R.id.categories_background, "field 'background'");
  }

  /**
   * Clears both bound fields so the target no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.background = null;
  }
}
