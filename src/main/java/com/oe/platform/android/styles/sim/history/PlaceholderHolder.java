/*
 * Bare row holder that keeps only the item view, for rows whose layout needs no bound children.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class PlaceholderHolder extends RecyclerView.ViewHolder {
	public PlaceholderHolder(View itemView) {
		super(itemView);
	}
}
