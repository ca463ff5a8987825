/*
 * Copies two views from the inflated layout into the fragment's bound fields, checking each view's
 * id and type, and sets both fields to null again on unbind.
 */
package com.zalsavex.android.wallpapers.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.library.lib.views.ListBuddiesLayout;

public class ListBuddiesFragment$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.fragments.ListBuddiesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description ButterKnife shows in its error if the view is
    // missing or cannot be cast.
    view = finder.findRequiredView(source, R.id.listbuddies, "field 'mListBuddies'");
    target.mListBuddies = finder.castView(view, R.id.listbuddies, "field 'mListBuddies'");
    view = finder.findRequiredView(source, R.id.wallpaper_background, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.wallpaper_background, "field 'mBackground'");
  }

  @Override public void unbind(T target) {
    target.mListBuddies = null;
    target.mBackground = null;
  }
}
