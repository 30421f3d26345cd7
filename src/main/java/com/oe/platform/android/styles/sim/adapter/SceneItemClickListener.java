/*
 * Handles a tap on a scene row. It pulses the tapped view, stores the preset as the row's tag, and
 * then asks AutoScene to run that preset with a null second argument.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.View;

import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.scene.AutoScene;

final class SceneItemClickListener implements View.OnClickListener {
    final IconNameHolder holder;
    final AutoScene.Preset scene;

    SceneItemClickListener(IconNameHolder holder, AutoScene.Preset scene) {
        this.holder = holder;
        this.scene = scene;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.pulseView(view);
        View itemView = holder.itemView;
        itemView.setTag(scene);
        AutoScene.INSTANCE.execute(scene, null);
    }
}
