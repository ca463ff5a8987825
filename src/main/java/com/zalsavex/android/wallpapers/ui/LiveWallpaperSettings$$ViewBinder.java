/*
 * Binds the five views of the live wallpaper settings screen to the target activity's fields by
 * resource id, and clears those fields again. bind looks up each view by its id, fails through
 * ButterKnife when one is missing, and casts it to the field's declared type. unbind nulls the
 * same five fields.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

public class LiveWallpaperSettings$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.LiveWallpaperSettings> implements ButterKnife.ViewBinder<T> {
  /**
   * The string argument names the field in ButterKnife's error message when the id is absent or
   * the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_wallpaper_settings_background, "field 'mBackground'");
    target.mBackground = finder.castView(view, R.id.live_wallpaper_settings_background, "field 'mBackground'");
    view = finder.findRequiredView(source, R.id.image, "field 'mCardPreview'");
    target.mCardPreview = finder.castView(view, R.id.image, "field 'mCardPreview'");
    view = finder.findRequiredView(source, R.id.title, "field 'mCardCategoryText'");
    target.mCardCategoryText = finder.castView(view, R.id.title, "field 'mCardCategoryText'");
    view = finder.findRequiredView(source, R.id.change_content, "field 'mChangeContent'");
    target.mChangeContent = finder.castView(view, R.id.change_content, "field 'mChangeContent'");
    view = finder.findRequiredView(source, R.id.live_paper_switch, "field 'live'");
    target.live = finder.castView(view, R.id.live_paper_switch, "field 'live'");
  }

  /**
   * Drops the references so the unbound activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.mBackground = null;
    target.mCardPreview = null;
    target.mCardCategoryText = null;
    target.mChangeContent = null;
    target.live = null;
  }
}
