/*
 * Fills and clears GreenCreateFirstNet's confirm image and name field. findRequiredViewAsType
 * throws if either id is missing or has the wrong type. unbind sets both fields to null and throws
 * IllegalStateException on a second call.
 */
package com.oe.platform.android.styles.green;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenCreateFirstNet_ViewBinding implements Unbinder {
  private GreenCreateFirstNet target;

  public GreenCreateFirstNet_ViewBinding(GreenCreateFirstNet target, View source) {
    this.target = target;

    target.mIvConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'mIvConfirm'", ImageView.class);
    target.mEtNewName = Utils.findRequiredViewAsType(source, R.id.et_new_name, "field 'mEtNewName'", EditText.class);
  }

  @Override
  public void unbind() {
    GreenCreateFirstNet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvConfirm = null;
    target.mEtNewName = null;
  }
}
