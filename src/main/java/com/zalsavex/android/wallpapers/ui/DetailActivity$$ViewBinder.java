/*
 * Connects DetailActivity's view fields to its layout. bind looks up each view by resource id and
 * casts it into the matching field, and unbind clears those same four fields.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

public class DetailActivity$$ViewBinder<T extends DetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView is paired with castView for the same id. The text argument names the
   * field, so a missing or wrongly typed view can be reported against it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.thumbnail_preview_container, "field 'container'");
    target.container = finder.castView(view, R.id.thumbnail_preview_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.thumbnail_preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.thumbnail_preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.detail_set, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.detail_set, "field 'mButton'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mImageView = null;
    target.container = null;
    target.preview = null;
    target.mButton = null;
  }
}
