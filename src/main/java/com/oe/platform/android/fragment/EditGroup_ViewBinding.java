/*
 * Binds the EditGroup fragment's seven view fields to views in its inflated layout, and nulls them
 * again on unbind. Six fields are looked up with their exact widget class. mAddGroupTip is found
 * as a plain View, so any view type works there. A missing id fails when the binding is
 * constructed, and because the stored target is cleared first, a second unbind() throws.
 */
package com.oe.platform.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class EditGroup_ViewBinding implements Unbinder {
  /**
   * Non-null only from construction until the first unbind().
   */
  private EditGroup target;

  public EditGroup_ViewBinding(EditGroup target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mRvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'mRvDevice'", RecyclerView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.title, "field 'mTitle'", TextView.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mConfirm'", ImageView.class);
    target.mAddGroupTip = Utils.findRequiredView(source, R.id.add_group_tip, "field 'mAddGroupTip'");
  }

  @Override
  public void unbind() {
    EditGroup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the fragment no longer holds its views after unbinding.
    target.mName = null;
    target.mRlTop = null;
    target.mRvDevice = null;
    target.mBack = null;
    target.mTitle = null;
    target.mConfirm = null;
    target.mAddGroupTip = null;
  }
}
