/*
 * RecyclerView adapter that lists trigger messages, one row each. A row's title is the device
 * name, looked up in deviceMap by the message's sId, followed by a sensor description from its
 * tlv. The row's time is the formatted utc value. When the sId has no entry in the map, the icon
 * falls back to one picked from the tlv's sensor fields instead of the cached device icon.
 */
package com.oe.platform.android.styles.sim.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.TriggerMessages.MessageTrigger;

import java.util.HashMap;
import java.util.List;

/**
 * 触发历史适配器
 */
public final class TriggerHistoryAdapter extends RecyclerView.Adapter<TriggerHistoryHolder> {
	
	/**
	 * Map from message sId to device, held by reference from the caller and only read here.
	 */
	private final HashMap<Integer, DeviceInfo> deviceMap;
	private List<? extends MessageTrigger> histories;
	
	public TriggerHistoryAdapter(List<? extends MessageTrigger> histories,
	                             HashMap<Integer, DeviceInfo> deviceMap) {
		super();
		this.histories = histories;
		this.deviceMap = deviceMap;
	}
	
	/**
	 * Swaps the list reference without any notify call, so rows change only after the caller
	 * triggers a refresh.
	 */
	public final void setHistories(List<? extends MessageTrigger> histories) {
		this.histories = histories;
	}
	
	@Override
	public int getItemCount() {
		return histories.size();
	}
	
	@Override
	public void onBindViewHolder(TriggerHistoryHolder holder, int position) {
		bindHolder(holder, position);
	}
	
	@Override
	public TriggerHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}
	
	public TriggerHistoryHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trigger_history, parent, false);
		return new TriggerHistoryHolder(v);
	}
	
	@SuppressWarnings("ConstantConditions")
	public void bindHolder(TriggerHistoryHolder holder, int position) {
		MessageTrigger history = histories.get(position);
		DeviceInfo device = deviceMap.get(history.sId);
		StringBuilder name = new StringBuilder();
		if (device != null) {
			name.append(device.name);
			AppConfig.imageCache.setDeviceIcon(device, holder.getIconView());
		} else {
			setTriggerIcon(history, holder.getIconView());
		}
		// The description is appended in both cases, right after the name with no separator added
		// here, and whether the device was found is passed in as a flag.
		name.append(NetworkUiHelper.getSensorDescription(device == null, history.tlv));
		holder.getTitleView().setText(name.toString());
		holder.getTimeView().setText(AppHelper.formatDateTime(history.utc));
	}
	
	private void setTriggerIcon(MessageTrigger history, ImageView iconView) {
		int drawableId;
		// Pyroelectric data is checked before door data, so a tlv that carries both gets the
		// infrared icon.
		if (history.tlv != null && history.tlv.pyroelec != null) {
			// 触发的是红外感应
			drawableId = R.drawable.icon_pyroelec_infra;
		} else if (history.tlv != null && history.tlv.door != null) {
			// 触发的是门磁
			drawableId = R.drawable.icon_door_sensor;
		} else {
			// 触发的是未知类型
			drawableId = R.drawable.icon_unknown;
		}
		iconView.setImageResource(drawableId);
	}
	
}
