/*
 * Receives one NetworkUiHelper.StatusItem result through onResult.
 */
package com.oe.platform.android.styles.sim.adapter;

import com.oe.platform.android.util.NetworkUiHelper;

public interface Callback {
    void onResult(final NetworkUiHelper.StatusItem statusItem);
}
