/*
 * Shared dialog button listener that only dismisses the dialog it belongs to; the single INSTANCE
 * is reused, for example by OnlineTimerAdapter's no-internet tip.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE;

    static {
        INSTANCE = new DismissListener();
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
    }
}
