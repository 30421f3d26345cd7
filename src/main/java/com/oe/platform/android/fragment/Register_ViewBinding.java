/*
 * Binds the nine form views of a Register fragment from the inflated layout and clears them on
 * unbind. Register declares these fields public, so this class assigns them directly.
 */
package com.oe.platform.android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class Register_ViewBinding implements Unbinder {
  private Register target;

  /**
   * Every view is required, and a missing id or a view of another class fails here. mBtnRegister
   * is looked up as a TextView, so btn_register only needs to be one.
   */
  public Register_ViewBinding(Register target, View source) {
    this.target = target;

    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtCaptcha = Utils.findRequiredViewAsType(source, R.id.et_captcha, "field 'mEtCaptcha'", EditText.class);
    target.mBtnCaptcha = Utils.findRequiredViewAsType(source, R.id.btn_captcha, "field 'mBtnCaptcha'", Button.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mEtConfirmPassword'", EditText.class);
    target.mIvCaptcha = Utils.findRequiredViewAsType(source, R.id.iv_captcha, "field 'mIvCaptcha'", ImageView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mBtnRegister'", TextView.class);
  }

  /**
   * Reads target into a local, then nulls the field so a second call throws IllegalStateException.
   * It then drops every view reference so the fragment no longer holds the old layout.
   */
  @Override
  public void unbind() {
    Register target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtAccount = null;
    target.mEtCaptcha = null;
    target.mBtnCaptcha = null;
    target.mEtPassword = null;
    target.mEtConfirmPassword = null;
    target.mIvCaptcha = null;
    target.mIvBack = null;
    target.mTvTitle = null;
    target.mBtnRegister = null;
  }
}
