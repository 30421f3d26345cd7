/*
 * Shows a monitoring list of tag entries, each drawn from a TagInfo built for one TLV.
 * updateDivider builds a payload holding two LongTlv entries, keys 0x11 and 0x51 with value 0, and
 * hands it to TagAdapter. The adapter swaps the payload in on a posted runnable and maps positions
 * through a snapshot of its keys. A network listener rebuilds that payload whenever a phone code
 * change of type 19 arrives; it is added in createContentView and removed in onDestroyViewHook.
 * Tapping a row with the lightning or temperature icon opens GroupMonitorFragment with the short
 * id and a type chosen from the icon.
 */
package com.oe.platform.android.styles.sim;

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
import com.oe.platform.android.fragment.GroupMonitorFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控页
 */
public class SimMonitorCenterFragment extends TitleBarFragment {
    private RelativeLayout titleBar;
    private TextView titleText;

    /**
     * Built at field initialisation with null, so it starts empty; the first entries come from
     * updateDivider.
     */
    private SimMonitorCenterFragment.TagAdapter tagAdapter = new SimMonitorCenterFragment.TagAdapter(null);

    /**
     * Sent as "shortId" with each row click; this class keeps it at its initial 0.
     */
    private int shortId = 0;

    private static final String TAG = "bw";

    public class TagAdapter extends RecyclerView.Adapter<SimMonitorCenterFragment.TagAdapter.TagViewHolder> {

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon, iconBg;
            public TextView label, value, unitToken, unitName;
            public LinearLayout valuesLayout;

            public TagViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(com.yalantis.ucrop.R.id.icon);
                iconBg = itemView.findViewById(R.id.icon_bg);
                label = itemView.findViewById(R.id.label);
                value = itemView.findViewById(R.id.value);
                unitToken = itemView.findViewById(R.id.unit_token);
                unitName = itemView.findViewById(R.id.unit_name);
                valuesLayout = itemView.findViewById(R.id.lay_values);
            }
        }

        /**
         * Snapshot of the payload keys; position n shows the entry stored under tagIds.get(n).
         */
        List<Integer> tagIds;
        NetworkModels.BinaryPayload tagData;


        public TagAdapter(NetworkModels.BinaryPayload data) {
            // Ids come from each TLV tag, so rows keep their identity across notifyDataSetChanged.
            setHasStableIds(true);
            tagIds = new ArrayList<>();
            // Starts with an empty payload so getItemCount has something to read before the first
            // update.
            tagData = new NetworkModels.BinaryPayload();
            updateData(data);
        }

        private void onTagClicked(TagInfo info, View v) {
            Bundle args = new Bundle();
            args.putInt("shortId", shortId);
            // The lightning icon selects 0x51 and any other clicked icon selects 0x11. With the
            // click filter in onBindViewHolder, temperature rows therefore pass 0x11.
            args.putInt("type",
                    info.getIcon() == R.drawable.token_lightning ? 0x51 : 0x11);

            openPageKeepBack(GroupMonitorFragment.class, args);
        }


        /**
         * Replaces the payload and the key snapshot together so positions and entries stay
         * consistent, then rebinds every row.
         */
        private void setTagData(NetworkModels.BinaryPayload data) {
            tagData = data;
            tagIds = new ArrayList<>(tagData.payload.entries.keySet());
            notifyDataSetChanged();
        }


        @Override
        public SimMonitorCenterFragment.TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimMonitorCenterFragment.TagAdapter.TagViewHolder(
                    LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_info_center, parent, false));
        }

        /**
         * Positions past the snapshot give null instead of throwing.
         */
        public ProtocolMessages.TlvBase getTagAt(int position) {
            if (position < tagIds.size())
                return tagData.payload.entries.get(tagIds.get(position));
            else
                return null;
        }

        @Override
        public void onBindViewHolder(TagViewHolder viewHolder, int position) {
            TagInfo tagInfo = TagInfo.Companion.getTagInfo(getTagAt(position));

            viewHolder.label.setText(tagInfo.getLabel());
            viewHolder.icon.setImageResource(tagInfo.getIcon());
            viewHolder.iconBg.setImageResource(tagInfo.getIcon());

            // The value, unit name and unit token are filled in, but their container stays
            // invisible and still reserves its space.
            viewHolder.valuesLayout.setVisibility(View.INVISIBLE);
            viewHolder.value.setText(Double.toString(tagInfo.getUiValue()));
            viewHolder.unitName.setText(tagInfo.getUnitName());
            viewHolder.unitToken.setText(tagInfo.getUnitToken());


            // Only lightning and temperature rows get a click handler.
            if (tagInfo.getIcon() == R.drawable.token_lightning || tagInfo.getIcon() == R.drawable.token_temperature) {
                viewHolder.itemView.setOnClickListener((View v) -> onTagClicked(tagInfo, v));
            }
        }

        public void updateData(NetworkModels.BinaryPayload data) {
            // A null payload is ignored, which is what the field initialiser's null relies on.
            if (data == null)
                return;
            // The swap goes through postRunnable rather than running immediately.
            postRunnable(() -> {
                setTagData(data);
            });
        }

        @Override
        public int getItemCount() {
            return tagData.payload.size();
        }

        @Override
        public long getItemId(int position) {
            ProtocolMessages.TlvBase tlvBase = getTagAt(position);
            // tlvBase.tag becomes the stable id; positions without an entry fall back to the
            // inherited id.
            if (tlvBase != null)
                return tlvBase.tag;

            return super.getItemId(position);
        }
    }

    private void updateDivider() {
        // Both entries are fixed LongTlv values of 0, so each refresh shows the same two rows.
        NetworkModels.BinaryPayload binaryPayload = new NetworkModels.BinaryPayload();
        binaryPayload.payload.entries.put(0x11, new ProtocolMessages.LongTlv(0x11, 0L));
        binaryPayload.payload.entries.put(0x51, new ProtocolMessages.LongTlv(0x51, 0L));

        tagAdapter.updateData(binaryPayload);
    }

    private void openLocationSettings(View v) {
        // Back simply pops this page.
        popBack();
    }

    @Override
    protected ViewGroup createTitleBar() {
        titleBar.setTag(true);
        return titleBar;
    }

    @Override
    protected LinearLayout createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.frag_sim_monitor_center, container, false);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this::openLocationSettings);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        RecyclerView tagList = rootView.findViewById(R.id.tagList);
        tagList.setLayoutManager(new LinearLayoutManager(getActivity()));
        tagList.addItemDecoration(new SpacingDecoration());
        tagList.setAdapter(tagAdapter);

        // Fills the list once before any network event arrives.
        updateDivider();

        // Paired with the removal in onDestroyViewHook so the listener does not outlive the view.
        CoreData.getInstance().networkEventObservers.add(networkListener);

        return rootView;
    }

    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, NetworkModels.DeviceInfo deviceInfo, int changeType) {
            // Only change type 19 rebuilds the list; every other type is ignored.
            switch (changeType) {
                case 19:
                    updateDivider();
                    break;
            }
        }
    };

    @Override
    public void onDestroyViewHook() {
        CoreData.getInstance().networkEventObservers.remove(networkListener);
        super.onDestroyViewHook();
    }

}
