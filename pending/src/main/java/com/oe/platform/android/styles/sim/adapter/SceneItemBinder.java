package com.oe.platform.android.styles.sim.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.constant.DeviceIconBinder;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.ws.up.frame.network.NetworkModels;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Binds scene records. Tapping the row runs the scene, while the icon gets the shared target
 * listeners.
 */
public final class SceneItemBinder extends ItemViewBinder<NetworkModels.BatchRecord, SceneHolder> {

  @Override
  protected long getItemId(NetworkModels.BatchRecord item) {
    // The record's hashKey serves as the stable id, so records with equal keys share one id.
    return item.hashKey();
  }

  @Override
  protected SceneHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
    return new SceneHolder(inflater.inflate(R.layout.item_scene_home, parent, false));
  }

  @Override
  protected void onBindViewHolder(SceneHolder holder, NetworkModels.BatchRecord item) {
    DeviceIconBinder.bindIcon(item, holder.getIcon());
    holder.getName().setText(item.name);

    // This is set before the row listener so the icon keeps its own target handling apart from the
    // whole-row click.
    TargetAdapterHelper.setClickListeners(holder, holder.getIcon(), new Target(item));

    holder.itemView.setOnClickListener(new SceneClickListener(item));
  }


}
