/*
 * Fills the three bound view fields of a DayDreamService from views looked up by id in a source
 * view, and clears them again on unbind.
 */
package com.zalsavex.android.wallpapers.provider;

import android.view.View;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

public class DayDreamService$$ViewBinder<T extends DayDreamService> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking any of the three ids fails here rather
   * than leaving a field null; the quoted text names the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listbuddies, "field 'mListBuddies'");
    target.mListBuddies = finder.castView(view, R.id.listbuddies, "field 'mListBuddies'");
    view = finder.findRequiredView(source, R.id.wallpaper_background, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.wallpaper_background, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.dim_scrim, "field 'mDimScrim'");
    target.mDimScrim = finder.castView(view, R.id.dim_scrim, "field 'mDimScrim'");
  }

  /**
   * Dropping the references lets the views be freed after the dream window detaches;
   * DayDreamService reaches this through ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.mListBuddies = null;
    target.mBackground = null;
    target.mDimScrim = null;
  }
}
