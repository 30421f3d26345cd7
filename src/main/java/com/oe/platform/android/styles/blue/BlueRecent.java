/*
 * Blue-styled recent list that renders the shared static RecentManager.items as rows with a name,
 * an icon and on/off controls. RecentAdapter reads that list by position, binds each row against
 * the live device found for the item's id, and wires up the handlers. On and off send a
 * SwitchContext and update the row, a tap opens the device's page, and a long press pins or unpins
 * the item and re-sorts the shared list. Because the list is sorted in place, positions can change
 * after a pin toggle, which is why the whole adapter is refreshed.
 */
package com.oe.platform.android.styles.blue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.RecentItem;
import com.oe.platform.android.fragment.Recent;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.styles.DeviceStyleRegistry;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.oe.platform.android.widget.replace.ReplaceRecyclerAdapter;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.NetworkModels;

import java.util.Collections;

public class BlueRecent extends Recent {
    private static final String TAG = "j";

    @Override
    protected Class<? extends BaseFragment> getControlPage() {
        return BlueLightControl.class;
    }

    @Override
    protected void initViews() {
        adapter = new RecentAdapter();
        mRvRecent.addItemDecoration(new SpacingDecoration());
        mRvRecent.setAdapter(adapter);
        mRvRecent.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Row views are looked up once in createHolder and stored here; itemView hides the ViewHolder
     * field of the same name and holds the same root.
     */
    private class RecentViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView nameView;
        TextView onView;
        TextView offView;
        ImageView iconView;
        LinearLayout switchLayout;

        RecentViewHolder(View root) {
            super(root);
        }
    }

    private class RecentAdapter extends ReplaceRecyclerAdapter {
        /**
         * Passes isGroup (type 1 means group), the display name and the id as shortId. A known
         * device opens the registry's page for its type value and an unknown id falls back to
         * BlueLightControl. A null registry answer shows a not-supported toast instead of
         * navigating.
         */
        private void openDetail(RecentItem recentItem, NetworkModels.DeviceInfo deviceInfo, View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isGroup", recentItem.getType() == 1);
            bundle.putString("name", NetworkUiHelper.getDeviceName(recentItem.getId()));
            bundle.putInt("shortId", recentItem.getId());
                Class dst = null;
                if (deviceInfo != null) {
                    dst = DeviceStyleRegistry.getStyleForType((int) deviceInfo.getValue());
                } else {
                    dst = BlueLightControl.class;
                }

                if (dst == null) {
                    AppHelper.showToastRes(R.string.device_not_support, false);
                    return;
                }
                openPageKeepBack(dst, bundle);
        }

        private void sendPowerOff(RecentItem recentItem, NetworkModels.DeviceInfo deviceInfo, RecentViewHolder holder, View v) {
            // Records the id in lastOperate and sends switch-off to it. The row shows the off
            // state right away, without waiting for a reply, and only when the id resolved to a
            // device.
            animatePress(v);
            lastOperate.update(recentItem.getId());
            NetworkUiHelper.sendContext(recentItem.getId(), new ActContext.SwitchContext(false));
            if (deviceInfo != null) {
                setSwitchState(holder, false, false);
            }
        }

        /**
         * Exactly one of the on and off labels is selected, and the icon follows the on state.
         */
        private void setSwitchState(RecentViewHolder holder, boolean checked, boolean animate) {
            holder.onView.setSelected(checked);
            holder.offView.setSelected(!checked);
            holder.iconView.setSelected(checked);
        }

        private boolean toggleTop(RecentItem recentItem, View v) {
            // Weight 0 means unpinned. Pinning takes the next value of the global
            // RecentManager.weight counter, so with the counter at 3 this item gets 4, larger than
            // any weight handed out before. Unpinning resets the weight to 0.
            int msg;
            if (recentItem.getWeight() == 0) {
                recentItem.setWeight(++RecentManager.weight);
                msg = R.string.top_sucess;
            } else {
                recentItem.setWeight(0);
                msg = R.string.cancel_top_success;
            }

            AppHelper.postToastRes(msg, Toast.LENGTH_SHORT);

            // The shared list is re-sorted in place and the whole adapter refreshed, since
            // positions may move. Returning true consumes the long press so no tap follows.
            Collections.sort(RecentManager.items);
            notifyDataSetChanged();
            return true;
        }

