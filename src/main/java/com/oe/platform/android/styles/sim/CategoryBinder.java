/*
 * Binds string items as the text of a row built from the scene action category layout.
 */
package com.oe.platform.android.styles.sim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

import me.drakeet.multitype.ItemViewBinder;

public final class CategoryBinder extends ItemViewBinder<String, CategoryHolder> {
    @Override
    protected long getItemId(String item) {
        // The ids are offset by this binder instance's hash. The cast applies before the addition,
        // so the sum is done in long and cannot overflow int.
        return (long) hashCode() + item.hashCode();
    }

    @Override
    protected CategoryHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_scene_action_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    protected void onBindViewHolder(CategoryHolder holder, String item) {
        holder.getTitleView().setText(item);
    }
}
