/*
 * Connects GreenDevice's three view fields to the views in its layout and clears them on unbind,
 * throwing if unbind is called twice. Each lookup requires the view to exist and to have the
 * field's type.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenDevice_ViewBinding implements Unbinder {
  private GreenDevice target;

  public GreenDevice_ViewBinding(GreenDevice target, View source) {
    this.target = target;

    target.mIvAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'mIvAdd'", ImageView.class);
    target.mIvBleState = Utils.findRequiredViewAsType(source, R.id.iv_ble_state, "field 'mIvBleState'", ImageView.class);
    target.mRvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'mRvDevice'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GreenDevice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so any later unbind hits the exception.
    this.target = null;

    target.mIvAdd = null;
    target.mIvBleState = null;
    target.mRvDevice = null;
  }
}
