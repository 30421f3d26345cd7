/*
 * Mutable view state for a titled group of list items: the title and list are fixed, and only the
 * expanded flag changes.
 */
package com.oe.platform.android.styles.sim.history;

import java.util.List;

public final class ExpandableSection {
	private final String title;
	private final List<Object> data;
	private boolean expanded;
	
	public ExpandableSection(String title, List<?> data, boolean expanded) {
		this.title = title;
		// Stores the caller's list itself, unchecked as List<Object>, so later changes to that
		// list show here.
		this.data = (List) data;
		this.expanded = expanded;
	}
	
	public final String getTitle() {
		return this.title;
	}
	
	public final List<Object> getData() {
		return this.data;
	}
	
	public final boolean isExpanded() {
		return this.expanded;
	}
	
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
