package com.zalsavex.android.wallpapers.provider;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.library.lib.views.ListBuddiesLayout;

public class DayDreamService$$ViewBinder<T extends DayDreamService> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listbuddies, "field 'mListBuddies'");
    target.mListBuddies = (ListBuddiesLayout) finder.castView(view, R.id.listbuddies, "field 'mListBuddies'");
    view = (View) finder.findRequiredView(source, R.id.wallpaper_background, "field 'mBackground'");
    target.mBackground = (ImageView) finder.castView(view, R.id.wallpaper_background, "field 'mBackground'");
    view = (View) finder.findRequiredView(source, R.id.dim_scrim, "field 'mDimScrim'");
    target.mDimScrim = (ImageView) finder.castView(view, R.id.dim_scrim, "field 'mDimScrim'");
  }

  /**
   * Clears the fields so the service stops referring to the views.
   */
  @Override public void unbind(T target) {
    target.mListBuddies = null;
    target.mBackground = null;
    target.mDimScrim = null;
  }
}
