/*
 * Binds seven views of a GreenRoom layout to its fields and later releases them, following
 * ButterKnife's Unbinder contract. The constructor resolves each view by id within the source view
 * and casts it to the field's type; a missing view raises an exception that names the field.
 * unbind nulls the same seven fields and the target, and a second call throws because the target
 * is already gone.
 */
package com.oe.platform.android.styles.green;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenRoom_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind; this null check is what detects a repeated unbind.
     */
    private GreenRoom target;

    public GreenRoom_ViewBinding(GreenRoom target, View source) {
        // The lookup order differs from the field order in GreenRoom, which does not matter
        // because each lookup is independent.
        this.target = target;
        target.mVpCover = Utils.findRequiredViewAsType(source, R.id.vp_cover, "field 'mVpCover'",
            ViewPager.class);
        target.mHsvIndicator = Utils.findRequiredViewAsType(source, R.id.hsv_indicator,
            "field 'mHsvIndicator'", HorizontalScrollView.class);
        target.mLlIndicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator,
            "field 'mLlIndicator'", LinearLayout.class);
        target.mRvRoom = Utils.findRequiredViewAsType(source, R.id.rv_room, "field 'mRvRoom'",
            RecyclerView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'",
            TextView.class);
        target.mTvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mTvState'",
            TextView.class);
        target.mIvBluetooth = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth,
            "field 'mIvBluetooth'", ImageView.class);
    }

    @Override
    public void unbind() {
        GreenRoom target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call fails the check above.
        this.target = null;

        target.mVpCover = null;
        target.mHsvIndicator = null;
        target.mLlIndicator = null;
        target.mRvRoom = null;
        target.mTvEmpty = null;
        target.mTvState = null;
        target.mIvBluetooth = null;
    }
}
