/*
 * Connects a Login fragment to its inflated layout. The constructor looks up six required views by
 * id and stores them in the fragment's fields, and unbind later sets those fields back to null.
 * Unbind may run only once per binding.
 */
package com.oe.platform.android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  /**
   * Each lookup fails if the id is missing from source or the view is not of the given class, so
   * the layout must contain all six views.
   */
  public Login_ViewBinding(Login target, View source) {
    this.target = target;

    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mTvForget = Utils.findRequiredViewAsType(source, R.id.tv_forget, "field 'mTvForget'", TextView.class);
    target.mTvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'mTvRegister'", TextView.class);
    target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtnLogin'", Button.class);
    target.mBtnLoginTemp = Utils.findRequiredViewAsType(source, R.id.btn_login_temp, "field 'mBtnLoginTemp'", Button.class);
  }

  /**
   * Setting this.target to null before clearing the fields makes a second unbind throw instead of
   * clearing twice.
   */
  @Override
  public void unbind() {
    Login target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtAccount = null;
    target.mEtPassword = null;
    target.mTvForget = null;
    target.mTvRegister = null;
    target.mBtnLogin = null;
    target.mBtnLoginTemp = null;
  }
}
