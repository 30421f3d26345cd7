/*
 * Handles a tap on a scene row. It pulses the tapped view, then runs the scene's controller on the
 * current network through AppHelper.runOnMainThread.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.view.View;

import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.scene.SceneController;

final class SceneClickListener implements View.OnClickListener {

  /**
   * The record whose sceneId picks the controller to run, fixed when the listener is created.
   */
  final NetworkModels.BatchRecord scene;

  SceneClickListener(NetworkModels.BatchRecord item) {
    scene = item;
  }

  @Override
    public final void onClick(View v) {
      AppHelper.pulseView(v);

      AppHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
              executeScene();
            }
          });
    }

  /**
   * Runs the clicked scene on the current network, if there is one.
   */
  private void executeScene() {
    // Nothing happens if there is no current network or it has no controller for this scene id.
    GlobalNetwork db_network = CoreData.getInstance().getNetwork();
    if (db_network != null) {
      SceneController db_scene = db_network.getSceneController(scene.sceneId);
      if (db_scene != null) {
        db_scene.run(null);
      }
    }
  }

}
