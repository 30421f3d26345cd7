/*
 * Renders AtomicInteger items in a MultiType list as a fixed row inflated from item_no_timer.
 * Binding only checks for null and sets no data, so the row looks the same whatever value the item
 * holds.
 */
package com.oe.platform.android.styles.sim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;
import me.drakeet.multitype.ItemViewBinder;

public final class NoTimerViewBinder extends ItemViewBinder<AtomicInteger, NoTimerViewHolder> {

    @Override
    public long getItemId(AtomicInteger item) {
        return itemIdOf(item);
    }

    protected long itemIdOf(AtomicInteger item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // AtomicInteger keeps the identity hashCode, so the id follows the instance: the same
        // object keeps its id, while a new instance with an equal value gets a different one.
        return item.hashCode();
    }

    @Override
    protected NoTimerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = inflater.inflate(R.layout.item_no_timer, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…_no_timer, parent, false)");
        return new NoTimerViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(NoTimerViewHolder holder, AtomicInteger item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
    }
}
