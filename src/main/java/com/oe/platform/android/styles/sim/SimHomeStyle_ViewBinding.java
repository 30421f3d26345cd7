/*
 * Binds and releases SimHomeStyle's six annotated view fields in the ButterKnife style. The
 * constructor looks each one up in the inflated source by id and expected type;
 * Utils.findRequiredViewAsType throws if a view is missing or of the wrong type, naming the field
 * in its message.
 */
package com.oe.platform.android.styles.sim;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public class SimHomeStyle_ViewBinding implements Unbinder {
    private SimHomeStyle target;

    public SimHomeStyle_ViewBinding(SimHomeStyle target, View source) {
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", TintImageView.class);
        target.mRlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'mRlTitle'", RelativeLayout.class);
        target.mIvListChecked = Utils.findRequiredViewAsType(source, R.id.iv_list_checked, "field 'mIvListChecked'", TintImageView.class);
        target.mLlBlock = Utils.findRequiredViewAsType(source, R.id.ll_block, "field 'mLlBlock'", LinearLayout.class);
        target.mIvBlockChecked = Utils.findRequiredViewAsType(source, R.id.iv_block_checked, "field 'mIvBlockChecked'", TintImageView.class);
        target.mLlList = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'mLlList'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SimHomeStyle target = this.target;
        // unbind may run only once: it drops the target first, so a second call throws, then nulls
        // every bound field so the fragment no longer holds the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mRlTitle = null;
        target.mIvListChecked = null;
        target.mLlBlock = null;
        target.mIvBlockChecked = null;
        target.mLlList = null;
    }
}
