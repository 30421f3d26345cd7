/*
 * Shows a grid of site shortcuts under a search header, lets the user reorder them by long-press
 * dragging, and keeps both the order and the chosen search engine in the "config" preferences. The
 * adapter shows sites: a header item, then the siteMap entries in the order of the ids in
 * siteOrder, then a footer. siteOrder is saved as JSON when the view is torn down. Drags go from
 * ItemTouchHelper through ItemTouchCallback to SiteAdapter.onItemMove, which swaps both lists in
 * step. Tapping a site or running a search opens CategoryPage with the address under "url".
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.oe.platform.android.base.TitleBarFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.peldebex.widget.recycler.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import android.support.v7.widget.helper.ItemTouchHelper;

public class SiteListFragment extends TitleBarFragment {
    private LinearLayout titleLayout;
    /**
     * Created with the fragment, so it outlives view recreation, like the lists below.
     */
    private SiteAdapter siteAdapter = new SiteAdapter();
    /**
     * Adapter data: the header at index 0, the footer at the last index, and the site entries
     * between them.
     */
    private ArrayList<SiteItem> sites = new ArrayList<>();
    /**
     * Site ids in display order; the id at index i is shown at position i + 1 of sites.
     */
    private ArrayList<Integer> siteOrder = new ArrayList<>();
    /**
     * Maps ids 0 to 28 to entries; id 10 is a "more" label, not a site.
     */
    private HashMap<Integer, SiteItem> siteMap = new HashMap<>();
    /**
     * The icon order also serves as the engine index that runSearch uses and that is saved under
     * "searchEngine".
     */
    private ArrayList<Integer> engineIcons = new ArrayList<>();
    private Gson gson = new Gson();
    //这里写死的一共29个
    private final int siteCount = 29;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Bound to the back arrow; it only pops this page.
     */
    private void openLocationSettings(View v) {
        popBack();
    }

    @Override
    protected ViewGroup createTitleBar() {
        // titleLayout is set in createContentView, so that method must run before this one.
        titleLayout.setTag(true);
        return titleLayout;
    }

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.frag_sim_information, parent, false);
        TintImageView backView = mainView.findViewById(R.id.iv_back);
        RecyclerView recyclerView = mainView.findViewById(R.id.recycler);
        titleLayout = mainView.findViewById(R.id.ll_title);
        backView.setOnClickListener(this::openLocationSettings);
        // Five columns. The lookup gives the full width to the header (0), the "more" label (2)
        // and the footer (3), and one cell to each site (1). For example, in default order the ten
        // sites before id 10 fill two rows of five, then the label takes a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        layoutManager.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (siteAdapter.getItemViewType(position)) {
                    case 0:
                    case 2:
                    case 3:
                        return layoutManager.getSpanCount();
                    case 1:
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(siteAdapter);
        // Reads back the saved id list. A missing or empty string keeps the current list, and
        // malformed JSON is ignored the same way.
        String json = AppHelper.getPrefString("config", "information_list", null);
        try {
            if (!TextUtils.isEmpty(json)) {
                siteOrder = gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {
                }.getType());
            }
        } catch (JsonSyntaxException ignored) {
        }
        // A saved list of any other length, such as from an older site set, is dropped and rebuilt
        // in default order 0..28.
        if (siteOrder.size() != siteCount)
            siteOrder.clear();
        // The default order is id order: 0, 1, … 28.
        if (siteOrder.isEmpty())
            for (int i = 0; i < siteCount; i++) {
                siteOrder.add(i);
            }
        // These guards stop a second createContentView on the same instance from adding
        // duplicates.
        if (siteMap.isEmpty()) {
            siteMap.put(0, new SiteItem("https://www.zhihu.com/", R.drawable.zhihu, R.string.zhihu));
            siteMap.put(1, new SiteItem("https://sspai.com/", R.drawable.sspai, R.string.sspai));
            siteMap.put(2, new SiteItem("http://www.jianshu.com/", R.drawable.jianshu, R.string.jianshu));
            siteMap.put(3, new SiteItem("http://www.ifanr.com/", R.drawable.ifanr, R.string.ifanr));
            siteMap.put(4, new SiteItem("http://www.sohu.com/", R.drawable.sohu, R.string.sohu));
            siteMap.put(5, new SiteItem("http://36kr.com/", R.drawable._36kr, R.string._36kr));
            siteMap.put(6, new SiteItem("http://www.mafengwo.cn/", R.drawable.mafengwo, R.string.mafengwo));
            siteMap.put(7, new SiteItem("http://www.iqiyi.com/", R.drawable.iqiyi, R.string.iqiyi));
            siteMap.put(8, new SiteItem("http://music.baidu.com/", R.drawable.bdmusic, R.string.bdmusic));
            siteMap.put(9, new SiteItem("http://maoyan.com/", R.drawable.maoyan, R.string.maoyan));
            // A type 2 entry with no address or icon; it takes part in ordering like the sites.
            siteMap.put(10, new SiteItem(2));
            siteMap.put(11, new SiteItem("https://www.guokr.com/", R.drawable.guokr, R.string.guokr));
            siteMap.put(12, new SiteItem("https://www.douban.com/", R.drawable.douban, R.string.douban));
            siteMap.put(13, new SiteItem("https://www.coolapk.com/apk/", R.drawable.coolapk, R.string.coolapk));
            siteMap.put(14, new SiteItem("http://www.163.com/", R.drawable._163, R.string._163));
            siteMap.put(15, new SiteItem("http://news.qq.com/", R.drawable.qqnews, R.string.qqnews));
            siteMap.put(16, new SiteItem("http://wufazhuce.com/", R.drawable.one, R.string.one));
            siteMap.put(17, new SiteItem("https://m.weibo.cn/p/102803?featurecode=H5tuiguang0623&featurecode=H5tuiguang0623&need_head_cards=1&wm=5399_0013&luicode=10000011&lfid=102803", R.drawable.weibo, R.string.weibo));
            siteMap.put(18, new SiteItem("https://m.bilibili.com/", R.drawable.bilibili, R.string.bilibili));
            siteMap.put(19, new SiteItem("https://m.youku.com/", R.drawable.youku, R.string.youku));
            siteMap.put(20, new SiteItem("https://www.douyu.com/", R.drawable.douyu, R.string.douyu));
            siteMap.put(21, new SiteItem("http://www.huya.com/", R.drawable.huya, R.string.huya));
            siteMap.put(22, new SiteItem("http://www.ximalaya.com/explore/", R.drawable.ximalaya, R.string.ximalaya));
            siteMap.put(23, new SiteItem("http://neihanshequ.com/bar/1/", R.drawable.neihan, R.string.neihan));
            siteMap.put(24, new SiteItem("http://www.zealer.com/", R.drawable.zealer, R.string.zealer));
            siteMap.put(25, new SiteItem("https://www.huxiu.com/", R.drawable.huxiu, R.string.huxiu));
            siteMap.put(26, new SiteItem("http://www.kuaidi100.com", R.drawable.kuaidi100, R.string.kuaidi100));
            siteMap.put(27, new SiteItem("http://www.moji.com/", R.drawable.moji, R.string.moji));
            siteMap.put(28, new SiteItem("http://www.xiachufang.com/", R.drawable.xiachufang, R.string.xiachufang));
        }
        if (sites.isEmpty()) {
            // engineIcons is filled under the same guard, so it is not doubled.
            engineIcons.add(R.drawable.icon_baidu);
            engineIcons.add(R.drawable.icon_sogou);
            engineIcons.add(R.drawable.icon_bing);
            // The header and footer are not in siteOrder, which is why positions and list indexes
            // differ by one.
            sites.add(new SiteItem(0));
            for (Integer integer : siteOrder) {
                SiteItem siteItem = siteMap.get(integer);
                // Ids with no entry are skipped.
                if (siteItem != null)
                    sites.add(siteItem);
            }
            sites.add(new SiteItem(3));
            siteAdapter.notifyDataSetChanged();
        }
        // Long-pressing a site calls startDrag on this helper, and moves come back to siteAdapter.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(siteAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return mainView;
    }

    @Override
    public void onDestroyViewHook() {
        // Written before the base hook runs; the next createContentView reads this key back.
        AppHelper.putPrefString("config", "information_list", gson.toJson(siteOrder));
        super.onDestroyViewHook();
    }

    /**
     * One grid entry. viewType 1 marks a site with an address, icon and name; 0, 2 and 3 mark the
     * header, the "more" label and the footer, which have no content.
     */
    private class SiteItem {
        public String url;
        public int nameRes;
        public int iconRes;
        public int viewType;

        public SiteItem(String url, int iconRes, int nameRes) {
            this.url = url;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            viewType = 1;
        }

        public SiteItem(int viewType) {
            this.viewType = viewType;
        }
    }

    private class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            ItemTouchCallback.ItemMoveListener {
        private EngineAdapter engineAdapter = new EngineAdapter();
        /**
         * Read when the adapter is made along with the fragment; it defaults to 0, the first
         * engine.
         */
        private int engineIndex = AppHelper.getPrefInt("config", "searchEngine", 0);

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves that touch the header at 0 or the footer at the last position are dropped, so
            // both stay fixed.
            if (toPosition <= 0 || toPosition >= getItemCount() - 1 || fromPosition <= 0 || fromPosition >= getItemCount() - 1)
                return;
            // Adjacent swaps move one item step by step, and siteOrder uses the same indices minus
            // one. For example, from 1 to 3, sites swaps 1-2 then 2-3 while siteOrder swaps 0-1
            // then 1-2, so the id at 0 moves to 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(sites, i, i + 1);
                    Collections.swap(siteOrder, i - 1, i);
                }
            } else {
                // The backward case, for example 3 to 1: sites swaps 3-2 then 2-1, and siteOrder
                // swaps 2-1 then 1-0.
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(sites, i, i - 1);
                    Collections.swap(siteOrder, i - 1, i - 2);
                }
            }
            // Reported once after the swaps, as a single move from one position to the other.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {

        }

        @Override
        public int getItemCount() {
            return sites.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the item, so moving an entry also moves its span size.
            return sites.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is always the header, since moves never reach it. Text rows get nothing
            // bound because their text is set when they are created.
            if (position == 0)
                bindEngineHolder((EngineHolder) holder);
            else if (!(holder instanceof TextHolder))
                bindSiteHolder((SiteHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Type 0 inflates the search header. Types 2 and 3 are built in code as full-width
            // text rows: 80dp high with "more" at the bottom left for 2, and 44dp with the
            // end-of-list text centred for 3. Type 1 and any other value inflate a site cell.
            switch (viewType) {
                case 0:
                    return new EngineHolder(inflater.inflate(R.layout.header_information, parent, false));
                case 2:
                case 3:
                    TextView textView = new TextView(getContext());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            AppHelper.dpToPx(viewType == 3 ? 44.0F : 80.0F)));
                    textView.setTextColor(resolveColor(R.color.subTextColor));
                    if (viewType == 3) {
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(R.string.no_more_sites);
                    } else {
                        textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        textView.setText(R.string.more);
                        int px22 = AppHelper.dpToPx(22.0F);
                        textView.setPadding(px22, 0, px22, AppHelper.dpToPx(12.0F));
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    return new TextHolder(textView);
                case 1:
                default:
                    return new SiteHolder(inflater.inflate(R.layout.item_information_site, parent, false));
            }
        }

        private void bindEngineHolder(EngineHolder holder) {
            // The listener is set before setSelection so the saved engine's icon is shown too.
            holder.engineSpinner.setAdapter(engineAdapter);
            holder.engineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    holder.engineIcon.setImageResource(engineIcons.get(position));
                    engineIndex = position;
                    // Each selection is saved right away.
                    AppHelper.putPrefInt("config", "searchEngine", engineIndex);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            holder.engineSpinner.setSelection(engineIndex);
            holder.searchButton.setOnClickListener(view -> runSearch(holder, view));
        }

        private void runSearch(EngineHolder holder, View button) {
            String keyword = holder.searchInput.getText().toString();
            // An empty keyword stops with a toast, and no page is opened.
            if (TextUtils.isEmpty(keyword)) {
                showToast(R.string.input_cannot_be_empty);
                return;
            }
            String url;
            // Index 1 and 2 pick the second and third engines, following engineIcons' order; any
            // other value picks the first. For example, index 2 with the keyword cats opens the
            // third engine's query address ending in cats.
            switch (engineIndex) {
                case 1:
                    url = "https://www.sogou.com/web?query=";
                    break;
                case 2:
                    url = "https://cn.bing.com/search?q=";
                    break;
                default:
                    url = "https://m.baidu.com/s?wd=";
                    break;
            }
            openUrl(url + keyword);
        }

        private void bindSiteHolder(SiteHolder holder, int position) {
            SiteItem siteItem = sites.get(position);
            holder.siteIcon.setImageResource(siteItem.iconRes);
            holder.siteIcon.setImageResource(siteItem.iconRes);
            holder.siteName.setText(siteItem.nameRes);
            // A tap opens the address; a long press starts a drag instead.
            holder.itemView.setOnClickListener(view -> openSite(siteItem, view));
            holder.itemView.setOnLongClickListener(view -> onSiteLongClick(holder, view));
        }

        private void openSite(SiteItem siteItem, View view) {
            // pulseView runs on the tapped cell before the page opens.
            AppHelper.pulseView(view);
            openUrl(siteItem.url);
        }

        private void openUrl(String url) {
            Bundle args = new Bundle();
            // Uses the same "url" key that GroupEmptyFragment passes and HelpFragment reads.
            args.putString("url", url);
            openPageWithArgs(CategoryPage.class, args);
        }

        private boolean onSiteLongClick(SiteHolder holder, View view) {
            itemTouchHelper.startDrag(holder);
            // Returning true consumes the long press, so it does not also count as a click.
            return true;
        }

        /**
         * Spinner rows: one ImageView for each engine icon, with 8dp padding. A recycled view is
         * reused and padded again.
         */
        private class EngineAdapter extends BaseAdapter {
            private int padding;

            public EngineAdapter() {
                padding = AppHelper.dpToPx(8.0F);
            }

            @Override
            public int getCount() {
                return engineIcons.size();
            }

            @Override
            public Object getItem(int position) {
                return engineIcons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = new ImageView(getContext());
                convertView.setPadding(padding, padding, padding, padding);
                ((ImageView) convertView).setImageResource(engineIcons.get(position));
                return convertView;
            }
        }
    }

    /**
     * Site cell views: the icon and the name.
     */
    private class SiteHolder extends RecyclerView.ViewHolder {
        ImageView siteIcon;
        TextView siteName;

        public SiteHolder(View itemView) {
            super(itemView);
            siteIcon = itemView.findViewById(R.id.iv_icon);
            siteName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Header views: the engine spinner and its icon, the keyword field and the search button.
     */
    private class EngineHolder extends RecyclerView.ViewHolder {
        Spinner engineSpinner;
        ImageView engineIcon;
        EditText searchInput;
        ImageView searchButton;

        public EngineHolder(View itemView) {
            super(itemView);
            engineSpinner = itemView.findViewById(R.id.sp_engine);
            engineIcon = itemView.findViewById(R.id.iv_engine);
            searchInput = itemView.findViewById(R.id.et_key_word);
            searchButton = itemView.findViewById(R.id.iv_search);
        }
    }

    /**
     * Wraps the TextView built in onCreateViewHolder.
     */
    private class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
