/*
 * Fills the twelve GreenAboutDevice view fields from an inflated view and clears them again. The
 * constructor looks up each view by id through ButterKnife's findRequiredViewAsType, which throws
 * when a view is absent or of another type. The description string names the field in that error.
 * unbind sets every field and the stored target to null.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenAboutDevice_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and used as the marker of whether the bindings still
   * exist.
   */
  private GreenAboutDevice target;

  public GreenAboutDevice_ViewBinding(GreenAboutDevice target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mTvDeviceType = Utils.findRequiredViewAsType(source, R.id.tv_device_type, "field 'mTvDeviceType'", TextView.class);
    target.mTvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'mTvTask'", TextView.class);
    target.mTvtime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvtime'", TextView.class);
    target.mLlDeviceName = Utils.findRequiredViewAsType(source, R.id.ll_device_name, "field 'mLlDeviceName'", LinearLayout.class);
    target.mTvBrandName = Utils.findRequiredViewAsType(source, R.id.tv_brand_name, "field 'mTvBrandName'", TextView.class);
    target.mRvTimer = Utils.findRequiredViewAsType(source, R.id.rv_timer, "field 'mRvTimer'", RecyclerView.class);
    target.mLlCreateNew = Utils.findRequiredViewAsType(source, R.id.ll_create_new, "field 'mLlCreateNew'", LinearLayout.class);
    target.mLlTimer = Utils.findRequiredViewAsType(source, R.id.ll_timer, "field 'mLlTimer'", LinearLayout.class);
    target.mLlProdType = Utils.findRequiredViewAsType(source, R.id.lay_product_type, "field 'mLlProdType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GreenAboutDevice target = this.target;
    // Unbinding works only once: a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means a repeated call fails at the check above
    // rather than reaching a cleared target.
    this.target = null;

    target.mTvTitle = null;
    target.mIvBack = null;
    target.mTvDeviceName = null;
    target.mTvDeviceType = null;
    target.mTvTask = null;
    target.mTvtime = null;
    target.mLlDeviceName = null;
    target.mTvBrandName = null;
    target.mRvTimer = null;
    target.mLlCreateNew = null;
    target.mLlTimer = null;
    target.mLlProdType = null;
  }
}
