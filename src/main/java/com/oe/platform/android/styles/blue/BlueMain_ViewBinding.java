/*
 * Connects BlueMain's annotated view fields to the views of an inflated layout, and later
 * disconnects them. The constructor looks up each id under the source view and assigns it, checked
 * against the field's type; unbind then sets every one of those fields back to null and forgets
 * the target. BlueMain calls the binding from createContentView and keeps the returned Unbinder.
 */
package com.oe.platform.android.styles.blue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.TImageView;

public class BlueMain_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private BlueMain target;

  /**
   * Each lookup is required: a missing id or a view of the wrong class fails here, naming the
   * quoted field, instead of leaving the field null.
   */
  public BlueMain_ViewBinding(BlueMain target, View source) {
    this.target = target;

    target.ivNav = Utils.findRequiredViewAsType(source, R.id.iv_nav, "field 'ivNav'", ImageView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.ivTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'ivTitle'", TextView.class);
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'ivPortrait'", RoundImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.llAccount = Utils.findRequiredViewAsType(source, R.id.ll_account, "field 'llAccount'", LinearLayout.class);
    target.tvNet = Utils.findRequiredViewAsType(source, R.id.tv_net, "field 'tvNet'", TextView.class);
    target.llNet = Utils.findRequiredViewAsType(source, R.id.ll_net, "field 'llNet'", LinearLayout.class);
    target.llAbout = Utils.findRequiredViewAsType(source, R.id.ll_about, "field 'llAbout'", LinearLayout.class);
    target.tvLogout = Utils.findRequiredViewAsType(source, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    target.blueMainDrawer = Utils.findRequiredViewAsType(source, R.id.blue_main_drawer, "field 'blueMainDrawer'", DrawerLayout.class);
    target.vpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'vpMain'", ViewPager.class);
    target.llRecent = Utils.findRequiredViewAsType(source, R.id.ll_recent, "field 'llRecent'", LinearLayout.class);
    target.llDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
    target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
    target.ivRecent = Utils.findRequiredViewAsType(source, R.id.iv_recent, "field 'ivRecent'", ImageView.class);
    // The plural ids iv_devices and iv_groups fill the singular fields ivDevice and ivGroup.
    target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_devices, "field 'ivDevice'", ImageView.class);
    target.ivGroup = Utils.findRequiredViewAsType(source, R.id.iv_groups, "field 'ivGroup'", ImageView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_groups, "field 'tvGroup'", TextView.class);
    target.tvDevices = Utils.findRequiredViewAsType(source, R.id.tv_devices, "field 'tvDevices'", TextView.class);
    target.tvRecent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tvRecent'", TextView.class);
    target.ivBleState = Utils.findRequiredViewAsType(source, R.id.iv_ble_state, "field 'ivBleState'", TImageView.class);
    target.connStat = Utils.findRequiredViewAsType(source, R.id.conn_stat, "field 'connStat'", TextView.class);
  }

  /**
   * Can run only once; a second call throws IllegalStateException because target was already
   * cleared.
   */
  @Override
  public void unbind() {
    BlueMain target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind fail at once.
    this.target = null;

    // After this, code that can still run, such as BlueMain.onNetworkLoaded, has to null-check the
    // fields it uses.
    target.ivNav = null;
    target.ivAdd = null;
    target.ivTitle = null;
    target.ivPortrait = null;
    target.tvName = null;
    target.tvAccount = null;
    target.llAccount = null;
    target.tvNet = null;
    target.llNet = null;
    target.llAbout = null;
    target.tvLogout = null;
    target.blueMainDrawer = null;
    target.vpMain = null;
    target.llRecent = null;
    target.llDevice = null;
    target.llGroup = null;
    target.ivRecent = null;
    target.ivDevice = null;
    target.ivGroup = null;
    target.tvGroup = null;
    target.tvDevices = null;
    target.tvRecent = null;
    target.ivBleState = null;
    target.connStat = null;
  }
}
