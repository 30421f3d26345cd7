/*
 * Feeds a RecyclerView with one row per channel plus a trailing add row, so the item count is the
 * list size plus one. getItemViewType tells the two row kinds apart by position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills channel rows with a
 * logo, a name and a number. Logos come from a static name-to-drawable map filled once when the
 * class loads. Both row kinds report taps to the same ItemClickCallback, with a null channel for
 * the add row. The channel list is kept as the reference passed in, so later changes to it reach
 * the adapter only once RecyclerView is notified.
 */
package com.oe.platform.android.styles.sim;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;

import java.util.List;
import java.util.TreeMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Exposes the static logo map through Companion.getChannelLogos, which returns the same
     * instance as the static getChannelLogos.
     */
    public static final Companion Companion = new Companion(null);

    // channel name -> logo drawable
    private static final TreeMap<String, Integer> channelLogos = new TreeMap<>();

    /**
     * Left at its default of 0, this is the view type of every row except the last; it has to
     * differ from addViewType for the two row kinds to be told apart.
     */
    private int channelViewType;
    private Context context;
    private List<Channel> channels;
    private final ItemClickCallback onClick;
    /**
     * View type of the trailing add row, fixed at 1 by the constructor.
     */
    private final int addViewType;

    static {
        // Keys are channel names read from string resources when the class loads, so a channel
        // gets its logo only if its name equals that resource text exactly; if two resources
        // resolved to the same text, the later put would replace the earlier logo.
        channelLogos.put(AppHelper.getString2(R.string.zhejiangtv), R.drawable.logo_zhejiangtv);
        channelLogos.put(AppHelper.getString2(R.string.guangdongtv), R.drawable.logo_guangdongtv);
        channelLogos.put(AppHelper.getString2(R.string.hunantv), R.drawable.logo_hunantv);
        channelLogos.put(AppHelper.getString2(R.string.cctv1), R.drawable.logo_cctv1);
        channelLogos.put(AppHelper.getString2(R.string.cctv2), R.drawable.logo_cctv2);
        channelLogos.put(AppHelper.getString2(R.string.cctv3), R.drawable.logo_cctv3);
        channelLogos.put(AppHelper.getString2(R.string.cctv4), R.drawable.logo_cctv4);
        channelLogos.put(AppHelper.getString2(R.string.cctv5), R.drawable.logo_cctv5);
        channelLogos.put(AppHelper.getString2(R.string.cctv6), R.drawable.logo_cctv6);
        channelLogos.put(AppHelper.getString2(R.string.cctv7), R.drawable.logo_cctv7);
        channelLogos.put(AppHelper.getString2(R.string.cctv8), R.drawable.logo_cctv8);
        channelLogos.put(AppHelper.getString2(R.string.cctv9), R.drawable.logo_cctv9);
        channelLogos.put(AppHelper.getString2(R.string.cctv10), R.drawable.logo_cctv10);
        channelLogos.put(AppHelper.getString2(R.string.cctv11), R.drawable.logo_cctv11);
        channelLogos.put(AppHelper.getString2(R.string.cctv12), R.drawable.logo_cctv12);
        channelLogos.put(AppHelper.getString2(R.string.cctv13), R.drawable.logo_cctv13);
        channelLogos.put(AppHelper.getString2(R.string.anhuitv), R.drawable.logo_anhuitv);
        channelLogos.put(AppHelper.getString2(R.string.dongfangtv), R.drawable.logo_dongfangtv);
        channelLogos.put(AppHelper.getString2(R.string.chongqingtv), R.drawable.logo_chongqingtv);
        channelLogos.put(AppHelper.getString2(R.string.dongnantv), R.drawable.logo_dongnantv);
        channelLogos.put(AppHelper.getString2(R.string.fenghuangtv), R.drawable.logo_fenghuangtv);
        channelLogos.put(AppHelper.getString2(R.string.gansutv), R.drawable.logo_gansutv);
        channelLogos.put(AppHelper.getString2(R.string.guangxitv), R.drawable.logo_guangxitv);
        channelLogos.put(AppHelper.getString2(R.string.guizhoutv), R.drawable.logo_guizhoutv);
        channelLogos.put(AppHelper.getString2(R.string.hubeitv), R.drawable.logo_hubeitv);
        channelLogos.put(AppHelper.getString2(R.string.hebeitv), R.drawable.logo_hebeitv);
        channelLogos.put(AppHelper.getString2(R.string.heilongjinagtv), R.drawable.logo_heilongjiangtv);
        channelLogos.put(AppHelper.getString2(R.string.henantv), R.drawable.logo_henantv);
        channelLogos.put(AppHelper.getString2(R.string.jiangsutv), R.drawable.logo_jiangsutv);
        channelLogos.put(AppHelper.getString2(R.string.jiangxitv), R.drawable.logo_jiangxitv);
        channelLogos.put(AppHelper.getString2(R.string.jilintv), R.drawable.logo_jilintv);
        channelLogos.put(AppHelper.getString2(R.string.liaoningtv), R.drawable.logo_liaoningtv);
        channelLogos.put(AppHelper.getString2(R.string.neimengtv), R.drawable.logo_neimengtv);
        channelLogos.put(AppHelper.getString2(R.string.ningxiatv), R.drawable.logo_ningxiatv);
        channelLogos.put(AppHelper.getString2(R.string.shandongtv), R.drawable.logo_shandongtv);
        channelLogos.put(AppHelper.getString2(R.string.shanxitv), R.drawable.logo_shanxitv);
        channelLogos.put(AppHelper.getString2(R.string.shanxitv_), R.drawable.logo_shanxitaitv);
        channelLogos.put(AppHelper.getString2(R.string.shenzhentv), R.drawable.logo_shenzhentv);
        channelLogos.put(AppHelper.getString2(R.string.sichuantv), R.drawable.logo_sichuantv);
        channelLogos.put(AppHelper.getString2(R.string.tianjintv), R.drawable.logo_tianjingtv);
        channelLogos.put(AppHelper.getString2(R.string.tvb), R.drawable.logo_xianggangtv);
        channelLogos.put(AppHelper.getString2(R.string.yunnantv), R.drawable.logo_yunnantv);
    }

    /**
     * All three arguments are required and a null throws at once; the list is stored as given, not
     * copied.
     */
    public ChannelAdapter(Context ctx, List<Channel> channels, ItemClickCallback onClick) {
        super();
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(channels, "channels");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.context = ctx;
        this.channels = channels;
        this.onClick = onClick;
        this.addViewType = 1;
    }

    /**
     * Returns the shared map itself, so an entry a caller adds or removes changes the logos of
     * every adapter.
     */
    public static final TreeMap<String, Integer> getChannelLogos() {
        return channelLogos;
    }

    public final ItemClickCallback getOnClick() {
        return this.onClick;
    }


    /**
     * The extra slot is the add row; an empty channel list still gives a count of 1, showing only
     * that row.
     */
    public int getItemCount() {
        return this.channels.size() + 1;
    }

    public int getItemViewType(int position) {
        // Only the last position is the add row: with three channels the count is 4, positions 0
        // to 2 get channelViewType and position 3 gets addViewType.
        return position == this.getItemCount() - 1 ? this.addViewType : channelViewType;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // The add row has no channel, so its click passes the position with a null channel, and
        // the callback tells the add action apart by that null.
        if (this.getItemViewType(position) == this.addViewType) {
            holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View it) {
                    ChannelAdapter.this.getOnClick().onClick(position, null);
                }
            }));
        } else {
            // Binds nothing when the position has no channel in the list.
            if (position >= this.channels.size()) {
                return;
            }

            // The cast holds because onCreateViewHolder builds a NumberHolder for every
            // channelViewType row.
            NumberHolder channelHolder = (NumberHolder) holder;
            final Channel channel = (Channel) this.channels.get(position);
            ImageView logoView = channelHolder.getIconView();

            // Exact-name lookup; a name with no entry gets the generic logo_anytv drawable.
            Integer logoRes = (Integer) channelLogos.get(channel.getName());

            logoView.setImageResource(logoRes != null ? logoRes.intValue() : R.drawable.logo_anytv);
            channelHolder.getNameView().setText((CharSequence) channel.getName());
            // A channel number below Integer.MAX_VALUE is shown as digits inside the
            // channel_number format, for example 5 fills it with "5"; Integer.MAX_VALUE itself
            // counts as unassigned and shows the not_set text instead.
            channelHolder.getNumberView().setText((CharSequence) AppHelper.getFormattedString(R.string.channel_number, new Object[]{channel.getChannelNumber() < Integer.MAX_VALUE ? String.valueOf(channel.getChannelNumber()) : AppHelper.getString2(R.string.not_set)}));
            // The listener is set again on every bind, capturing this position and channel, so a
            // recycled view reports the row it now shows.
            holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View it) {
                    ChannelAdapter adapter = ChannelAdapter.this;
                    adapter.getOnClick().onClick(position, channel);
                }
            }));
        }
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(this.context);
        RecyclerView.ViewHolder holder;
        // Every type other than channelViewType gets the add-row layout; getItemViewType only
        // returns 0 or 1.
        if (viewType == this.channelViewType) {
            View view = inflater.inflate(R.layout.item_channel, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…m_channel, parent, false)");
            holder = (RecyclerView.ViewHolder) (new NumberHolder(view));
        } else {
            View view = inflater.inflate(R.layout.item_add_channel, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…d_channel, parent, false)");
            holder = (RecyclerView.ViewHolder) (new com.oe.platform.android.styles.sim.adapter.SpaceSceneViewHolder(view));
        }
        return holder;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Delegates to the static getter, so both paths return the same map.
         */
        public final TreeMap<String, Integer> getChannelLogos() {
            return ChannelAdapter.getChannelLogos();
        }
    }
}
