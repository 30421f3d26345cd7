/*
 * Shows a list of StatusItem entries as centered single-line rows and reports the tapped item to a
 * Callback. The caller's list is kept by reference, so later changes to it appear on the next bind
 * or count query.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.util.NetworkUiHelper.StatusItem;

import java.util.List;

public final class ConditionAdapter extends RecyclerView.Adapter {
    private final List<StatusItem> conditions;
    private final Callback listener;



    public ConditionAdapter(List<? extends StatusItem> conditions, Callback listener) {
        super();
        // Unchecked cast; the adapter only reads the list, so treating a list of a StatusItem
        // subtype as List<StatusItem> holds as long as nothing is added through it.
        this.conditions = (List<StatusItem>) conditions;
        this.listener = listener;
    }

    public ConditionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ConditionViewHolder(view);
    }

    public void bind(ConditionViewHolder holder, final int position) {
        // 17 is Gravity.CENTER, which centers the text both ways.
        holder.getTextView().setGravity(17);
        holder.getTextView().setText(((StatusItem)this.conditions.get(position)).textRes);
        holder.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View p1) {
                // The listener may be null; taps then do nothing.
                Callback callback = getListener(ConditionAdapter.this);
                if(callback != null) {
                    // Uses the position captured at bind time, so the rows must be rebound after
                    // the list changes.
                    callback.onResult((StatusItem) getConditions(ConditionAdapter.this).get(position));
                }
            }
        }));
    }

    @Override
    public int getItemCount() {
        return this.conditions.size();
    }

    public static final Callback getListener(ConditionAdapter $this) {
        return $this.listener;
    }

    public static final List getConditions(ConditionAdapter $this) {
        return $this.conditions;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ConditionViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
