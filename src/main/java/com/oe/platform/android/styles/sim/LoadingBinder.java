/*
 * Shows a loading row for an AtomicBoolean item. Binding sets nothing on the row.
 */
package com.oe.platform.android.styles.sim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.multitype.ItemViewBinder;

public final class LoadingBinder extends ItemViewBinder<AtomicBoolean, LoadingHolder> {
    @Override
    protected long getItemId(AtomicBoolean item) {
        // AtomicBoolean keeps Object's identity hashCode, so each instance gets its own id.
        return (long) item.hashCode();
    }

    @Override
    protected LoadingHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_timer_loading, parent, false);
        return new LoadingHolder(view);
    }

    @Override
    protected void onBindViewHolder(LoadingHolder holder, AtomicBoolean item) {
    }
}
