/*
 * Connects GreenCreateTimer's twelve view fields to the views in its inflated layout and
 * disconnects them again. The constructor finds each view by id inside the source view, requiring
 * it to exist and to have the field's type, and stores it on the target. unbind nulls every one of
 * those fields. The binder keeps the target only until unbind, so it can be released only once.
 */
package com.oe.platform.android.styles.green;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.PickerView;

public class GreenCreateTimer_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  private GreenCreateTimer target;

  public GreenCreateTimer_ViewBinding(GreenCreateTimer target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is missing or has
    // another type.
    target.mHour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'mHour'", PickerView.class);
    target.mMinute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'mMinute'", PickerView.class);
    target.mSecond = Utils.findRequiredViewAsType(source, R.id.second, "field 'mSecond'", PickerView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mIvConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'mIvConfirm'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mTvTask = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'mTvTask'", TextView.class);
    target.mIvTaskIcon = Utils.findRequiredViewAsType(source, R.id.iv_task_icon, "field 'mIvTaskIcon'", ImageView.class);
    target.mLlFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'mLlFunction'", LinearLayout.class);
    target.mLlExecute = Utils.findRequiredViewAsType(source, R.id.ll_execute, "field 'mLlExecute'", LinearLayout.class);
    target.mTvClickToSet = Utils.findRequiredViewAsType(source, R.id.tv_click_to_set, "field 'mTvClickToSet'", TextView.class);
  }

  @Override
  public void unbind() {
    GreenCreateTimer target = this.target;
    // A second unbind fails fast instead of clearing a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first lets the fragment be collected even while this binder object is
    // still alive.
    this.target = null;

    target.mHour = null;
    target.mMinute = null;
    target.mSecond = null;
    target.mIvBack = null;
    target.mIvConfirm = null;
    target.mTvTitle = null;
    target.mRlTop = null;
    target.mTvTask = null;
    target.mIvTaskIcon = null;
    target.mLlFunction = null;
    target.mLlExecute = null;
    target.mTvClickToSet = null;
  }
}
