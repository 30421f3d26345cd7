/*
 * Shared single listener that dismisses whichever dialog its button was clicked in; reuse
 * DISMISS_LISTENER rather than creating new instances.
 */
package com.oe.platform.android.styles.sim;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	public static final DismissClickListener DISMISS_LISTENER = new DismissClickListener();

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
