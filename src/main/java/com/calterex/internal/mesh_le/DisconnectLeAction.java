/*
 * Closes a device's gatt when onTimeout runs. It then completes on the first result whose device
 * address matches that gatt, whatever the result's other keys say.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Closes the gatt of a device and completes once that device reports back.
 */
class DisconnectLeAction extends ResponseCallback
{
    /**
     * Weak, so this action does not keep the gatt alive.
     */
    private WeakReference<GattWrapper> gattRef;

    DisconnectLeAction(final LeConnectionManager leConnectionController, final GattWrapper gatt) {
        this.listenerRef = new WeakReference<>(leConnectionController);
        gattRef = new WeakReference<>(gatt);
    }

    @Override
    boolean onResult(final Bundle result) {

        if (gattRef.get().getDevice().getAddress().equals(result.getString("_ Device Address"))){
            // Completion is reported through the base success path.
            notifyConnected();
            return true;
        }
        return false;
    }

    @Override
    void onTimeout() {
        listenerRef.get().getController().closeGatt(gattRef.get());
    }
}
