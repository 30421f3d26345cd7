/*
 * Binds device rows by inflating the common device layout into a DeviceHolder, while selection and
 * background flags are passed to and handled by BaseDeviceAdapter.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

public class DeviceItemBinder extends BaseDeviceAdapter {

  public DeviceItemBinder() {
  }

  public DeviceItemBinder(boolean notifyOnSelect, boolean translucent) {
    super(notifyOnSelect, translucent);
  }

  @Override
  public DeviceHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
    // The parent is given only so layout params resolve; passing false leaves attaching the row to
    // the RecyclerView.
    return new DeviceHolder(inflater.inflate(R.layout.item_common_device, parent, false));
  }
}
