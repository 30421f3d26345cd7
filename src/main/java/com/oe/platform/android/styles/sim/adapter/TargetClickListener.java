/*
 * Click handler that opens the detail page for one device. It wraps the DeviceInfo in a Target and
 * fills a bundle with the target's short id, uniId, group flag, name and raw type. It picks the
 * page class from DeviceStyleRegistry and opens that page from the current fragment with the back
 * stack kept. The click is dropped if no page class, main activity or current fragment is found.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.styles.sim.SceneDetailFragment;
import com.oe.platform.android.styles.sim.SingleRoomFragment;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

final class TargetClickListener implements View.OnClickListener {
    final DeviceInfo device;

    TargetClickListener(final DeviceInfo device) {
        this.device = device;
    }

    @Override
    public final void onClick(final View view) {
        final Target target = new Target(this.device);
        // Started with no callback, so the click does not wait for it.
        RecentStore.loadWeightAsync(target, null);
        final Bundle bundle = new Bundle();
        bundle.putInt("shortId", target.shortId());
        bundle.putString("uniId", target.uniId().toString());
        bundle.putBoolean("isGroup", target.isGroup());
        bundle.putString("name", target.name());
        bundle.putInt("type", target.rawType());
        Class clazz = DeviceStyleRegistry.getStyleForTarget(target);
        // Tags without a registered style fall back to SingleRoomFragment. Any other target
        // without a style makes the click do nothing.
        if (clazz == null && target.isTag()) {
            clazz = SingleRoomFragment.class;
        }
        if (clazz == null) {
            return;
        }
        final MainActivity mainActivity = App.mainActivity;
        if (mainActivity == null) {
            return;
        }
        final BaseFragment addTestWatermark = mainActivity.getCurrentFragment();
        if (addTestWatermark == null) {
            return;
        }
        // Pending data, and the scene entry for scenes, are stored before openPageKeepBack so that
        // the new page can read them when it starts.
        AppConfig.setPendingData(target.getSubject());
        if (target.isScene()) {
            AppConfig.putObject(SceneDetailFragment.Companion.getSceneKey(), target.getSubject());
        }
        addTestWatermark.openPageKeepBack(clazz, bundle);
    }
}
