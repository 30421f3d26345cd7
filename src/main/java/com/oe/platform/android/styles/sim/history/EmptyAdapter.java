/*
 * Multitype binder for the empty-list row: it takes an AtomicInteger item, inflates
 * item_device_empty and wires its buy view to the shared EmptyClickListener.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

import java.util.concurrent.atomic.AtomicInteger;

import me.drakeet.multitype.ItemViewBinder;

public final class EmptyAdapter extends ItemViewBinder {
	
	protected long getEmptyId(AtomicInteger item) {
		// AtomicInteger does not override hashCode, so the id comes from object identity rather
		// than the counter's numeric value.
		return item.hashCode();
	}
	
	@Override
	public long getItemId(Object item) {
		return getEmptyId((AtomicInteger) item);
	}
	
	protected BuyHolder createEmptyHolder(LayoutInflater inflater, ViewGroup parent) {
		return new BuyHolder(inflater.inflate(R.layout.item_device_empty, parent, false));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return createEmptyHolder(inflater, parent);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
		bindEmptyHolder((BuyHolder) holder, (AtomicInteger) item);
	}
	
	protected void bindEmptyHolder(BuyHolder holder, AtomicInteger item) {
		// The item's value is never read, and every bound row gets the same listener instance.
		holder.getBuy().setOnClickListener(EmptyClickListener.INSTANCE);
	}
}
