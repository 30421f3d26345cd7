/*
 * Binding helper for BlueScene. The constructor looks up fourteen views by id in the inflated
 * layout and stores them in the fragment's fields, and unbind sets them all back to null. It holds
 * the fragment as its target between the two calls, so unbind works only once per binding.
 */
package com.oe.platform.android.styles.blue;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class BlueScene_ViewBinding implements Unbinder {
  private BlueScene target;

  /**
   * Each lookup is required: a missing id or a wrong view type fails with an error naming the
   * quoted field. The layout ids and the field list must therefore stay in step with BlueScene.
   */
  public BlueScene_ViewBinding(BlueScene target, View source) {
    this.target = target;

    target.ivRainbowFlash = Utils.findRequiredViewAsType(source, R.id.iv_rainbow_flash, "field 'ivRainbowFlash'", ImageView.class);
    target.ivRainbowFlashSlow = Utils.findRequiredViewAsType(source, R.id.iv_rainbow_flash_slow, "field 'ivRainbowFlashSlow'", ImageView.class);
    target.ivRainbowBreath = Utils.findRequiredViewAsType(source, R.id.iv_rainbow_breath, "field 'ivRainbowBreath'", ImageView.class);
    target.ivRainbowBreathSlow = Utils.findRequiredViewAsType(source, R.id.iv_rainbow_breath_slow, "field 'ivRainbowBreathSlow'", ImageView.class);
    target.ivRedBreath = Utils.findRequiredViewAsType(source, R.id.iv_red_breath, "field 'ivRedBreath'", ImageView.class);
    target.ivBlueBreath = Utils.findRequiredViewAsType(source, R.id.iv_blue_breath, "field 'ivBlueBreath'", ImageView.class);
    target.ivGreenBreath = Utils.findRequiredViewAsType(source, R.id.iv_green_breath, "field 'ivGreenBreath'", ImageView.class);
    target.ivYellowBreath = Utils.findRequiredViewAsType(source, R.id.iv_yellow_breath, "field 'ivYellowBreath'", ImageView.class);
    target.ivCyanBreath = Utils.findRequiredViewAsType(source, R.id.iv_cyan_breath, "field 'ivCyanBreath'", ImageView.class);
    target.ivPurpleBreath = Utils.findRequiredViewAsType(source, R.id.iv_purple_breath, "field 'ivPurpleBreath'", ImageView.class);
    target.ivRedBlueFlash = Utils.findRequiredViewAsType(source, R.id.iv_red_blue_flash, "field 'ivRedBlueFlash'", ImageView.class);
    target.ivRedGreenFlash = Utils.findRequiredViewAsType(source, R.id.iv_red_green_flash, "field 'ivRedGreenFlash'", ImageView.class);
    target.ivBlueGreenFlash = Utils.findRequiredViewAsType(source, R.id.iv_blue_green_flash, "field 'ivBlueGreenFlash'", ImageView.class);
    target.sEnableSyncScene = Utils.findRequiredViewAsType(source, R.id.enable_sync_scene, "field 'sEnableSyncScene'", Switch.class);
  }

  @Override
  public void unbind() {
    BlueScene target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRainbowFlash = null;
    target.ivRainbowFlashSlow = null;
    target.ivRainbowBreath = null;
    target.ivRainbowBreathSlow = null;
    target.ivRedBreath = null;
    target.ivBlueBreath = null;
    target.ivGreenBreath = null;
    target.ivYellowBreath = null;
    target.ivCyanBreath = null;
    target.ivPurpleBreath = null;
    target.ivRedBlueFlash = null;
    target.ivRedGreenFlash = null;
    target.ivBlueGreenFlash = null;
    target.sEnableSyncScene = null;
  }
}
