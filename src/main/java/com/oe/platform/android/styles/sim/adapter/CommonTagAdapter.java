/*
 * Binds each Target to an on/off row that shows its icon, its name and a device count, and sends a
 * switch action when on or off is tapped. bind tags the item view with the target's id and fills
 * the static parts at once. It then schedules a count lookup on the main thread, and the result is
 * applied through the main-looper handler only if the view still carries the same tag. The on and
 * off views share one click listener, and handleClick tells them apart by view identity.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.task.IdRunnable;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

public class CommonTagAdapter extends BaseItemAdapter {


    /**
     * When true, each click that reaches a network also records the target through
     * RecentStore.loadWeightAsync.
     */
    protected boolean trackingEnabled = false;
    /**
     * When true, bind gives every row the rounded white background; when false, bind leaves the
     * background untouched.
     */
    protected boolean highlighted = false;
    /**
     * Main-looper handler shared by all rows; count results are posted through it so the views are
     * touched on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CommonTagAdapter() {
    }

    public CommonTagAdapter(boolean tackingEnabled, boolean highlighted) {
        this.trackingEnabled = tackingEnabled;
        this.highlighted = highlighted;
    }

    protected long idOf(Target target) {
        return target.longHashCode(target.hashCode());
    }

    @Override
    protected long getItemId(Object initParam) {
        return idOf((Target) initParam);
    }

    public CommonTagViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_common_tag, parent, false);
        return new CommonTagViewHolder(view);
    }

    /**
     * Casts without checking, so a holder that is not a CommonTagViewHolder throws
     * ClassCastException.
     */
    public void bind(RecyclerView.ViewHolder holder, Target o) {
        bind((CommonTagViewHolder) holder, o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object o) {
        bind((CommonTagViewHolder) holder, (Target) o);
    }

    public void bind(final CommonTagViewHolder holder, final Target target) {
        long id = idOf(target);
        // The delayed count update compares against this tag, so a late result for a target the
        // holder no longer shows is dropped.
        holder.itemView.setTag(id);
        if (highlighted) {
            holder.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha);
        }
        // The target's subject must be a NetworkModels.ConditionRecord, otherwise this cast throws
        // ClassCastException.
        AppConfig.imageCache.setRoomIcon((NetworkModels.ConditionRecord)
                target.getSubject(), holder.icon);

        holder.nameView.setText(target.name());
        // Read once per bind and captured by both the click listener and the count task, so both
        // use the network present at bind time.
        final GlobalNetwork network = CoreData.getInstance().getNetwork();
        View.OnClickListener clickListener = view -> handleClick(network, target, holder, view);
        holder.onView.setOnClickListener(clickListener);
        holder.offView.setOnClickListener(clickListener);
        //更新设备计数
        if (null != network) {
            // hashCode() * 31 is int arithmetic and may wrap before it is widened and added to the
            // long id.
            long itemId = this.hashCode() * 31 + idOf(target);
            AppHelper.postToMainThread(new IdRunnable(itemId) {
                @Override
                public void run() {
                    final int count = network.getRecordCount(target.uniId());
                    CommonTagAdapter.this.handler.post(() -> updateCount(holder, id, count));
                }

                private void updateCount(CommonTagViewHolder holder, long itemId, int count) {
                    Object tag = holder.itemView.getTag();
                    // Compares against the id captured at bind: a holder bound to target A and
                    // then rebound to B carries B's id, so A's late count is ignored.
                    if (null == tag || !(tag instanceof Long) || ((Long) tag) != itemId) {
                        return;
                    }

                    String total=AppHelper.getString2(R.string.total);
                    String classifier=AppHelper.getString2(R.string.classifer_devices);

                    // The text is the total string, then the number, then the classifier string,
                    // for example total + 5 + classifier.
                    holder.countView.setText(total + count + classifier);
                }
            });
        } else {
            String total=AppHelper.getString2(R.string.total);
            String classifier=AppHelper.getString2(R.string.classifer_devices);

            // With no network the count shows 0 at once and no task is posted.
            holder.countView.setText(total+ "0"+classifier);
        }
        TargetAdapterHelper.setClickListeners(holder, holder.icon, target);
    }

    /**
     * The pulse runs even with no network. The on view sends SwitchContext(true) and any other view
     * SwitchContext(false). With no device handle nothing is sent, but recent-use tracking still runs.
     */
    private void handleClick(GlobalNetwork network, Target target, CommonTagAdapter.CommonTagViewHolder holder, View view) {
        AppHelper.pulseView(view);
        // A null network also returns before the tracking step, so nothing is recorded.
        if (null == network) return;
        ActionSender sender = network.getDevice(target.uniId());
        if (null != sender) {
            // True only for the on view; the off view sends false.
            sender.send(new ActContext.SwitchContext(view == holder.onView), null);
        }
        if (trackingEnabled) {
            RecentStore.loadWeightAsync(target, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public static class CommonTagViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView nameView;
        final TextView countView;


        final TextView offView;
        final TextView onView;

        public CommonTagViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivIcon);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            countView = (TextView) itemView.findViewById(R.id.tvCount);
            offView = (TextView) itemView.findViewById(R.id.tvOff);
            onView = (TextView) itemView.findViewById(R.id.tvOn);
        }
    }
}
