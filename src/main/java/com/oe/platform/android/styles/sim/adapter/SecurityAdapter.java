/*
 * Renders the security summary card. bindSecurity reads camera and security-item counts from the
 * current network and chooses between an empty message and a status line with counts. It also
 * shows the shared cameras list in a horizontal inner RecyclerView. The constructor sizes camera
 * cells from the screen width and builds one TargetListAdapter over cameras that every bind
 * reattaches; getTargetAdapter lets callers notify it after the camera list changes.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.UiUtil;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 安防
 */
public final class SecurityAdapter extends ItemViewBinder {
    private final ServiceInfoListener dispatcher;
    /**
     * Shared with the TargetListAdapter; its emptiness at bind time decides whether the camera row
     * is visible.
     */
    private final ArrayList<Target> cameras;
    private final TargetListAdapter adapter;

    public final ServiceInfoListener getDispatcher() {
        return this.dispatcher;
    }

    public SecurityAdapter(ServiceInfoListener dispatcher, ArrayList<Target> cameras) {
        this.dispatcher = dispatcher;
        this.cameras = cameras;
        int parentWidth = UiUtil.screenWidth();
        // Same sizing as the scene block: one 16dp margin, or three plus a 60% share when
        // AppSettings.enabled. Example with a 1080px screen and 1dp = 3px, enabled: (1080 - 144) *
        // 0.6 = 561, and 561/2 = 280 is the first width in [216, 300], so cells are 280px.
        parentWidth -= AppSettings.enabled ? 3 * UiUtil.dp2px(16.0F) : UiUtil.dp2px(16.0F);
        parentWidth = AppSettings.enabled ? (int) (parentWidth * 0.6) : parentWidth;
        int minWidth = UiUtil.dp2px(72.0F);
        int maxWidth = UiUtil.dp2px(100.0F);
        int size = 1;
        // Tries column counts 1 to 10 and stops at the first whose width fits 72dp to 100dp;
        // otherwise 10 columns are used.
        while (true) {
            if (size > 10) {
                size = 10;
                break;
            }
            int plain = parentWidth / size;
            if (minWidth <= plain && maxWidth >= plain) {
                break;
            }
            size++;
        }
        int itemWidth = parentWidth / size;
        this.adapter = new TargetListAdapter(this.cameras, itemWidth);
    }

    /**
     * Shows only the empty message and hides the status, camera and count lines.
     */
    private final void showEmptyState(SecurityViewHolder holder) {
        TextView textView = holder.getTvEmpty();
        textView.setVisibility(View.VISIBLE);
        textView = (TextView)holder.getTvStatus();
        textView.setVisibility(View.GONE);
        textView = (TextView)holder.getTvCamera();
        textView.setVisibility(View.GONE);
        textView = (TextView)holder.getTvCount();
        textView.setVisibility(View.GONE);
    }

    protected long hashItemId(String item) {
        return (long) item.hashCode();
    }

    protected SecurityViewHolder createSecurityHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_common_security, parent, false);
        return new SecurityViewHolder(itemView);
    }

    public final TargetListAdapter getTargetAdapter() {
        return this.adapter;
    }

    public void bindSecurity(SecurityViewHolder holder, String item) {
        // With no network yet, the card falls back to the empty state.
        GlobalNetwork network = CoreData.getInstance().getNetwork();
        if (network != null) {
            int cameraCount = network.countIpcDevices();
            int securityItemCount = network.countSecurity(false);
            // Either cameras or security items, configured in any state, are enough to leave the
            // empty state.
            if (cameraCount != 0 || securityItemCount != 0) {
                TextView textView = holder.getTvEmpty();
                textView.setVisibility(View.GONE);
                textView = (TextView)holder.getTvStatus();
                textView.setVisibility(View.VISIBLE);
                textView = (TextView)holder.getTvCamera();
                textView.setVisibility(View.VISIBLE);
                textView = (TextView)holder.getTvCount();
                textView.setVisibility(View.VISIBLE);
                // countSecurity(true) counts enabled items, while the false call above counts all
                // of them.
                int enabledSecurityItemCount = network.countSecurity(true);
                // The red "disabled" status appears only when there are no cameras and no enabled
                // items; one camera alone is enough for the green status.
                if (cameraCount == 0 && enabledSecurityItemCount <= 0) {
                    textView = holder.getTvEmpty();
                    textView.setVisibility(View.GONE);
                    holder.getTvStatus().setText(R.string.security_is_disabled);
                    textView = (TextView)holder.getTvStatus();
                    textView.setTextColor(UiUtil.getColor(R.color.red));
                } else {
                    holder.getTvStatus().setText(R.string.safety_protection);
                    textView = (TextView)holder.getTvStatus();
                    textView.setTextColor(UiUtil.getColor(R.color.safeGreen));
                }

                textView = (TextView)holder.getTvCamera();
                textView.setText(UiUtil.getString(R.string.camera_count, new Object[]{cameraCount}));
                textView = (TextView)holder.getTvCount();
                // Fills in the total, enabled and disabled counts; with 5 items of which 3 are
                // enabled the arguments are 5, 3 and 2.
                textView.setText(UiUtil.getString(R.string.number_of_security_item,
                        new Object[]{securityItemCount, enabledSecurityItemCount, securityItemCount - enabledSecurityItemCount}));
            } else {
                this.showEmptyState(holder);
            }
        } else {
            this.showEmptyState(holder);
        }

        // The "more" link reports the security service to the dispatcher; the listener is replaced
        // on each bind.
        holder.getTvMore().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getDispatcher().onServiceInfo(ServiceInfo.Companion.getSecurity());
            }
        }));
        RecyclerView recycler = holder.getRecycler();
        recycler.setVisibility(!this.cameras.isEmpty() ? View.VISIBLE : View.GONE);
        recycler = holder.getRecycler();
        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        // Turning off change animations lets notified camera cells update in place without the
        // default cross-fade.
        SimpleItemAnimator simpleAnimator = (SimpleItemAnimator) (itemAnimator instanceof SimpleItemAnimator ? itemAnimator : null);
        if (simpleAnimator != null) {
            simpleAnimator.setSupportsChangeAnimations(false);
        }

        recycler = holder.getRecycler();
        RecyclerView contextView = holder.getRecycler();
        Context context = contextView.getContext();
        // A new layout manager is created on each bind before the shared adapter is attached.
        recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context, 0, false)));
        recycler = holder.getRecycler();
        recycler.setAdapter((RecyclerView.Adapter) this.adapter);
    }

    @Override
    public long getItemId(Object item) {
        // Items must be Strings; the hash of the key is the item id.
        return this.hashItemId((String)item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return (RecyclerView.ViewHolder)this.createSecurityHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindSecurity((SecurityViewHolder)holder, (String) item);
    }
}
