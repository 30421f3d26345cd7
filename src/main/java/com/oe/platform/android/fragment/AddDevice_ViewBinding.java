/*
 * Binds the AddDevice fragment's thirteen view fields to views in its inflated layout, and nulls
 * them again on unbind. The constructor looks up each id in the source view with a required,
 * type-checked lookup, so a missing id or a view of the wrong class fails at once instead of
 * leaving a null field. unbind() clears the stored target first, so only the first call succeeds
 * and any later call throws IllegalStateException.
 */
package com.oe.platform.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.wang.avi.AVLoadingIndicatorView;

public class AddDevice_ViewBinding implements Unbinder {
  /**
   * Non-null only from construction until the first unbind(); unbind() uses a null here to detect
   * a repeat call.
   */
  private AddDevice target;

  public AddDevice_ViewBinding(AddDevice target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", TintImageView.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRvAddDevice = Utils.findRequiredViewAsType(source, R.id.rv_add_device, "field 'mRvAddDevice'", RecyclerView.class);
    // The layout view behind this id must be the loading indicator widget class, not an ImageView,
    // or the typed lookup fails.
    target.mIvScanning = Utils.findRequiredViewAsType(source, R.id.iv_scanning, "field 'mIvScanning'", AVLoadingIndicatorView.class);
    target.mLlScanning = Utils.findRequiredViewAsType(source, R.id.ll_scanning, "field 'mLlScanning'", LinearLayout.class);
    target.mIvNotFound = Utils.findRequiredViewAsType(source, R.id.iv_not_found, "field 'mIvNotFound'", ImageView.class);
    target.mTvScanMessage = Utils.findRequiredViewAsType(source, R.id.tv_scan_message, "field 'mTvScanMessage'", TextView.class);
    target.mIvRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'mIvRefresh'", TintImageView.class);
    // TImageView and TintImageView are separate widget classes; each id must resolve to exactly
    // the class named here.
    target.ivBleState = Utils.findRequiredViewAsType(source, R.id.iv_ble_state, "field 'ivBleState'", TImageView.class);
    target.tvAddDevTip = Utils.findRequiredViewAsType(source, R.id.tv_add_dev_tip, "field 'tvAddDevTip'", TextView.class);
    target.tvAddDevTotal = Utils.findRequiredViewAsType(source, R.id.tv_add_dev_total, "field 'tvAddDevTotal'", TextView.class);
    target.llTip = Utils.findRequiredViewAsType(source, R.id.ll_tip, "field 'llTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddDevice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a second unbind() reaches the check
    // above instead of clearing again.
    this.target = null;

    // Nulling every bound field drops the fragment's references to the views while the fragment
    // object itself stays alive.
    target.mIvBack = null;
    target.mRlTop = null;
    target.mTvTitle = null;
    target.mRvAddDevice = null;
    target.mIvScanning = null;
    target.mLlScanning = null;
    target.mIvNotFound = null;
    target.mTvScanMessage = null;
    target.mIvRefresh = null;
    target.ivBleState = null;
    target.tvAddDevTip = null;
    target.tvAddDevTotal = null;
    target.llTip = null;
  }
}
