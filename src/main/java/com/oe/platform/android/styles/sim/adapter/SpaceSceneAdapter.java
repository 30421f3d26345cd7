/*
 * Binds Integer items to the space_scene layout and uses the integer value itself as the stable
 * id.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oe.platform.android.main.R;

public final class SpaceSceneAdapter extends me.drakeet.multitype.ItemViewBinder<Integer, SpaceSceneViewHolder> {
    protected long idOf(int position) {
        // Integer.hashCode is the value itself, so item 7 gets id 7, and equal items share an id.
        return (long) Integer.valueOf(position).hashCode();
    }

    @Override
    public long getItemId(Integer initParam) {
        return idOf(((Number) initParam).intValue());
    }

    protected SpaceSceneViewHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
        View view = li.inflate(R.layout.space_scene, parent, false);
        return new SpaceSceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SpaceSceneViewHolder holder, Integer o) {
        // Unboxing a null item throws NullPointerException.
        bind(holder, o.intValue());
    }

    protected void bind(SpaceSceneViewHolder holder, int data) {
    }

    @Override
    protected SpaceSceneViewHolder onCreateViewHolder(LayoutInflater li, ViewGroup parent) {
        return createViewHolder(li, parent);
    }
}
