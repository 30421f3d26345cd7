/*
 * Multitype binder that shows a String as a single text row: it inflates item_env_data_source and
 * fills it with the data_source format string, using the item as its argument.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;

import me.drakeet.multitype.ItemViewBinder;

public final class DataSourceAdapter extends ItemViewBinder {
	
	/**
	 * Equal strings give equal ids, so two rows with the same text share one stable id.
	 */
	protected long getStringId(String item) {
		return item.hashCode();
	}
	
	@Override
	public long getItemId(Object item) {
		return getStringId((String) item);
	}
	
	protected TextHolder createDataSourceHolder(LayoutInflater inflater, ViewGroup parent) {
		return new TextHolder(inflater.inflate(R.layout.item_env_data_source, parent, false));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return createDataSourceHolder(inflater, parent);
	}
	
	protected void bindDataSourceHolder(TextHolder holder, String item) {
		// The holder's text view is the inflated root itself, so the layout's root must be a
		// TextView.
		holder.getTextView().setText(AppHelper.getFormattedString(R.string.data_source, item));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
		bindDataSourceHolder((TextHolder) holder, (String) item);
	}
}
