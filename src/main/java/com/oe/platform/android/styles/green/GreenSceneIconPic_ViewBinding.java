/*
 * Butter Knife unbinder for GreenSceneIconPic: the constructor fills the back button and icon grid
 * fields from the inflated view, and unbind nulls them again.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenSceneIconPic_ViewBinding implements Unbinder {
  private GreenSceneIconPic target;

  public GreenSceneIconPic_ViewBinding(GreenSceneIconPic target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mRvIconPic = Utils.findRequiredViewAsType(source, R.id.rv_icon_pic, "field 'mRvIconPic'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GreenSceneIconPic target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mRvIconPic = null;
  }
}
