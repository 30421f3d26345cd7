/*
 * Butter Knife binding for BlueMicrowaveLightControl. The constructor looks up each @BindView
 * field by its id in the inflated source view and casts it to the field's type, and unbind
 * releases them all. One binding object serves exactly one bind and one unbind.
 */
package com.oe.platform.android.styles.blue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.bubbleseekbar.BubbleSeekBar;
import com.oe.platform.android.widget.bubbleseekbar.ScrollView;

public class BlueMicrowaveLightControl_ViewBinding implements Unbinder {
  private BlueMicrowaveLightControl target;

  /**
   * findRequiredViewAsType throws when a view is absent or has another type, and the quoted string
   * names the field in that error.
   */
  public BlueMicrowaveLightControl_ViewBinding(BlueMicrowaveLightControl target, View source) {
    this.target = target;

    target.rvScene = Utils.findRequiredViewAsType(source, R.id.rv_scene, "field 'rvScene'", RecyclerView.class);
    target.sbSens = Utils.findRequiredViewAsType(source, R.id.sb_sens, "field 'sbSens'", BubbleSeekBar.class);
    target.sbBrt = Utils.findRequiredViewAsType(source, R.id.sb_brt, "field 'sbBrt'", BubbleSeekBar.class);
    target.tvDefaultHold = Utils.findRequiredViewAsType(source, R.id.tv_default_hold, "field 'tvDefaultHold'", TextView.class);
    target.tvCustomHold = Utils.findRequiredViewAsType(source, R.id.tv_custom_hold, "field 'tvCustomHold'", TextView.class);
    target.etHold = Utils.findRequiredViewAsType(source, R.id.et_hold, "field 'etHold'", EditText.class);
    target.tvClose = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tvClose'", TextView.class);
    target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
    target.etBrt = Utils.findRequiredViewAsType(source, R.id.et_brt, "field 'etBrt'", EditText.class);
    target.tvInfinite = Utils.findRequiredViewAsType(source, R.id.tv_infinite, "field 'tvInfinite'", TextView.class);
    target.tvCustomStand = Utils.findRequiredViewAsType(source, R.id.tv_custom_stand, "field 'tvCustomStand'", TextView.class);
    target.etCustomStand = Utils.findRequiredViewAsType(source, R.id.et_custom_stand, "field 'etCustomStand'", EditText.class);
    target.tvBrtSub = Utils.findRequiredViewAsType(source, R.id.tv_brt_sub, "field 'tvBrtSub'", TextView.class);
    target.tvBrtPlus = Utils.findRequiredViewAsType(source, R.id.tv_brt_plus, "field 'tvBrtPlus'", TextView.class);
    target.tvStandBrtSub = Utils.findRequiredViewAsType(source, R.id.tv_stand_brt_sub, "field 'tvStandBrtSub'", TextView.class);
    target.sbStandBrt = Utils.findRequiredViewAsType(source, R.id.sb_stand_brt, "field 'sbStandBrt'", BubbleSeekBar.class);
    target.tvStandBrtPlus = Utils.findRequiredViewAsType(source, R.id.tv_stand_brt_plus, "field 'tvStandBrtPlus'", TextView.class);
    target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ScrollView.class);
    // disableCover is declared as a plain View, so it is fetched without a type cast.
    target.disableCover = Utils.findRequiredView(source, R.id.disable_cover, "field 'disableCover'");
  }

  @Override
  public void unbind() {
    BlueMicrowaveLightControl target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view hierarchy, so any code
    // that reads these fields after unbind gets null.
    target.rvScene = null;
    target.sbSens = null;
    target.sbBrt = null;
    target.tvDefaultHold = null;
    target.tvCustomHold = null;
    target.etHold = null;
    target.tvClose = null;
    target.tvOpen = null;
    target.etBrt = null;
    target.tvInfinite = null;
    target.tvCustomStand = null;
    target.etCustomStand = null;
    target.tvBrtSub = null;
    target.tvBrtPlus = null;
    target.tvStandBrtSub = null;
    target.sbStandBrt = null;
    target.tvStandBrtPlus = null;
    target.sv = null;
    target.disableCover = null;
  }
}