        private void sendPowerOn(RecentItem recentItem, NetworkModels.DeviceInfo deviceInfo, RecentViewHolder holder, View v) {
            // Same as sendPowerOff, but sends and shows the on state.
            animatePress(v);
            lastOperate.update(recentItem.getId());
            NetworkUiHelper.sendContext(recentItem.getId(), new ActContext.SwitchContext(true));
            if (deviceInfo != null) {
                setSwitchState(holder, true, false);
            }
        }

        /**
         * Position maps straight into the shared static list, so the index must be below
         * getItemCount.
         */
        RecentItem getItem(int index) {
            return RecentManager.items.get(index);
        }


        public RecentViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, because the RecyclerView adds the row itself.
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_blue_recent, parent, false);
            RecentViewHolder viewHolder = new RecentViewHolder(root);
            viewHolder.nameView = (TextView) root.findViewById(R.id.tv_name);
            viewHolder.onView = (TextView) root.findViewById(R.id.tv_on);
            viewHolder.offView = (TextView) root.findViewById(R.id.tv_off);
            viewHolder.iconView = (ImageView) root.findViewById(R.id.iv_icon);
            viewHolder.switchLayout = (LinearLayout) root.findViewById(R.id.ll_switch);
            viewHolder.itemView = root;
            return viewHolder;
        }

        public void bindHolder(RecentViewHolder holder, int position) {
            final RecentItem recentItem = getItem(position);
            final NetworkModels.DeviceInfo deviceInfo = NetworkUiHelper.getDeviceById(recentItem.getId());
            // Known devices show the switch row only if they are switchable, and take their state
            // from the live device when one is found; otherwise both switch states are cleared.
            if (deviceInfo != null) {
                holder.switchLayout.setVisibility(NetworkUiHelper.isSwitchable(deviceInfo.getValue()) ? View.VISIBLE : View.GONE);
                BaseDevice baseDevice = network.getDeviceHandler(deviceInfo.devId);
                if (baseDevice != null) {
                    setSwitchState(holder, baseDevice.checkLink(), true);
                } else {
                    holder.offView.setSelected(false);
                    holder.onView.setSelected(false);
                    holder.iconView.setSelected(false);
                }
            } else {
                holder.switchLayout.setVisibility(View.VISIBLE);
                holder.offView.setSelected(false);
                holder.onView.setSelected(false);
                holder.iconView.setSelected(false);
            }

            // Listeners are set again on every bind so they capture this position's item and
            // device rather than those of a recycled row.
            holder.nameView.setText(NetworkUiHelper.getDeviceName(recentItem.getId()));
            holder.onView.setOnClickListener(v -> {
                sendPowerOn(recentItem, deviceInfo, holder, v);
            });
            holder.offView.setOnClickListener(v -> {
                sendPowerOff(recentItem, deviceInfo, holder, v);
            });
            // Known devices load their icon through loadImageByKeyDeferred; otherwise the icon
            // comes from the image cache by the item's uniId.
            if (deviceInfo != null) {
                loadImageByKeyDeferred(deviceInfo, holder.iconView);
            } else {
                AppConfig.imageCache.loadDeviceIcon(recentItem.getUniId(), holder.iconView);
            }
            holder.itemView.setOnClickListener(v -> {
                openDetail(recentItem, deviceInfo, v);
            });
            holder.itemView.setOnLongClickListener(v -> {
                return toggleTop(recentItem, v);
            });

        }

        @Override
        public int getItemCount() {
            return RecentManager.items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is derived from the position alone, which is passed as both arguments to
            // RecentManager.getHash.
            return RecentManager.getHash(position, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((RecentViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }
}
