/*
 * Binds the splash screen's list layout, background image, next button and center layout to the
 * target's fields by resource id, and clears them again. Each lookup goes through ButterKnife,
 * which fails when a view is missing, and casts the view to the field's type. The string names the
 * field in that error.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

public class MainActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listbuddies, "field 'mListBuddies'");
    target.mListBuddies = finder.castView(view, R.id.listbuddies, "field 'mListBuddies'");
    view = finder.findRequiredView(source, R.id.intro_background, "field 'background'");
    target.background = finder.castView(view, R.id.intro_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.next, "field 'button'");
    target.button = finder.castView(view, R.id.next, "field 'button'");
    view = finder.findRequiredView(source, R.id.center_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.center_layout, "field 'layout'");
  }

  /**
   * Nulls the same four fields that bind set, so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.mListBuddies = null;
    target.background = null;
    target.button = null;
    target.layout = null;
  }
}
