/*
 * Wires the views of a GreenMain layout into its fields and releases them again, following
 * ButterKnife's Unbinder contract. The constructor looks up thirteen views by id inside the given
 * source view, casts each one to its field's type and stores it on the target. unbind later sets
 * all of those fields back to null and drops the target reference, so it can succeed only once.
 */
package com.oe.platform.android.styles.green;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenMain_ViewBinding implements Unbinder {
    /**
     * Holds the bound GreenMain until unbind; null afterwards marks the binding as cleared.
     */
    private GreenMain target;

    public GreenMain_ViewBinding(GreenMain target, View source) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the quoted field when the id is absent
        // from source, so every one of these views must exist in the layout.
        target.mVpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'mVpMain'",
            ViewPager.class);
        target.mIvRoom = Utils.findRequiredViewAsType(source, R.id.iv_room, "field 'mIvRoom'",
            ImageView.class);
        target.mTvRoom = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'mTvRoom'",
            TextView.class);
        target.mIvScene = Utils.findRequiredViewAsType(source, R.id.iv_scene, "field 'mIvScene'",
            ImageView.class);
        target.mTvScene = Utils.findRequiredViewAsType(source, R.id.tv_scene, "field 'mTvScene'",
            TextView.class);
        target.mIvDevices = Utils.findRequiredViewAsType(source, R.id.iv_devices,
            "field 'mIvDevices'", ImageView.class);
        target.mTvDevices = Utils.findRequiredViewAsType(source, R.id.tv_devices,
            "field 'mTvDevices'", TextView.class);
        target.mIvMine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'mIvMine'",
            ImageView.class);
        target.mTvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'mTvMine'",
            TextView.class);
        target.llRoom = Utils.findRequiredViewAsType(source, R.id.ll_room, "field 'llRoom'",
            LinearLayout.class);
        target.llScene = Utils.findRequiredViewAsType(source, R.id.ll_scene, "field 'llScene'",
            LinearLayout.class);
        target.llDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'llDevice'",
            LinearLayout.class);
        target.llAbout = Utils.findRequiredViewAsType(source, R.id.ll_about, "field 'llAbout'",
            LinearLayout.class);
    }

    @Override
    public void unbind() {
        GreenMain target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call is caught by the check above.
        this.target = null;

        target.mVpMain = null;
        target.mIvRoom = null;
        target.mTvRoom = null;
        target.mIvScene = null;
        target.mTvScene = null;
        target.mIvDevices = null;
        target.mTvDevices = null;
        target.mIvMine = null;
        target.mTvMine = null;
        target.llRoom = null;
        target.llScene = null;
        target.llDevice = null;
        target.llAbout = null;
    }
}
