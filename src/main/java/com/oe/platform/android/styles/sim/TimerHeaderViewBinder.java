/*
 * Renders String items in a MultiType list as header rows inflated from item_timer_header, with
 * each row's title set to the string itself. The item id is the string's hashCode, so it depends
 * only on the text: two headers with the same text share an id, and a header keeps its id across
 * list rebuilds while its text is unchanged.
 */
package com.oe.platform.android.styles.sim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

import kotlin.jvm.internal.Intrinsics;
import me.drakeet.multitype.ItemViewBinder;

public final class TimerHeaderViewBinder extends ItemViewBinder<String, TimerHeaderViewHolder> {

    @Override
    public long getItemId(String item) {
        return itemIdOf(item);
    }

    protected long itemIdOf(String item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return item.hashCode();
    }

    @Override
    protected TimerHeaderViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = inflater.inflate(R.layout.item_timer_header, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…er_header, parent, false)");
        return new TimerHeaderViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(TimerHeaderViewHolder holder, String item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.getTitleView().setText((CharSequence) item);
    }
}
