/*
 * Single-method callback handed one BaseDevice; usable as a lambda.
 */
package com.oe.platform.android.styles.sim;

import com.ws.up.frame.devices.BaseDevice;

@FunctionalInterface
public interface OnDeviceSelectedListener {

	void onDeviceSelected(BaseDevice device);
}
