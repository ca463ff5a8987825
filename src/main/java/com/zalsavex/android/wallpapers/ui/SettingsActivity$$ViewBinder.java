package com.zalsavex.android.wallpapers.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.ui.views.ExpandableHeightGridView;

public class SettingsActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.SettingsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if an id is absent from the layout, and castView fails if the view is
   * not the field's type. A layout change that drops or retypes a view breaks binding at startup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.memory_cache_switch, "field 'cacheSwitch'");
    target.cacheSwitch = (Switch) finder.castView(view, R.id.memory_cache_switch, "field 'cacheSwitch'");
    view = (View) finder.findRequiredView(source, R.id.splash_switch, "field 'splash'");
    target.splash = (Switch) finder.castView(view, R.id.splash_switch, "field 'splash'");
    view = (View) finder.findRequiredView(source, R.id.live_paper_settings, "field 'mLivePaperSettings'");
    target.mLivePaperSettings = (LinearLayout) finder.castView(view, R.id.live_paper_settings, "field 'mLivePaperSettings'");
    view = (View) finder.findRequiredView(source, R.id.screen_saver, "field 'saver'");
    target.saver = (LinearLayout) finder.castView(view, R.id.screen_saver, "field 'saver'");
    view = (View) finder.findRequiredView(source, R.id.right_panel_content, "field 'right'");
    target.right = (LinearLayout) finder.castView(view, R.id.right_panel_content, "field 'right'");
    view = (View) finder.findRequiredView(source, R.id.left_panel_content, "field 'left'");
    target.left = (LinearLayout) finder.castView(view, R.id.left_panel_content, "field 'left'");
    view = (View) finder.findRequiredView(source, R.id.dashboard_scrollview, "field 'mScroll'");
    target.mScroll = (ScrollView) finder.castView(view, R.id.dashboard_scrollview, "field 'mScroll'");
    view = (View) finder.findRequiredView(source, R.id.gridView1, "field 'gridView'");
    target.gridView = (ExpandableHeightGridView) finder.castView(view, R.id.gridView1, "field 'gridView'");
    view = (View) finder.findRequiredView(source, R.id.settings_background, "field 'background'");
    target.background = (ImageView) finder.castView(view, R.id.settings_background, "field 'background'");
    view = (View) finder.findRequiredView(source, R.id.live_paper_settings_image, "field 'mPaperSettings'");
    target.mPaperSettings = (ImageView) finder.castView(view, R.id.live_paper_settings_image, "field 'mPaperSettings'");
    view = (View) finder.findRequiredView(source, R.id.dream_settings_image, "field 'mDreamSettings'");
    target.mDreamSettings = (ImageView) finder.castView(view, R.id.dream_settings_image, "field 'mDreamSettings'");
    view = (View) finder.findRequiredView(source, R.id.right_panel_summary, "field 'rightText'");
    target.rightText = (TextView) finder.castView(view, R.id.right_panel_summary, "field 'rightText'");
    view = (View) finder.findRequiredView(source, R.id.left_panel_summary, "field 'leftText'");
    target.leftText = (TextView) finder.castView(view, R.id.left_panel_summary, "field 'leftText'");
    view = (View) finder.findRequiredView(source, R.id.left_panel_preview, "field 'mLeftPreview'");
    target.mLeftPreview = (ImageView) finder.castView(view, R.id.left_panel_preview, "field 'mLeftPreview'");
    view = (View) finder.findRequiredView(source, R.id.right_panel_preview, "field 'mRightPreview'");
    target.mRightPreview = (ImageView) finder.castView(view, R.id.right_panel_preview, "field 'mRightPreview'");
  }

  /**
   * Clears every bound field so the activity no longer holds its views. Any field added to the
   * binding must be cleared here too.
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
