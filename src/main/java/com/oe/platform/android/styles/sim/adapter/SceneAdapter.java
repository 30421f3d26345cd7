/*
 * Renders the scene block of a home list: each String key bound here produces one card whose
 * horizontal inner RecyclerView shows the scenes list through a MultiTypeAdapter. The constructor
 * sizes the card from the screen width and registers one binder per scene class. bindBlock then
 * wires the header, the "more" click and the inner list. After the caller changes scenes,
 * refresh() or the posted notify redraws the inner list.
 */
package com.oe.platform.android.styles.sim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.util.UiUtil;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.scene.AutoScene.Preset;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 场景
 */
public final class SceneAdapter extends ItemViewBinder {
    private final ServiceInfoListener dispatcher;
    private final List<Object> scenes;
    private int itemHeight;
    private final MultiTypeAdapter adapter;

    public SceneAdapter(ServiceInfoListener dispatcher, List<?> scenes) {
        this.dispatcher = dispatcher;
        // The same list object is handed to the MultiTypeAdapter below, so refresh() is how
        // changes made by the caller become visible.
        this.scenes = (List<Object>) scenes;
        // Replaced by the computed cell width at the end of the constructor.
        this.itemHeight = 180;
        this.adapter = new MultiTypeAdapter(this.scenes);
            int parentWidth = UiUtil.screenWidth();
            // One 16dp margin is removed, or three when AppSettings.enabled, and that mode then
            // keeps only 60% of the remaining width.
            parentWidth -= AppSettings.enabled ? 3 * UiUtil.dp2px(16.0F) : UiUtil.dp2px(16.0F);
            parentWidth = AppSettings.enabled ? (int) (parentWidth * 0.6) : parentWidth;
            int minWidth = UiUtil.dp2px(72.0F);
            int maxWidth = UiUtil.dp2px(100.0F);
            int size = 1;
            // Finds the smallest column count from 1 to 10 whose cell width lies between 72dp and
            // 100dp; if none does, 10 is used. Example with a 1080px screen and 1dp = 3px: 1080 -
            // 48 = 1032, and 1032/4 = 258 is the first width in [216, 300], so the cell is 258px.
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
        // The card's content height equals one cell width.
        this.itemHeight = parentWidth;
        // Scene items are matched to a binder by their runtime class, so the list may mix
        // BatchRecord and Preset entries.
        this.adapter.register(BatchRecord.class, (ItemViewBinder) (new SceneItemBinder()));
        this.adapter.register(Preset.class, (ItemViewBinder) (new SceneHomeAdapter()));
    }

    /**
     * The block key's hashCode serves as the stable item id; keys with equal hashes share an id.
     */
    protected long hashItemId(String item) {
        return (long) item.hashCode();
    }

    /**
     * -1 is MATCH_PARENT, so the content fills the card's width while its height is fixed to
     * itemHeight.
     */
    protected ExpandableHolder createBlockHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_common_target_block, parent, false);
        int itemHeight = this.itemHeight;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, itemHeight);
        ExpandableHolder holder = new ExpandableHolder(itemView);
        RelativeLayout content = holder.getContent();
        content.setLayoutParams((ViewGroup.LayoutParams) params);
        return holder;
    }

    public final void refresh() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The inner list is always shown and the empty text hidden, even when scenes is empty.
     */
    public void bindBlock(ExpandableHolder holder, String item) {
        holder.getIcon().setImageResource(R.drawable.icon_block_scene);
        holder.getName().setText(R.string.scene);
        TextView emptyView = holder.getEmpty();
        emptyView.setVisibility(View.GONE);
        RecyclerView recycler = holder.getRecycler();
        recycler.setVisibility(View.VISIBLE);
        // The "more" view reports the scene service to the dispatcher; the listener is replaced on
        // every bind.
        holder.getMore().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SceneAdapter.this.dispatcher.onServiceInfo(ServiceInfo.Companion.getScene());
            }
        }));
        recycler = holder.getRecycler();
        RecyclerView recyclerView = holder.getRecycler();
        Context context = recyclerView.getContext();
        recycler.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context, 0, false)));
        recycler = holder.getRecycler();
        recycler.setAdapter((RecyclerView.Adapter) this.adapter);
        // Redrawing is deferred through UiUtil.post instead of running inside the bind call.
        UiUtil.post((Runnable)(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        }));
    }

    @Override
    public long getItemId(Object item) {
        // Items bound by this binder must be Strings; any other type fails the cast.
        return this.hashItemId((String)item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return (RecyclerView.ViewHolder)this.createBlockHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        this.bindBlock((ExpandableHolder)holder, (String)item);
    }

    public final ServiceInfoListener getDispatcher() {
        return this.dispatcher;
    }
}
