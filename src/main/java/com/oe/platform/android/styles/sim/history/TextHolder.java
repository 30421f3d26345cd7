/*
 * Row holder whose item view is itself the text view.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextHolder extends RecyclerView.ViewHolder {
	private final TextView textView;
	
	public final TextView getTextView() {
		return this.textView;
	}
	
	public TextHolder(View itemView) {
		super(itemView);
		// The inflated root must be a TextView, otherwise this cast throws at construction.
		this.textView = (TextView) itemView;
	}
}
