/*
 * Binds the room screen's five views. The constructor looks up each id in the given root and
 * assigns the matching field, and `findRequiredViewAsType` fails when a view is missing or has the
 * wrong type. `unbind` nulls those fields and drops the target.
 */
package com.oe.platform.android.styles.green;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class GreenEditRoom_ViewBinding implements Unbinder {
  private GreenEditRoom target;

  public GreenEditRoom_ViewBinding(GreenEditRoom target, View source) {
    this.target = target;


    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'mIvConfirm'", ImageView.class);
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mRvChoose = Utils.findRequiredViewAsType(source, R.id.rv_choose, "field 'mRvChoose'", RecyclerView.class);


  }

  @Override
  public void unbind() {
    GreenEditRoom target = this.target;
    // A second `unbind` call finds the target already null and throws, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mIvConfirm = null;
    target.mRlTop = null;
    target.mRvChoose = null;

  }
}
