/*
 * Generic binder for Target items whose bind does nothing and whose create returns a null holder,
 * so a usable binder has to override both methods.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.entity.Target;

import me.drakeet.multitype.ItemViewBinder;

public class BaseItemAdapter<VH extends RecyclerView.ViewHolder> extends ItemViewBinder<Target, VH> {


    @Override
    public void onBindViewHolder(VH holder, Target target) {

    }

    @Override
    public VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }
}
