/*
 * Connects the @BindView fields of GreenCreateScene to the views of its layout, and clears them
 * again when unbound. The constructor looks up each required view by id in the given root, casts
 * it to the field's type and assigns it. unbind sets every one of those fields, and the stored
 * target, to null.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenCreateScene_ViewBinding implements Unbinder {
    private GreenCreateScene target;

    /**
     * findRequiredViewAsType throws if an id is missing from source or has the wrong view type,
     * naming the field in the message, so a layout that lacks any of these ids fails here.
     */
    public GreenCreateScene_ViewBinding(GreenCreateScene target, View source) {
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
        target.mEtName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mEtName'", EditText.class);
        target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
        target.mIvSelectRoom = Utils.findRequiredViewAsType(source, R.id.iv_select_room, "field 'mIvSelectRoom'", ImageView.class);
        target.mIvSelectDevice = Utils.findRequiredViewAsType(source, R.id.iv_select_device, "field 'mIvSelectDevice'", ImageView.class);
        target.mLlGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'mLlGroup'", LinearLayout.class);
        target.mLlDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'mLlDevice'", LinearLayout.class);
        target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
        target.mLlSelectIcon = Utils.findRequiredViewAsType(source, R.id.ll_select_icon, "field 'mLlSelectIcon'", LinearLayout.class);
        target.mLlChoose = Utils.findRequiredViewAsType(source, R.id.ll_choose, "field 'mLlChoose'", LinearLayout.class);
        target.mRvCreateScene = Utils.findRequiredViewAsType(source, R.id.rv_create_scene, "field 'mRvCreateScene'", RecyclerView.class);
    }

    /**
     * Works once per binding: target is cleared first, so a second call throws
     * IllegalStateException instead of nulling the fields again.
     */
    @Override
    public void unbind() {
        GreenCreateScene target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mTvTitle = null;
        target.mIvAdd = null;
        target.mEtName = null;
        target.mIvIcon = null;
        target.mIvSelectRoom = null;
        target.mIvSelectDevice = null;
        target.mLlGroup = null;
        target.mLlDevice = null;
        target.mRlTop = null;
        target.mLlSelectIcon = null;
        target.mLlChoose = null;
        target.mRvCreateScene = null;
    }
}
