/*
 * Connects each view field of SettingsActivity to its view in the activity's layout, and later
 * clears those fields. bind looks up each resource id under source with findRequiredView, which
 * fails with the given field description if the view is absent. It then casts the view to the
 * field's declared type with castView. unbind sets the same fifteen fields back to null. bind must
 * run after the activity's layout is set, because every lookup goes through source.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;

/**
 * T is generic, so one binder serves SettingsActivity and any subclass. The binder writes the
 * fields directly, so they must be visible from this package.
 */
public class SettingsActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.SettingsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines handles one field: it requires the view, then casts it. The ids are
   * independent of one another, so the order of the pairs does not affect the result.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.memory_cache_switch, "field 'cacheSwitch'");
    target.cacheSwitch = finder.castView(view, R.id.memory_cache_switch, "field 'cacheSwitch'");
    view = finder.findRequiredView(source, R.id.splash_switch, "field 'splash'");
    target.splash = finder.castView(view, R.id.splash_switch, "field 'splash'");
    view = finder.findRequiredView(source, R.id.live_paper_settings, "field 'mLivePaperSettings'");
    target.mLivePaperSettings = finder.castView(view, R.id.live_paper_settings, "field 'mLivePaperSettings'");
    view = finder.findRequiredView(source, R.id.screen_saver, "field 'saver'");
    target.saver = finder.castView(view, R.id.screen_saver, "field 'saver'");
    view = finder.findRequiredView(source, R.id.right_panel_content, "field 'right'");
    target.right = finder.castView(view, R.id.right_panel_content, "field 'right'");
    view = finder.findRequiredView(source, R.id.left_panel_content, "field 'left'");
    target.left = finder.castView(view, R.id.left_panel_content, "field 'left'");
    view = finder.findRequiredView(source, R.id.dashboard_scrollview, "field 'mScroll'");
    target.mScroll = finder.castView(view, R.id.dashboard_scrollview, "field 'mScroll'");
    view = finder.findRequiredView(source, R.id.gridView1, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView1, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.settings_background, "field 'background'");
    target.background = finder.castView(view, R.id.settings_background, "field 'background'");
    view = finder.findRequiredView(source, R.id.live_paper_settings_image, "field 'mPaperSettings'");
    target.mPaperSettings = finder.castView(view, R.id.live_paper_settings_image, "field 'mPaperSettings'");
    view = finder.findRequiredView(source, R.id.dream_settings_image, "field 'mDreamSettings'");
    target.mDreamSettings = finder.castView(view, R.id.dream_settings_image, "field 'mDreamSettings'");
    view = finder.findRequiredView(source, R.id.right_panel_summary, "field 'rightText'");
    target.rightText = finder.castView(view, R.id.right_panel_summary, "field 'rightText'");
    view = finder.findRequiredView(source, R.id.left_panel_summary, "field 'leftText'");
    target.leftText = finder.castView(view, R.id.left_panel_summary, "field 'leftText'");
    view = finder.findRequiredView(source, R.id.left_panel_preview, "field 'mLeftPreview'");
    target.mLeftPreview = finder.castView(view, R.id.left_panel_preview, "field 'mLeftPreview'");
    view = finder.findRequiredView(source, R.id.right_panel_preview, "field 'mRightPreview'");
    target.mRightPreview = finder.castView(view, R.id.right_panel_preview, "field 'mRightPreview'");
  }

  /**
   * Drops every reference that bind set, so the target no longer holds its views. Nothing is
   * detached from the layout.
   */
  @Override public void unbind(T target) {
    target.cacheSwitch = null;
    target.splash = null;
    target.mLivePaperSettings = null;
    target.saver = null;
    target.right = null;
    target.left = null;
    target.mScroll = null;
    target.gridView = null;
    target.background = null;
    target.mPaperSettings = null;
    target.mDreamSettings = null;
    target.rightText = null;
    target.leftText = null;
    target.mLeftPreview = null;
    target.mRightPreview = null;
  }
}
