/*
 * Binds scene BatchRecords to home scene rows showing the icon and name. Tapping the row runs the
 * scene through SceneClickListener, while the icon gets the shared target listeners by wrapping
 * the record in a Target.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.ws.up.frame.network.NetworkModels;

import me.drakeet.multitype.ItemViewBinder;

public final class SceneItemBinder extends ItemViewBinder<NetworkModels.BatchRecord, IconNameHolder> {

  @Override
  protected long getItemId(NetworkModels.BatchRecord item) {
    // The record's long id serves as the stable id, so records with equal keys share one id.
    return item.getLongId();
  }

  @Override
  protected IconNameHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
    return new IconNameHolder(inflater.inflate(R.layout.item_scene_home, parent, false));
  }

  @Override
  protected void onBindViewHolder(IconNameHolder holder, NetworkModels.BatchRecord item) {
    AppConfig.imageCache.setSceneIcon(item, holder.getIconView());
    holder.getNameView().setText(item.name);

    // The record is wrapped in a Target so scene icons share the listeners that group rows also
    // get from TargetAdapterHelper.
    TargetAdapterHelper.setClickListeners(holder, holder.getIconView(), new Target(item));

    // Set on the whole row, so taps outside the icon run the scene.
    holder.itemView.setOnClickListener(new SceneClickListener(item));
  }


}
