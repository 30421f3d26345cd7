/*
 * Wraps an inflated row and looks up its tvAdd view once at construction, so binders can reach it
 * through getAddView without searching again.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oe.platform.android.main.R;

public final class AddButtonHolder extends RecyclerView.ViewHolder {
	private final View addView;
	
	public AddButtonHolder(View itemView) {
		super(itemView);
		this.addView = itemView.findViewById(R.id.tvAdd);
	}
	
	public final View getAddView() {
		return this.addView;
	}
}
