/*
 * Assigns the fragment's view fields from the inflated layout when the fragment binds, and nulls
 * them again on unbind.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenEditGroup_ViewBinding implements Unbinder {
  private GreenEditGroup target;

  /**
   * Each lookup is required, so a missing id or a wrong view type fails at binding time.
   */
  public GreenEditGroup_ViewBinding(GreenEditGroup target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mRvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'mRvDevice'", RecyclerView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    // The title id is read from a library's R class instead of the app's own.
    target.mTitle = Utils.findRequiredViewAsType(source, com.yalantis.ucrop.R.id.title, "field 'mTitle'", TextView.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mConfirm'", ImageView.class);
  }

  @Override
  public void unbind() {
    GreenEditGroup target = this.target;
    // Can run only once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mRvDevice = null;
    target.mBack = null;
    target.mTitle = null;
    target.mConfirm = null;
  }
}
