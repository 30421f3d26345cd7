/*
 * Shared dialog button handler that closes whichever dialog was clicked, whatever button was
 * pressed.
 */
package com.oe.platform.android.styles.sim;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface p, int i) {
        p.dismiss();
    }

}
