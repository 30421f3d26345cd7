/*
 * Renders one card per block key, each showing that key's targets from a shared map in a
 * horizontal inner RecyclerView. A TargetListAdapter is created the first time a key is bound and
 * kept in adapters, so later binds and refreshTargets reuse it. The target list itself is handed
 * to that adapter through a posted TargetUpdateTask. BlockTypeInfo turns the key into the icon,
 * label, empty text and the service reported when "more" is clicked.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.UiUtil;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.dalvetec.utils.BackPressHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public final class TargetGroupAdapter extends ItemViewBinder {
    /**
     * Keys absent from this map bind with only the icon, label and empty text set.
     */
    private final HashMap<String, ArrayList<Target>> targetsByKey;
    private final BackPressHandler<ServiceInfo> dataListener;
    private final BackPressHandler<ConditionRecord> tagClickListener;
    /**
     * One adapter per block key, filled lazily by bindTargets.
     */
    private final HashMap<String, TargetListAdapter> adapters;
    private int itemHeight;

    public final BackPressHandler<ServiceInfo> getDataListener() {
        return this.dataListener;
    }

    public TargetGroupAdapter(HashMap<String, ArrayList<Target>> map, BackPressHandler<ServiceInfo> onData, BackPressHandler<ConditionRecord> onTagClick) {
        this.targetsByKey = map;
        this.dataListener = onData;
        this.tagClickListener = onTagClick;
        this.adapters = new HashMap<>();
            int parentWidth = UiUtil.screenWidth();
            // Unlike the scene and security blocks, only a single 16dp margin is removed and
            // AppSettings is not consulted. Example with a 1080px screen and 1dp = 3px: 1032/4 =
            // 258 is the first width in [216, 300], so cells are 258px.
            parentWidth -=  UiUtil.dp2px(16.0F) ;
            int minWidth = UiUtil.dp2px(72.0F);
            int maxWidth = UiUtil.dp2px(100.0F);
            int size = 1;
            // Picks the smallest column count from 1 to 10 giving a cell of 72dp to 100dp, or 10
            // if none does.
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
            parentWidth = parentWidth / size;
        this.itemHeight = parentWidth;
    }

    protected long hashItemId(String item) {
        return (long)item.hashCode();
    }

    protected ExpandableHolder createTargetHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_common_target_block, parent, false);
        int itemHeight = this.itemHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, itemHeight);
        ExpandableHolder holder = new ExpandableHolder(itemView);
        RelativeLayout content = holder.getContent();
        content.setLayoutParams((ViewGroup.LayoutParams)params);
        // The holder is kept out of the recycled pool, so each bound card keeps its own views and
        // inner list.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void bindTargets(ExpandableHolder holder, String item) {
        BlockTypeInfo info = new BlockTypeInfo(item);
        holder.getIcon().setImageResource(info.getIconRes());
        holder.getName().setText(info.getLabelRes());
        holder.getEmpty().setText(info.getEmptyTextRes());
        // A key with no entry leaves visibility, listeners and the adapter as they were.
        ArrayList<Target> targets = this.targetsByKey.get(item);
        if (targets != null) {
            // An empty list shows the empty text instead of the row.
            if (targets.isEmpty()) {
                TextView emptyView = holder.getEmpty();
                emptyView.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = holder.getRecycler();
                recyclerView.setVisibility(View.GONE);
            } else {
                RecyclerView recyclerView = holder.getRecycler();
                recyclerView.setVisibility(View.VISIBLE);
                TextView emptyView = holder.getEmpty();
                emptyView.setVisibility(View.GONE);
            }

            holder.getMore().setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    getDataListener().onData(info.getService());
                }
            }));
            RecyclerView recycler = holder.getRecycler();
            RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
            SimpleItemAnimator simpleAnimator = (SimpleItemAnimator) (itemAnimator instanceof SimpleItemAnimator ? itemAnimator : null);
            if (simpleAnimator != null) {
                simpleAnimator.setSupportsChangeAnimations(false);
            }
            recycler = holder.getRecycler();
            RecyclerView contextView = holder.getRecycler();
            Context context = contextView.getContext();
            recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context, 0, false)));
            // Reuses the key's adapter when one exists; otherwise creates one sized by the cell
            // width computed in the constructor.
            TargetListAdapter adapter = (TargetListAdapter)this.adapters.get(item);
            if (adapter == null) {
                int itemHeight = this.itemHeight;
                adapter = new TargetListAdapter(targets , itemHeight);
            }

            recycler = holder.getRecycler();
            recycler.setAdapter((RecyclerView.Adapter) adapter);
            Map<String, TargetListAdapter> adapterMap = this.adapters;
            // Storing it on every bind keeps the map pointing at the adapter now attached to this
            // card.
            adapterMap.put(item, adapter);
            // Only the "room" block forwards tag clicks, to tagClickListener.
            if ("room".equals(item)) {
                adapter.setListener(this.tagClickListener);
            }

            // The target list is pushed to the adapter and redrawn later through UiUtil.post, not
            // inside the bind call.
            UiUtil.post((Runnable)(new TargetUpdateTask(adapter, targets)));
        }
    }

    @Override
    public long getItemId(Object item) {
        return this.hashItemId((String) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return (RecyclerView.ViewHolder)this.createTargetHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindTargets((ExpandableHolder)holder, (String)item);
    }

    /**
     * Has an effect only for keys bound at least once; unknown keys are ignored.
     */
    public final void refreshTargets(String block) {
        TargetListAdapter adapter = (TargetListAdapter)this.adapters.get(block);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }
}
