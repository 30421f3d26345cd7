/*
 * Handles a row's off button: it pulses the clicked view, sends a SwitchContext(false) to the
 * device's shortId, and then calls RecentStore.loadWeightAsync with a Target built from the same
 * device info.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.View;

import com.oe.platform.android.entity.Target;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.network.NetworkModels;

final class OnSwitchOffClickListener implements View.OnClickListener {

    /**
     * The device captured when the row was bound; its shortId addresses the command.
     */
    final NetworkModels.DeviceInfo target;

    OnSwitchOffClickListener(NetworkModels.DeviceInfo target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        AppHelper.pulseView(v);
        NetworkUiHelper.sendContext(target.shortId, new ActContext.SwitchContext(false));
        RecentStore.loadWeightAsync(new Target(target), null);
    }

}
