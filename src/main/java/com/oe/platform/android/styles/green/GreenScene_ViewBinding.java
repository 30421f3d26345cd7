/*
 * Butter Knife unbinder for GreenScene: the constructor looks up the five annotated views in the
 * inflated layout and stores them on the fragment, and unbind releases them.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public class GreenScene_ViewBinding implements Unbinder {
  private GreenScene target;

  public GreenScene_ViewBinding(GreenScene target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or the view is not of the given
    // type, and the error names the field.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mRvScene = Utils.findRequiredViewAsType(source, R.id.rv_scene, "field 'mRvScene'", RecyclerView.class);
    target.mIvBleState = Utils.findRequiredViewAsType(source, R.id.iv_ble_state, "field 'mIvBleState'", TintImageView.class);
  }

  @Override
  public void unbind() {
    GreenScene target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;

    target.mTvTitle = null;
    target.mIvAdd = null;
    target.mRlTop = null;
    target.mRvScene = null;
    // GreenScene.onNetworkLoaded checks for this null to skip updates after unbinding.
    target.mIvBleState = null;
  }
}
