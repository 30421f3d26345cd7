/*
 * Lists the devices and groups a sensor slot can be bound to, and binds the one tapped.
 * createContentView reads the arguments into fields and posts loadTargets, which filters the
 * network's devices and groups on a background task and swaps the result into the adapter on the
 * main thread. A tapped row calls bind, which dispatches the network transactions. The add
 * transaction's callback reaches onBound on the main thread, where it reports the result and
 * closes the page on success.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetTrans;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import java.util.ArrayList;

/**
 * Binds one slot of a sensor, remote or panel to the device or group it controls. Arguments:
 * "shortId" of the sensor, "position" the slot index, "name" the sensor name for the title, "old"
 * the uniId of the target bound now (may be missing or empty), "isModify" whether the slot is
 * bound now, and optionally "limit", the device types that may be picked (groups are then not
 * offered).
 *
 * Binding puts the sensor into the target's group at the slot index; a bound slot is cleared
 * first.
 */
public class SensorBindFragment extends TitleBarFragment {
    /**
     * Taken from the arguments and defaults to 0; used both to exclude the sensor from the list
     * and to look it up again in bind.
     */
    private int shortId;
    private int position;
    private String name;
    /**
     * Null when "old" is missing or empty; it controls the check mark and whether bind first
     * clears the slot.
     */
    private UniId old;
    private boolean isModify;
    /**
     * Null means no limit; a non-null array also drops groups from the list.
     */
    private int[] limit;
    private final ArrayList<Target> targets = new ArrayList<>();
    private TargetAdapter adapter;
    private RelativeLayout titleLayout;

    @Override
    protected ViewGroup createTitleBar() {
        if (titleLayout == null) {
            // Before createContentView has found the title layout, an empty LinearLayout stands
            // in, with no back button or title.
            return new LinearLayout(getContext());
        }
        titleLayout.findViewById(R.id.iv_back).setOnClickListener(v -> popBack());
        ((TextView) titleLayout.findViewById(R.id.tv_title)).setText(name);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.frag_sim_sensor_bind, container, false);
        Bundle args = getArguments();
        // With no arguments, the fields keep their defaults: shortId and position 0, name and old
        // null, isModify false, limit null.
        if (args != null) {
            shortId = args.getInt("shortId", 0);
            position = args.getInt("position", 0);
            name = args.getString("name", "");
            String oldId = args.getString("old", "");
            old = TextUtils.isEmpty(oldId) ? null : new UniId(oldId);
            isModify = args.getBoolean("isModify", false);
            limit = args.getIntArray("limit");
        }
        titleLayout = layout.findViewById(R.id.rl_title);
        RecyclerView recycler = layout.findViewById(R.id.recycler);
        adapter = new TargetAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(layout.getContext()));
        recycler.setAdapter(adapter);
        postBackgroundTask(this::loadTargets);
        return layout;
    }

    /**
     * Linear scan of limit. For example, with limit {3, 5}, type 5 passes and type 4 does not; an
     * empty array lets nothing pass.
     */
    private boolean allowed(int type) {
        if (limit == null) {
            return true;
        }
        for (int t : limit) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Devices first, then groups; the sensor itself is never offered.
     */
    private void loadTargets() {
        GlobalNetwork current = network != null ? network : getGlobalNetwork();
        if (current == null) {
            return;
        }
        ArrayList<Target> list = new ArrayList<>();
        for (DeviceInfo device : current.getAllDevices()) {
            // The sensor itself is skipped by comparing short ids.
            if (device.shortId != shortId && allowed(device.getType())) {
                list.add(new Target(device));
            }
        }
        // Groups are offered only when no limit was given, so an empty limit yields an empty list.
        if (limit == null) {
            for (GroupItem group : current.getGroups()) {
                list.add(new Target(group));
            }
        }
        // The shared list is only touched on the main thread, then the adapter is refreshed once.
        postRunnable(() -> {
            targets.clear();
            targets.addAll(list);
            adapter.notifyDataSetChanged();
        });
    }

    private void bind(Target target) {
        GlobalNetwork current = network != null ? network : getGlobalNetwork();
        if (current == null) {
            // The toast joins the error-code text with the fixed suffix "1004".
            AppHelper.showToast(AppHelper.getString(R.string.error_code) + "1004");
            return;
        }
        DeviceInfo sensor = current.getDeviceInfoByShortId(shortId);
        // An unknown sensor short id makes the tap do nothing, with no message.
        if (sensor == null) {
            return;
        }
        if (isModify && old != null) {
            // Tapping the target that is already bound closes the page without sending any
            // transaction.
            if (old.equals(target.uniId())) {
                popBack();
                return;
            }
            // The delete is dispatched without a callback, and the add follows right away, so only
            // the add's code reaches onBound.
            NetworkUiHelper.dispatchTrans(new NetTrans.DelGroupItemTrans(sensor.devId, position, false));
        }
        NetTrans trans = new NetTrans.AddGroupItemTrans(target.uniId(), sensor.devId, position);
        // The callback may arrive off the main thread, so onBound is posted.
        trans.setCallback((netTrans, code, response) -> postRunnable(() -> onBound(code)));
        NetworkUiHelper.dispatchTrans(trans);
    }

    private void onBound(int code) {
        // On success a toast is shown and the page closes; on failure the page stays open so
        // another row can be tapped.
        if (code == TransDispatcher.CODE_SUCCESS) {
            AppHelper.showShortToastRes(R.string.operate_success);
            popBack();
        } else {
            AppHelper.showShortToastRes(R.string.operate_failed);
        }
    }

    private class TargetAdapter extends RecyclerView.Adapter<TargetHolder> {
        @Override
        public TargetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TargetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sim_bind_target, parent, false));
        }

        @Override
        public void onBindViewHolder(TargetHolder holder, int i) {
            Target target = targets.get(i);
            holder.name.setText(target.name());
            AppConfig.imageCache.setTargetIcon(target, holder.icon);
            // Only the row whose uniId equals old shows the check; INVISIBLE keeps the icon's
            // space so rows stay aligned.
            holder.check.setVisibility(old != null && old.equals(target.uniId()) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> bind(target));
        }

        @Override
        public int getItemCount() {
            return targets.size();
        }
    }

    private static class TargetHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView check;

        TargetHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            check = itemView.findViewById(R.id.iv_check);
        }
    }
}
