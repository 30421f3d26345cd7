/*
 * Multitype binder that shows a DeviceInfo as a row with name, icon and online status. Binding
 * sets the name and cached icon at once and tags the row with its computed id. When the network
 * has a handler for the device, the flag and connection checks then run off the main thread and
 * the result is posted back. The tag is shared between the bind and the posted update, so a late
 * result for a row that has since been recycled is dropped.
 */
package com.oe.platform.android.styles.sim.history;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.DeviceHolder;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;

import me.drakeet.multitype.ItemViewBinder;

public final class DeviceAdapter extends ItemViewBinder {
	
	/**
	 * The network and a main-looper Handler are captured once per binder, and the handler is how
	 * background results reach the UI.
	 */
	private final GlobalNetwork network = CoreData.getInstance().getNetwork();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	protected long getItemId(DeviceInfo item) {
		// The id is the device's long id plus 31 times this binder's hash; for example, long id 5
		// and hash 2 give 5 + 62 = 67, so one device gets one id per binder instance.
		return item.getLongId() + this.hashCode() * 31;
	}
	
	@Override
	public long getItemId(Object item) {
		return getItemId((DeviceInfo) item);
	}
	
	protected DeviceHolder createDeviceHolder(LayoutInflater inflater, ViewGroup parent) {
		return new DeviceHolder(inflater.inflate(R.layout.item_security_camera, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
		bindDeviceHolder((DeviceHolder) holder, (DeviceInfo) item);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		return createDeviceHolder(inflater, parent);
	}
	
	protected void bindDeviceHolder(final DeviceHolder holder, final DeviceInfo item) {
		holder.getNameView().setText(item.name);
		final long deviceId = this.getItemId(item);
		// The tag is set before the check starts, so the posted update can compare it with
		// whatever tag the row carries when it finally runs.
		holder.itemView.setTag(deviceId);
		AppConfig.imageCache.setDeviceIcon(item, holder.getIconView());
		final BaseDevice device = this.network.getDeviceHandler(item.devId);
		if (device != null) {
			// 查询设备状态后回到主线程刷新
			IdRunnable CheckDeviceInfo = new IdRunnable(deviceId) {
				@Override
				public void run() {
					final boolean flagged = device.isFlagged();
					final boolean connected = device.ensureConnected();
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							// 视图已被复用到其他设备时不再更新
							if (Long.valueOf(deviceId).equals(holder.itemView.getTag())) {
								holder.getIconView().setSelected(flagged);
								if (connected) {
									holder.getStatusView().setText(R.string.online);
									holder.getStatusView().setTextColor(AppHelper.getColor2(R.color.green));
									holder.getStatusView().setSelected(true);
								} else {
									holder.getStatusView().setText(R.string.offline);
									holder.getStatusView().setTextColor(AppHelper.getColor2(R.color.red));
									holder.getStatusView().setSelected(false);
								}
							}
						}
					});
				}
			};
			// The status check runs on a background thread as an IdRunnable keyed by this row's
			// id, and the view update is posted to the main looper.
			new Thread(CheckDeviceInfo).start();
		}
		holder.itemView.setOnClickListener(new DeviceClickListener(item));
	}
}
