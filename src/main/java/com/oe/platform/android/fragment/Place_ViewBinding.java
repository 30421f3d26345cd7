/*
 * Binds a Place fragment's four views (back and add icons, scan icon, place list) from its layout
 * on construction and clears them on unbind, which may run only once.
 */
package com.oe.platform.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.TintImageView;

public class Place_ViewBinding implements Unbinder {
  private Place target;

  /**
   * Each required lookup fails when the id is absent or the view has another class.
   */
  public Place_ViewBinding(Place target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mScan = Utils.findRequiredViewAsType(source, R.id.scan, "field 'mScan'", TintImageView.class);
    target.mAdd = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.add, "field 'mAdd'", ImageView.class);
    target.mRvPlace = Utils.findRequiredViewAsType(source, R.id.rv_place, "field 'mRvPlace'", RecyclerView.class);
  }

  /**
   * Clearing target before the fields makes any repeated call throw.
   */
  @Override
  public void unbind() {
    Place target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mScan = null;
    target.mAdd = null;
    target.mRvPlace = null;
  }
}
