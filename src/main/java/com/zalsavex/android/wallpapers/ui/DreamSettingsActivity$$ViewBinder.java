/*
 * Connects the ten annotated view fields of the settings activity to the views in its inflated
 * layout, and later drops those references. The binder is reached through ButterKnife.bind(this),
 * which the activity calls in onCreate right after setContentView, so the layout has to exist
 * before bind runs. Unbind clears the same ten fields that bind sets.
 */
package com.zalsavex.android.wallpapers.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalsavex.android.wallpapers.R;
import com.zalsavex.android.wallpapers.ui.views.CustomSwitch;

public class DreamSettingsActivity$$ViewBinder<T extends com.zalsavex.android.wallpapers.ui.DreamSettingsActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field takes two steps: findRequiredView looks the ID up in source, and castView
     * converts the view to the field's declared type. The quoted description names the field, so a
     * view that is missing or of the wrong type fails binding with a message that points at that
     * field rather than at a bare ID.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dim_switch, "field 'mDimSwitch'");
        target.mDimSwitch = finder.castView(view, R.id.dim_switch, "field 'mDimSwitch'");
        view = finder.findRequiredView(source, R.id.seekBarDim, "field 'mSeekBarDim'");
        target.mSeekBarDim = finder.castView(view, R.id.seekBarDim, "field 'mSeekBarDim'");
        view = finder.findRequiredView(source, R.id.seekBarDimValue, "field 'seekBarDimValue'");
        target.seekBarDimValue = finder.castView(view, R.id.seekBarDimValue, "field 'seekBarDimValue'");
        view = finder.findRequiredView(source, R.id.dream_settings_background, "field 'background'");
        target.background = finder.castView(view, R.id.dream_settings_background, "field 'background'");
        view = finder.findRequiredView(source, R.id.right_panel_content, "field 'right'");
        target.right = finder.castView(view, R.id.right_panel_content, "field 'right'");
        view = finder.findRequiredView(source, R.id.left_panel_content, "field 'left'");
        target.left = finder.castView(view, R.id.left_panel_content, "field 'left'");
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
     * Nulls every field that bind assigned, so the activity stops holding views from a torn-down
     * layout; any later access to these fields would then throw a NullPointerException.
     */
    @Override public void unbind(T target) {
        target.mDimSwitch = null;
        target.mSeekBarDim = null;
        target.seekBarDimValue = null;
        target.background = null;
        target.right = null;
        target.left = null;
        target.rightText = null;
        target.leftText = null;
        target.mLeftPreview = null;
        target.mRightPreview = null;
    }
}
