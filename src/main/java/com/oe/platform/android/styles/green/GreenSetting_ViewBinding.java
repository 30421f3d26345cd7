/*
 * Butter Knife unbinder for GreenSetting: the constructor copies the eight annotated views from
 * the inflated layout onto the fragment, and unbind clears them so the fragment stops holding the
 * view tree.
 */
package com.oe.platform.android.styles.green;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenSetting_ViewBinding implements Unbinder {
  private GreenSetting target;

  public GreenSetting_ViewBinding(GreenSetting target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing from the source view or the view has
    // another type, and the quoted field name appears in that error.
    target.mLlShare = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'mLlShare'", LinearLayout.class);
    target.mLlReceiveNet = Utils.findRequiredViewAsType(source, R.id.ll_receive_net, "field 'mLlReceiveNet'", LinearLayout.class);
    target.mTvCurrNet = Utils.findRequiredViewAsType(source, R.id.tv_curr_net, "field 'mTvCurrNet'", TextView.class);
    target.mLlCurrNet = Utils.findRequiredViewAsType(source, R.id.ll_curr_net, "field 'mLlCurrNet'", LinearLayout.class);
    target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
    target.mLlAccount = Utils.findRequiredViewAsType(source, R.id.ll_account, "field 'mLlAccount'", LinearLayout.class);
    target.mLlAbout = Utils.findRequiredViewAsType(source, R.id.ll_about, "field 'mLlAbout'", LinearLayout.class);
    target.mtvAbout = Utils.findRequiredViewAsType(source, R.id.tv_about, "field 'mtvAbout'", TextView.class);
  }

  @Override
  public void unbind() {
    GreenSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    // From here on, GreenSetting's view fields are null until the fragment binds again.
    target.mLlShare = null;
    target.mLlReceiveNet = null;
    target.mTvCurrNet = null;
    target.mLlCurrNet = null;
    target.mTvAccount = null;
    target.mLlAccount = null;
    target.mLlAbout = null;
    target.mtvAbout = null;
  }
}
