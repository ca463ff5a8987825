/*
 * Generated view binding for CategoryPreviewActivity. bind finds the grid, the select button, the
 * container layout and the category title by id in the source, casts each one to its field's type
 * and assigns it to the target. The quoted field name identifies the field if a lookup or cast
 * fails.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.ui.views.ExpandableHeightGridView;

public class CategoryPreviewActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.CategoryPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView1, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView1, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.select_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.select_button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.container, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.container, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.category_text, "field 'mCategoryText'");
    target.mCategoryText = finder.castView(view, R.id.category_text, "field 'mCategoryText'");
  }

  /**
   * Nulls all four bound fields so the target drops its view references.
   */
  @Override public void unbind(T target) {
    target.gridView = null;
    target.mButton = null;
    target.mLayout = null;
    target.mCategoryText = null;
  }
}
