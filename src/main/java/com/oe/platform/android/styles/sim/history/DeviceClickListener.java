/*
 * Click handler for a device row that opens SimControlFragment for the captured DeviceInfo,
 * passing its short id, unique id, name and type in a Bundle with isGroup false.
 */
package com.oe.platform.android.styles.sim.history;

import android.os.Bundle;
import android.view.View;

import com.oe.platform.android.App;
import com.oe.platform.android.activity.MainActivity;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.styles.sim.SimControlFragment;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

final class DeviceClickListener implements View.OnClickListener {
	final DeviceInfo item;
	
	DeviceClickListener(DeviceInfo item) {
		this.item = item;
	}
	
	@Override
	public final void onClick(View it) {
		// This runs on every click, even when no page is opened below.
		RecentStore.loadWeightAsync(new Target(item), null);
		
		final Bundle data = new Bundle();
		
		data.putInt("shortId", item.shortId);
		data.putString("uniId", item.devId.toString());
		data.putBoolean("isGroup", false);
		data.putString("name", item.name);
		data.putInt("type", item.getValue());
		
		MainActivity mainActivity = App.mainActivity;
		if (mainActivity != null) {
			BaseFragment fragment = mainActivity.getCurrentFragment();
			if (fragment != null) {
				// Pending data is set only when a page is about to open, and always before
				// openPageKeepBack is called.
				AppConfig.setPendingData(item);
				fragment.openPageKeepBack(SimControlFragment.class, data);
			}
		}
	}
}
