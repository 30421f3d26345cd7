/*
 * Deferred step that hands a target list to a TargetListAdapter and then notifies it, so the new
 * data and the redraw arrive together.
 */
package com.oe.platform.android.styles.sim.adapter;

import java.util.ArrayList;

final class TargetUpdateTask implements Runnable {
    final TargetListAdapter adapter;
    final ArrayList targets;

    TargetUpdateTask( TargetListAdapter adapter,  ArrayList targets) {
        this.adapter = adapter;
        this.targets = targets;
    }

    @Override
    public final void run() {
        this.adapter.setTargets(this.targets);
        this.adapter.notifyDataSetChanged();
    }
}
