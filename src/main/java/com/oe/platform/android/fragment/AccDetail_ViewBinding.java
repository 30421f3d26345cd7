/*
 * Fills AccDetail's four view fields from its inflated layout and clears them again. The
 * constructor looks up each view by id as a required view of the given type, passing the field
 * name for the error text. unbind nulls the fields and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.oe.platform.android.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class AccDetail_ViewBinding implements Unbinder {
    private AccDetail target;

    public AccDetail_ViewBinding(AccDetail target, View source) {
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
        target.mLlModify = Utils.findRequiredViewAsType(source, R.id.ll_modify, "field 'mLlModify'", LinearLayout.class);
        target.mTvLogout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'mTvLogout'", TextView.class);
    }

    @Override
    public void unbind() {
        AccDetail target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mTvAccount =null;
        target.mLlModify = null;
        target.mTvLogout = null;
    }
}
