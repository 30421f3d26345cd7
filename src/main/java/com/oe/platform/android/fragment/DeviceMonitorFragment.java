/*
 * Shows a live list of status values for one device, chosen by the "shortId" argument, and keeps
 * the list current while the page is visible. createContentView resolves the network and the
 * device, connects the RecyclerView to TagAdapter and registers deviceListener. onResumeHook pulls
 * the device handler's status into the adapter through updateDivider, then has the scheduler run
 * requestRefresh repeatedly. When the network reports a matching change for this device, the
 * listener replaces the stored device info and pulls status again. onPauseHook stops the polling
 * and onDestroyViewHook unregisters the listener.
 */
package com.oe.platform.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.entity.TagInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public class DeviceMonitorFragment extends TitleBarFragment
{
    private static final String TAG6 = "b";

    /**
     * Adapter over a BinaryPayload's entries. tagKeys holds a snapshot of the entry keys, so row
     * position i maps to the key at tagKeys[i] and then to the TLV stored under that key. Every
     * update comes through setDevice, which passes the work to postRunnable.
     */
    public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>
    {
        List<Integer>          tagKeys;
        NetworkModels.BinaryPayload device;

        /**
         * The fragment builds this adapter with a null payload, so setDevice returns at once.
         * Until updateDivider supplies real status, the adapter reads the placeholder payload
         * created here.
         */
        public TagAdapter(NetworkModels.BinaryPayload dev)
        {
            // Stable ids come from each entry's tag in getItemId, so rows keep their identity
            // across notifyDataSetChanged.
            setHasStableIds(true);
            tagKeys = new ArrayList<>();
            device = new NetworkModels.BinaryPayload();
            setDevice(dev);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            int index = R.layout.item_tag_info;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View viewItem = inflater.inflate(index, viewGroup,false);
            return new TagViewHolder(viewItem);
        }

        private void updateDevice(NetworkModels.BinaryPayload dev)
        {
            device = dev;
            // Copies the key set, so positions stay fixed until the next update, in the map's key
            // iteration order. For entries keyed 3 and 7, tagKeys becomes [3, 7] and row 1 binds
            // entries.get(7).
            tagKeys = new ArrayList<>(dev.payload.entries.keySet());
            postRunnable(()->updateEmptyView(dev));
            notifyDataSetChanged();
        }

        private void updateEmptyView(NetworkModels.BinaryPayload dev)
        {
            // An empty payload shows noDataView; a payload with any entry hides it.
            final int value = dev.payload.size() == 0? View.VISIBLE : View.GONE;
            noDataView.setVisibility(value);
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int i)
        {
            bindTag(holder, i);
        }

        public ProtocolMessages.TlvBase getTagValue(int i)
        {
            // A position past the key snapshot yields null instead of throwing; getItemId relies
            // on this to fall back to the default id.
            if(i < tagKeys.size())
            {
                int key = tagKeys.get(i);
                return device.payload.entries.get(key);
            }
            else
            {
                return null;
            }
        }

        private void bindTag(TagViewHolder holder, int i)
        {
            ProtocolMessages.TlvBase tlvBase = getTagValue(i);
            // TagInfo turns the raw TLV into the label, icon, value and unit texts for the row;
            // the same icon resource goes on both the icon view and its background view.
            TagInfo info = TagInfo.Companion.getTagInfo(tlvBase);
            holder.labelView.setText(info.getLabel());
            holder.iconView.setImageResource(info.getIcon());
            holder.iconBgView.setImageResource(info.getIcon());
            holder.valueView.setText("" + info.getUiValue());
            holder.unitNameView.setText(info.getUnitName());
            holder.unitTokenView.setText(info.getUnitToken());
        }

        public void setDevice(NetworkModels.BinaryPayload dev)
        {
            // A null payload is ignored and the current rows stay as they are.
            if(dev == null)
            {
                return;
            }
            
            postRunnable(()->updateDevice(dev));
        }

        @Override
        public int getItemCount()
        {
            return device.payload.size();
        }

        @Override
        public long getItemId(int position)
        {
            ProtocolMessages.TlvBase item = getTagValue(position);
            // The TLV tag is the row id; past the key snapshot the RecyclerView default id is
            // used.
            return item != null? item.tag : super.getItemId(position);
        }

        public class TagViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView iconBgView;
            public ImageView iconView;
            public TextView  labelView;
            public TextView  valueView, unitNameView, unitTokenView;

            public TagViewHolder(View itemView)
            {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(com.yalantis.ucrop.R.id.icon);
                iconBgView = (ImageView) itemView.findViewById(R.id.icon_bg);
                labelView = (TextView) itemView.findViewById(R.id.label);
                valueView = (TextView) itemView.findViewById(R.id.value);
                unitTokenView = (TextView) itemView.findViewById(R.id.unit_token);
                unitNameView = (TextView) itemView.findViewById(R.id.unit_name);
            }
        }
    }

    /**
     * Set from the "shortId" argument in createContentView and replaced by deviceListener; its
     * devId selects the handler in requestRefresh and updateDivider.
     */
    private NetworkModels.DeviceInfo         device      = null;
    private TagAdapter               tagAdapter  = new TagAdapter(null);
    private View                     noDataView  = null;

    /**
     * Recorded in onAttach from isActivityActive and passed to setActivityLoading in onDetach.
     */
    private boolean      needsRefresh;
    /**
     * Kept in a field so that onPauseHook cancels the same Runnable instance that onResumeHook
     * scheduled.
     */
    private Runnable     refreshTask;
    private RelativeLayout titleLayout;

    public DeviceMonitorFragment()
    {
        needsRefresh = true;
        refreshTask = ()->requestRefresh();
    }

    @Override
    protected ViewGroup createTitleBar()
    {
        ViewGroup rec = titleLayout;
        boolean isPinned = true;
        // Reads titleLayout, which createContentView assigns, and tags it with Boolean true before
        // handing it to the base class as the title bar.
        rec.setTag(isPinned);
        return rec;
    }

    private void requestRefresh()
    {
        // Polling does nothing until a network has been resolved.
        if(network == null)
        {
            return;
        }

        BaseDevice handler = network.getDeviceHandler(device.devId);
        if(handler != null)
        {
            // The result is not used here; the list itself changes only through updateDivider.
            handler.getLinkStatus(true);
        }
    }

    void updateDivider()
    {
        if(network == null)
        {
            return;
        }

        BaseDevice devCtx = network.getDeviceHandler(device.devId);
        if(devCtx == null)
        {
            return;
        }

        // Takes the handler's current status payload and hands it to the adapter, which ignores
        // null.
        NetworkModels.BinaryPayload dev = devCtx.getStatus();
        tagAdapter.setDevice(dev);
    }

    private void onBackClick(View backView)
    {
        popBack();
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_device_monitor, container, false);

        View backView = rootView.findViewById(R.id.iv_back);
        backView.setOnClickListener(this::onBackClick);

        noDataView = rootView.findViewById(R.id.no_data);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);

        // Arguments
        Bundle arguments = getArguments();
        // -1 marks a missing argument. Any negative id is treated as unsupported: the page shows a
        // toast, is popped, and returns without setting up the list or the listener.
        int devId = -1;
        if (arguments != null)
        {
            devId = arguments.getInt("shortId", -1);
        }

        boolean devFound = devId >= 0;
        if(!devFound)
        {
            AppHelper.showToastRes(R.string.device_not_support, true);
            popBack();
            return rootView;
        }

        // Falls back to the global network when the base class has none yet.
        if(network == null)
        {
            network = getGlobalNetwork();
        }

        boolean grantedFlag = network != null;
        if(!grantedFlag)
        {
            // Without a network the page keeps an empty list and registers no listener. The toast
            // text is the error_code string followed by 1004.
            String msg = AppHelper.getString2(R.string.error_code);
            String s = "1004";
            msg += s;
            AppHelper.showToast(msg);
            return rootView;
        }

        // The device info found here supplies devId for every later handler lookup.
        device = network.getDeviceInfoByShortId(devId);
        // RecyclerView
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tagList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), 1, false);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setAdapter(tagAdapter);

        // Event observers
        CoreData.getInstance().networkEventObservers.add(deviceListener);

        return rootView;
    }

    @Override
    public void onPauseHook()
    {
        super.onPauseHook();

        TaskScheduler scheduler = TaskScheduler.getInstance();
        // Cancels the Runnable scheduled in onResumeHook, so no refresh runs while the page is
        // paused.
        scheduler.cancel(refreshTask);
    }

    @Override
    public void onResumeHook()
    {
        super.onResumeHook();

        // Pulls the current status once on each resume, before polling begins.
        updateDivider();

        TaskScheduler scheduler = TaskScheduler.getInstance();
        // Polling starts after 1000 ms and repeats every 6000 ms; onPauseHook cancels it.
        scheduler.schedule(refreshTask, 6000L, 1000L);
    }

    private NetworkDispatcher.NoOpListener deviceListener = new NetworkDispatcher.NoOpListener()
    {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, NetworkModels.DeviceInfo s, int offset)
        {
            // Matches on devId against the stored device, so events that arrive before the device
            // is resolved are ignored.
            boolean isTargetDevice = s != null && device != null && s.devId.equals(device.devId);
            // Reacts only to event type 19 of the monitored device
            isTargetDevice = isTargetDevice && offset == 19;

            if(isTargetDevice)
            {
                // Keeps the newer device info and reloads the list from the handler's status.
                device = s;
                updateDivider();
            }
        }
    };

    @Override
    public void onDestroyViewHook()
    {
        // Removes the listener added in createContentView so that it stops calling into this
        // fragment after its view is gone.
        CoreData.getInstance().networkEventObservers.remove(deviceListener);

        super.onDestroyViewHook();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        needsRefresh = isActivityActive();
    }

    @Override
    public void onDetach()
    {
        setActivityLoading(needsRefresh);

        super.onDetach();
    }
}
