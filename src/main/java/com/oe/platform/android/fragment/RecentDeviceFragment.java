/*
 * Base page that lists every device of the current network with on and off buttons, and shows one
 * sample row while the list is empty. createContentView runs initViews, schedules reloadDevices on
 * the main thread and registers networkListener. reloadDevices reads network.getAllDevices and
 * posts setDevices, which swaps the list and refreshes adapter. The listener refreshes a single
 * row when a device changes and the lastOperate gate allows it, and it reloads the whole list when
 * a group event arrives. Subclasses supply the item layout and the pages for control, editing and
 * each device type.
 */
package com.oe.platform.android.fragment;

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
import com.oe.platform.android.entity.LastOperate;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentManager;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public abstract class RecentDeviceFragment extends BaseFragment
{
    private static final String TAG5 = "a";
    protected RecyclerView      recyclerView;
    protected RecyclerView.Adapter adapter;
    /**
     * Replaced by setDevices on each reload; an empty list makes the adapter show a single sample
     * row.
     */
    protected List<NetworkModels.DeviceInfo> devices = new ArrayList<>();
    /**
     * Updated by turnOn and turnOff with the operated shortId; the listener consults it before
     * refreshing a row.
     */
    protected LastOperate       lastOperate = new LastOperate();
    /**
     * Label for the sample row, read from resources on each reload.
     */
    protected String            sampleName;

    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener()
    {
        private void notifyItem(int i)
        {
            // An index of -1 means the device is not in the current list, and a null adapter means
            // initViews has not assigned one; either case skips the update.
            boolean isUpdate = i != -1;
            isUpdate &= adapter != null;
            if(isUpdate)
            {
                adapter.notifyItemChanged(i);
            }
        }

        private void refreshDevices()
        {
            reloadDevices();
        }

        // Refreshes the item of the changed device when the last operation allows a UI update
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, NetworkModels.DeviceInfo s, int offset)
        {
            // Ignores events for an empty list, a null device, or a device that the lastOperate
            // gate rejects.
            boolean isTargetDevice = s != null && !devices.isEmpty() && lastOperate.notifyUi(s.shortId);
            if(isTargetDevice)
            {
                int index = -1;
                // The scan does not stop at a match, so if shortIds repeat, the last matching
                // index wins.
                for(int i = 0; i < devices.size(); i += 1)
                {
                    if(devices.get(i).shortId == s.shortId)
                    {
                        index = i;
                    }
                }

                int finalIndex = index;
                // Copied into a final local because index is reassigned in the loop and a lambda
                // can capture only effectively final variables.
                postRunnable(() -> notifyItem(finalIndex));
            }
        }

        @Override
        public void onOCodeReceived(GlobalNetwork network, NetworkModels.GroupItem item, int offset)
        {
            // Any non-null group event reloads the full device list.
            boolean isChanged = item != null;
            if(isChanged)
            {
                AppHelper.runOnMainThread(this::refreshDevices);
            }
        }
    };

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_device);

        // initViews runs before the first reload is scheduled, so a subclass can assign adapter
        // before setDevices notifies it.
        initViews();

        AppHelper.runOnMainThread(this::reloadDevices);

        // Removed again in onDestroyViewHook.
        CoreData.getInstance().networkEventObservers.add(networkListener);

        return (LinearLayout) view;
    }

    @Override
    public boolean isFullscreen()
    {
        return true;
    }

    @Override
    public boolean hasNavBarPadding()
    {
        return false;
    }

    @Override
    public void onDestroyViewHook()
    {
        CoreData.getInstance().networkEventObservers.remove(networkListener);

        super.onDestroyViewHook();
    }

    protected abstract void initViews();

    void reloadDevices()
    {
        // Re-reads the sample label even when no network is available.
        sampleName = getString(R.string.sample_device);

        if(network != null)
        {
            // setDevices stores this returned list itself as devices.
            List rec = network.getAllDevices();
            postRunnable(() -> setDevices(rec));
        }
    }

    private void setDevices(List rec)
    {
        devices = rec;

        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract int getItemLayoutId();

    protected abstract Class<? extends BaseFragment> getControlClass();

    protected abstract Class<? extends BaseFragment> getEditClass();

    protected abstract Class<? extends BaseFragment> getDeviceClass(NetworkModels.DeviceInfo info);

    // 最近选中设备的适配器
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder>
    {
        public DeviceAdapter()
        {
            setHasStableIds(true);
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            int layoutId = getItemLayoutId();
            // A layout id of 0 from the subclass selects the default linear item layout.
            layoutId = layoutId == 0? R.layout.item_recent_linear : layoutId;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View viewItem = inflater.inflate(layoutId, viewGroup,false);
            DeviceViewHolder holder = new DeviceViewHolder(viewItem);
            holder.nameView = (TextView) viewItem.findViewById(R.id.tv_name);
            holder.onView = (TextView) viewItem.findViewById(R.id.tv_on);
            holder.offView = (TextView) viewItem.findViewById(R.id.tv_off);
            holder.iconView = (ImageView) viewItem.findViewById(R.id.iv_icon);
            holder.markView = (ImageView) viewItem.findViewById(R.id.iv_mark);
            holder.switchLayout = (LinearLayout) viewItem.findViewById(R.id.ll_switch);
            return holder;
        }

        @Override
        public void onBindViewHolder(final DeviceViewHolder holder, int i)
        {
            // Only position 0 of an empty list is the sample row, which getItemCount provides.
            final boolean isEmpty = devices.size() == 0 && i == 0;
            NetworkModels.DeviceInfo temp = isEmpty? null : devices.get(i);
            if(isEmpty)
            {
                // Name
                holder.nameView.setText(sampleName);
                // Icon
                holder.iconView.setImageResource(R.drawable.icon_light);
                // Switch OFF
                holder.offView.setOnClickListener((offView)-> selectOff(holder, offView));
                // Switch ON
                holder.onView.setOnClickListener((onView)-> selectOn(holder, onView));
            }
            else
            {
                final NetworkModels.DeviceInfo device = devices.get(i);
                final int        shortId  = device.shortId;

                // Switch layout
                boolean      switchable = NetworkUiHelper.isSwitchable(device.getValue());
                // The switch buttons appear only for devices whose value NetworkUiHelper reports
                // as switchable; for other devices the row hides them.
                holder.switchLayout.setVisibility(switchable? View.VISIBLE : View.GONE);
                // Name
                holder.nameView.setText(device.name);

                // Light ON/OFF
                BaseDevice lamp = network.getDeviceHandler(device.devId);
                // The switch state is set only when a handler exists; otherwise both switch
                // states are cleared.
                if(lamp != null)
                {
                    // checkLink's result drives the selected state. For example, false selects off
                    // and clears on and the icon.
                    setSwitchState(holder, lamp.checkLink(), true);
                }
                else
                {
                    holder.onView.setSelected(false);
                    holder.offView.setSelected(false);
                    holder.iconView.setSelected(false);
                }

                // Switch OFF
                holder.offView.setOnClickListener((offView)-> turnOff(shortId, holder, offView));

                // Switch ON
                holder.onView.setOnClickListener((onView)-> turnOn(shortId, holder, onView));

                // TEST: mark
                boolean testUI = !device.isFlagTwoSet();
                // Layouts without a markView skip the test mark.
                testUI = testUI && holder.markView != null;
                if(testUI)
                {
                    final ImageView label = holder.markView;
                    label.setVisibility(View.VISIBLE);
                    loadImageRes(label, R.drawable.test_mark);
                }

                // Icon
                loadImageByKeyDeferred(device, holder.iconView);
            }

            // The click handler gets the sample flag and the bound device; temp is null for the
            // sample row.
            holder.itemView.setOnClickListener((itemView)-> openDevice(isEmpty, temp, holder, itemView));

            // Long click opens the item menu
            holder.itemView.setOnLongClickListener((itemView)-> showItemMenu(i, temp, itemView));
        }

        @Override
        public int getItemCount()
        {
            // An empty list still reports one item, the sample row; 3 devices give 3 rows.
            return devices.size() != 0? devices.size() : 1;
        }

        @Override
        public long getItemId(int position)
        {
            // The sample row, at position 0 with no devices, falls through to RecyclerView's
            // default id.
            if(position < devices.size())
            {
                return devices.get(position).getLongId();
            }
            else
            {
                return super.getItemId(position);
            }
        }

        private void turnOn(int devId, DeviceViewHolder holder, View onView)
        {
            // Records this device in lastOperate before the command goes out; the listener checks
            // lastOperate before refreshing a row.
            lastOperate.update(devId);

            animatePress(onView);
            // Selects on at once, before any status comes back from the network.
            setSwitchState(holder, true, false);

            NetworkUiHelper.sendContext(devId, new ActContext.SwitchContext(true));
            RecentManager.touch(devId);
        }

        private void selectOn(DeviceViewHolder holder, View onView)
        {
            // Used only on the sample row: changes how the buttons look and sends nothing.
            animatePress(onView);
            setSwitchState(holder, true, false);
        }

        private void setSwitchState(DeviceViewHolder holder, boolean isOn, boolean isRealOn)
        {
            // on and the icon follow isOn and off takes the opposite, so exactly one of the two
            // buttons is selected.
            holder.onView.setSelected(isOn);
            holder.offView.setSelected(!isOn);
            holder.iconView.setSelected(isOn);
        }

        private void turnOff(int devId, DeviceViewHolder holder, View offView)
        {
            lastOperate.update(devId);

            animatePress(offView);
            setSwitchState(holder, false, false);

            NetworkUiHelper.sendContext(devId, new ActContext.SwitchContext(false));
            RecentManager.touch(devId);
        }

        private void selectOff(DeviceViewHolder holder, View offView)
        {
            animatePress(offView);

            setSwitchState(holder, false, false);
        }

        private void openDevice(boolean sample, NetworkModels.DeviceInfo dev, DeviceViewHolder holder, View itemView)
        {
            Class<? extends BaseFragment> cls = null;
            if(sample)
            {
                // For the sample row, a new DeviceInfo on the current network with type lightRgbcw
                // picks the page class.
                NetworkModels.DeviceInfo fake = new NetworkModels.DeviceInfo(network.getNetworkId());
                final int  tmp  = NetworkModels.DeviceCatalog.LightTypes.lightRgbcw;
                fake.setType(tmp);
                cls = getDeviceClass(fake);
            }
            else if(dev != null)
            {
                cls = getDeviceClass(dev);
            }

            // With no page for this type, the method shows a toast and stays on the list.
            if(cls == null)
            {
                String msg = getString(R.string.device_not_support);
                AppHelper.showToast(msg, false);
                return;
            }

            // Only real devices are recorded as recent.
            if(!sample)
            {
                RecentManager.touch(dev.shortId);
            }

            // The sample row passes Integer.MAX_VALUE as its shortId; the name comes from the
            // row's displayed text.
            final int    shortId   = sample? Integer.MAX_VALUE : dev.shortId;
            final Bundle arguments = new Bundle();
            arguments.putBoolean("isGroup",false);
            arguments.putString("name", holder.nameView.getText().toString());
            arguments.putInt("shortId", shortId);
            openPageKeepBack(cls, arguments);
        }

        private boolean showItemMenu(int index, NetworkModels.DeviceInfo dev, View itemView)
        {
            // The sample row, or any row without a bound device, shows a hint instead of the menu.
            boolean sampleClicked = devices.size() == 0 && index == 0;
            sampleClicked = sampleClicked || dev == null;

            if(sampleClicked)
            {
                String msg = getString(R.string.tip_delete_sample);
                AppHelper.showToastNow(msg, Toast.LENGTH_SHORT);
            }
            else
            {
                Class<? extends BaseFragment> cls1 = getControlClass();
                Class<? extends BaseFragment> cls2 = getEditClass();
                // A successful dialog action reloads the device list on the main thread; failure
                // does nothing.
                NetworkUiHelper.showMoreDialog(RecentDeviceFragment.this, dev.shortId, cls1, cls2, new NetworkUiHelper.ResultCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        AppHelper.runOnMainThread(RecentDeviceFragment.this::reloadDevices);
                    }

                    @Override
                    public void onFailure()
                    {
                    }
                });
            }
            // Always consumes the long press.
            return true;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        View       itemView;
        TextView   nameView;
        TextView   onView;
        TextView   offView;
        ImageView  iconView;
        ImageView  markView;
        LinearLayout switchLayout;

        public DeviceViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
