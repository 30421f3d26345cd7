/*
 * Shows the binding slots of one sensor or remote device as a list and opens a bind editor when a
 * row is tapped. createContentView reads the "shortId" and "name" arguments, and bindViews wires
 * the views, shows the name and starts loadSlots as a background task. loadSlots resolves the
 * device and the network, sets slotCount, refills the shared slots list from the device's sorted
 * members, then posts setupList to attach the adapter. SlotAdapter shows one row per slot, or
 * slotCount placeholder rows aimed at short id 0 when no slots were found.
 */
package com.oe.platform.android.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.SensorBindFragment;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.RoundImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.RemoteTypes;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.SensorTypes2;
import com.dalvetec.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SensorControlFragment extends TitleBarFragment {
	private static final String TAG11 = "g";

	/**
	 * Written by loadSlots on the background task and read by SlotAdapter; it is cleared and
	 * refilled only when the network returns a non-empty member list, otherwise it keeps its
	 * previous contents.
	 */
	private ArrayList<SlotInfo> slots = new ArrayList<SlotInfo>();

	private SlotAdapter adapter;

	private RecyclerView slotList;

	private ImageView backButton;

	private ImageView moreButton;

	/**
	 * Short id of the device being configured, taken from the arguments; 0 when the arguments are
	 * missing.
	 */
	private int shortId;

	private TextView titleText;

	private String name;

	/**
	 * Stays null until loadSlots has run, and stays null if the short id resolves to no device.
	 */
	private DeviceInfo device;

	private RoundImageView avatarView;

	private TextView nameText;

	/**
	 * Name of short id 0, or the "all" string when that name is empty; used as the label of
	 * placeholder rows.
	 */
	private String targetName;

	/**
	 * Number of placeholder rows shown when there are no slots: the channel count for remotes and
	 * panels, and never below 1.
	 */
	private int slotCount = 0;

	private RelativeLayout titleBar;

	private void loadSlots() {
		targetName = NetworkUiHelper.getDeviceName(0);
		if (TextUtils.isEmpty(targetName)) {
			targetName = getString(R.string.all);
		}

		device = NetworkUiHelper.getDeviceById(shortId);
		// Called before the null check, so the avatar loader also receives a null device.
		loadImageByKeyDeferred(device, avatarView);
		if (device == null) {
			return;
		}

		boolean isRemote = RemoteTypes.isRemoteOrPanel(device.getValue());
		boolean isSensor = SensorTypes2.isSensor(device.getValue());
		// Any other device type shows a toast and stops here, so the list is never attached.
		if (isRemote || isSensor) {

		} else {
			AppHelper.showToastRes(R.string.device_not_support, false);
			return;
		}

		if (isRemote) {
			slotCount = RemoteTypes.channelOf(device.getValue());
		}
		// Sensors never set slotCount, so they get exactly one row; a remote whose channelOf gives
		// 4 gets four rows.
		if (slotCount <= 0) {
			slotCount = 1;
		}

		if (network == null) {
			network = getGlobalNetwork();
		}
		// Without a network the list is never set up; SlotAdapter relies on this field being
		// non-null.
		if (network == null) {
			return;
		}
		List<GroupItemConf> slotShortIds = network.getSortedMembers(device.devId);
		boolean isEmpty = slotShortIds == null || slotShortIds.isEmpty();

		if (!isEmpty) {
			slots.clear();

			for (int i = 0; i < slotShortIds.size(); i++) {
				GroupItemConf slotShortId = slotShortIds.get(i);
				String deviceName = NetworkUiHelper.getDeviceName(slotShortId.shortId);
				// The group flag is what fills SlotInfo's third field, which the adapter passes to
				// loadTarget as its online argument.
				boolean isGroup = NetworkUiHelper.isGroup(slotShortId.shortId);
				SlotInfo slotInfo = new SlotInfo(slotShortId, deviceName, isGroup);
				slots.add(slotInfo);
			}
		}

		// loadSlots runs off the UI thread, so attaching the adapter is posted back to it.
		postRunnable(() -> setupList());
	}

	private void setupList() {
		if (adapter == null) {
			adapter = new SlotAdapter();
		}
		// The adapter is created once and reused; the layout manager is replaced on every call.
		slotList.setAdapter(adapter);
		slotList.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	private void bindViews(LinearLayout contentView) {
		titleBar = (RelativeLayout) contentView.findViewById(R.id.rlTitle);
		backButton = (ImageView) contentView.findViewById(R.id.iv_back);
		titleText = (TextView) contentView.findViewById(R.id.tv_title);
		moreButton = (ImageView) contentView.findViewById(R.id.iv_more);
		avatarView = (RoundImageView) contentView.findViewById(R.id.iv_avatar);
		nameText = (TextView) contentView.findViewById(R.id.tv_name);

		slotList = (RecyclerView) contentView.findViewById(R.id.rv_bind);

		backButton.setOnClickListener(v -> {
			onBackClick(v);
		});

		// Shows the name from the arguments in both the title bar and the header until a rename
		// arrives.
		updateDivider();

		postBackgroundTask(() -> loadSlots());

		moreButton.setOnClickListener(v -> {
			onMoreClick(v);
		});
	}

	private void onMoreClick(View v) {
		// The boolean callback pops this page when it receives true, and a new name is applied to
		// both text views on the UI thread.
		NetworkUiHelper.showTargetMore(this, new Target(device), false,
				color -> applyBackgroundColor(color),
				name -> refreshTitleLater(name),
				visible -> setDividerVisible(visible),
				null);
	}

	private void onBackClick(View v) {
		popBack();
	}

	private void refreshTitleLater(String name) {
		postRunnable(() -> setTitle(name));
	}

	private void setTitle(String name) {
		// A null name leaves both text views unchanged.
		if (name != null) {
			nameText.setText(name);
			titleText.setText(name);
		}
	}

	private static void applyBackgroundColor(int color) {
	}

	private void setDividerVisible(boolean visible) {
		if (visible) {
			popBack();
		}
	}

	private void updateDivider() {
		titleText.setText(name);
		nameText.setText(name);
	}

	@Override
	protected ViewGroup createTitleBar() {
		// Returns the title bar found in bindViews, so it is null until createContentView has run.
		return titleBar;
	}

	@Override
	protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.frg_sensor_control, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			shortId = bundle.getInt("shortId", 0);
			name = bundle.getString("name", "");
		}

		bindViews(contentView);

		return contentView;
	}

	/**
	 * One member of the device's sorted member list together with its display name and flag;
	 * toString leaves out the flag.
	 */
	class SlotInfo {

		GroupItemConf slot;

		String targetName;

		boolean online;

		public SlotInfo(GroupItemConf slot, String targetName, boolean online) {
			this.slot = slot;
			this.targetName = targetName;
			this.online = online;
		}

		@Override
		public String toString() {
			return "SlotConfig{" +
					"slot=" + slot +
					", targetName='" + targetName + '\'' +
					'}';
		}
	}

	private class SlotAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createSlotHolder(parent, viewType);
		}

		public SlotViewHolder createSlotHolder(ViewGroup parent, int viewType) {
			SlotViewHolder holder = new SlotViewHolder(
					LayoutInflater.from(getContext()).inflate(R.layout.item_sensor_bind, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindSlotHolder((SlotViewHolder) holder, position);
		}

		public void bindSlotHolder(SlotViewHolder holder, int position) {
			// with no configured slots every row targets the whole group (short id 0)
			boolean isSensor = slots == null || slots.isEmpty();

			holder.itemView.setTag(position);
			holder.stateView.setText(R.string.bound);
			holder.stateView.setTextColor(getResources().getColor(R.color.itemTextColor));

			String titleString = getString(R.string.bind_target);
			// Rows are numbered from 1, so position 0 gets the bind_target text followed by "1".
			String title = titleString + (position + 1);
			holder.titleView.setText(title);

			// Held in an AtomicBoolean so the click lambda can capture it; for slot rows it is
			// overwritten below with whether a name exists.
			AtomicBoolean isModify = new AtomicBoolean(isSensor ? false :
					slots.get(position).slot.shortId > 0);

			UniId groupId = network.getUniIdByShortId(0);
			UniId flashId = isSensor ? null : network.getUniIdByShortId(slots.get(position).slot.shortId);

			// The UniId string is sent to the editor as "old", or an empty string when the short
			// id resolves to no UniId.
			String old = isSensor ? (groupId != null ? groupId.toString() : "")
					: (flashId != null ? flashId.toString() : "");
			if (isSensor) {
				holder.targetNameView.setText(targetName);
				holder.iconView.setImageResource(R.drawable.icon_group);
			} else {
				SlotInfo slotInfo = slots.get(position);
				String targetName = slotInfo.targetName;
				// A member without a name is shown as not bound instead of loading its icon.
				if (targetName == null) {
					holder.stateView.setText(R.string.not_bind);
					holder.iconView.setImageResource(R.drawable.ic_sensor_not_bind);
				} else {
					UniId deviceId = network.getUniIdByShortId(slotInfo.slot.shortId);
					loadTarget(deviceId, holder.iconView, slotInfo.online);
				}
				isModify.set(targetName != null);
				holder.targetNameView.setText(targetName);
			}
			holder.itemView.setOnClickListener(v -> openBindEditor(position, old, isModify, v));
		}

		private void openBindEditor(int position, String old, AtomicBoolean isModify, View v) {
			Bundle bundle = new Bundle();
			// The editor receives this device's short id and the row position, not the slot's own
			// short id.
			bundle.putInt("shortId", shortId);
			bundle.putInt("position", position);
			bundle.putString("name", name);
			bundle.putString("old", old);
			bundle.putBoolean("isModify", isModify.get());
			openPageKeepBack(SensorBindFragment.class, bundle);
		}

		@Override
		public int getItemCount() {
			// An empty slot list falls back to slotCount placeholder rows.
			return slots == null || slots.size() == 0 ? slotCount : slots.size();
		}
	}

	/**
	 * Caches the four views of one item_sensor_bind row so binding does no further lookups.
	 */
	private class SlotViewHolder extends RecyclerView.ViewHolder {

		private ImageView iconView;

		private TextView titleView;

		private TextView stateView;

		private TextView targetNameView;

		public SlotViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			stateView = (TextView) itemView.findViewById(R.id.tv_bind_state);
			targetNameView = (TextView) itemView.findViewById(R.id.tv_target_name);
		}
	}

	@Override
	public boolean isFullscreen() {
		return true;
	}

	@Override
	public boolean hasNavBarPadding() {
		return false;
	}

	@Override
	public void onResumeHook() {
		View statusBar = getStatusBarView();
		// Colors the status bar view only if the base class provides one.
		if (statusBar != null) {
			statusBar.setBackgroundColor(ColorUtils.parseColor("#087ADD"));
		}
	}
}
