/*
 * Response callback that, once connected, enables notifications on the target service state when
 * connect is set and disables them otherwise. onResult passes on the Bundle's "_Success" flag, and
 * a timeout is reported as a disconnect.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.lang.ref.WeakReference;

class SuccessAckCallback extends ResponseCallback {
  private boolean connect = false;
  private GattServiceState target = null;
  
  SuccessAckCallback(LeConnectionManager listener, GattServiceState target, boolean connect) {
    listenerRef = new WeakReference<>(listener);
    this.target = target;
    this.connect = connect;
  }
  
  @Override
  boolean onResult(Bundle data)
  {
    if (!data.getBoolean("_Success")) {
      return false;
    }
    return true;
  }
  
  @Override
  void notifyConnected() {
    if (connect) {
      // Both UUID slots are cleared before notification is enabled.
      target.serviceUuids[0] = null;
      target.serviceUuids[1] = null;
      listenerRef.get().getController().enableNotification(target, 0);
    } else {
      listenerRef.get().getController().disableNotification(target, 0);
    }
    super.notifyConnected();
  }
  
  @Override
  void onTimeout() {
    super.notifyDisconnected();
  }
}
