/*
 * Shows the members of one group with a per-member reading of a single status type, split into a
 * counted tab and a not-counted tab. createContentView reads the group short id and type, and
 * loadMembers sorts members into countedItems and notCountedItems by whether their cached status
 * holds a long value for that type. It then hands refreshUi to postRunnable, which builds the
 * adapter and starts pollTask. pollTask re-reads one member per run, moves newly reporting members
 * into the counted list and keeps totalConsumption in step. The adapter reads whichever list
 * showCounted selects, so the tab handlers only flip that flag and notify.
 */
package com.oe.platform.android.fragment;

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
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.oe.platform.android.widget.replace.ReplaceRecyclerAdapter;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels;

import java.util.ArrayList;
import java.util.List;

public class GroupMonitorFragment extends TitleBarFragment {
    /**
     * Adapter over the list chosen by showCounted; it holds no data of its own, so list changes
     * appear only after notifyDataSetChanged.
     */
    public class DeviceAdapter extends  ReplaceRecyclerAdapter{

        public class ItemViewHolder extends RecyclerView.ViewHolder{
            ImageView icon;
            TextView  valueText;
            TextView  nameText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView)itemView.findViewById(R.id.iv_icon);
                nameText = (TextView)itemView.findViewById(R.id.tv_name);
                valueText = (TextView)itemView.findViewById(R.id.tv_statistics);
            }
        }
        /**
         * getItem and getItemCount both pick the list from showCounted at call time, so a tab
         * switch must be followed by a notify, as the tab handlers do.
         */
        private DeviceItem getItem(int position){
            ArrayList<DeviceItem> items = showCounted?countedItems:notCountedItems;
            return items.get(position);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_group_monitor,parent,false));
        }

        /**
         * A negative consumption is the not-counted marker set by loadMembers and is shown as a
         * text label; any other value is followed by the unit string for deviceType.
         */
        public void bindHolder(ItemViewHolder holder, int position) {
            DeviceItem item = getItem(position);

            loadImageByKeyDeferred(item.device,holder.icon);
            holder.icon.setSelected(true);
            holder.valueText.setText(item.consumption<0?getString(R.string.not_counted):item.consumption+getString(NetworkUiHelper.getUnitString(deviceType)));
            holder.nameText.setText(item.device.name);
        }

        @Override
        public int getItemCount() {
            ArrayList<DeviceItem> items = showCounted?countedItems:notCountedItems;
            return items.size();
        }

        /**
         * Ids come from the device, so a device keeps its id when pollTask moves it from the
         * not-counted list to the counted list.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).device.getLongId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }
    /**
     * Pairs a device record with its last shown reading.
     */
    class DeviceItem {
        public NetworkModels.DeviceInfo device;
        public long consumption;    //-1表示未统计

        public DeviceItem(NetworkModels.DeviceInfo device, long consumption) {
            this.device = device;
            this.consumption = consumption;
        }

        /**
         * Equality is by devId only, which is what notCountedItems.remove in pollTask matches on.
         */
        @Override
        public boolean equals(Object obj) {
            return (obj!=null && obj instanceof DeviceItem) && ((DeviceItem)obj).device.devId.equals(device.devId);
        }
    }
    private static final String TAG8 = "d";
    private LinearLayout totalLayout;
    private TintImageView backButton;
    private TextView titleText;
    private TextView consumptionText;
    private LinearLayout statisticsLayout;
    private TextView statisticsText;
    private View statisticsIndicator;
    private LinearLayout notStatisticsLayout;
    private TextView notStatisticsText;
    private View notStatisticsIndicator;
    private RecyclerView targetList;
    private RelativeLayout titleBar;


    /**
     * Group short id from the arguments; it stays -1 when there are no arguments.
     */
    private int shortId = -1;
    /**
     * Status entry key for every reading; the value 81 also shows the total row and selects the
     * power title.
     */
    private int deviceType;
    /**
     * Running sum over counted members. It is reset at the start of loadMembers.
     */
    private long totalConsumption = 0;  //电量/温度类型，该类型子列表的合计值
    private NetworkModels.GroupItem deviceInfo;

    /**
     * Selects which list the adapter shows; only the tab handlers change it.
     */
    private boolean showCounted = true;
    private ArrayList<DeviceItem> countedItems = new ArrayList<>();
    private ArrayList<DeviceItem> notCountedItems = new ArrayList<>();
    /**
     * Cursor over countedItems followed by notCountedItems, advanced by pollTask one member per
     * run.
     */
    private int loadIndex = 0;
    private DeviceAdapter adapter;

    /**
     * Rebuilds both lists from the group's members. A member is counted when its cached status
     * holds a LongTlv under deviceType, converted by TagInfo.getUIValue. Because totalConsumption
     * is a long, += truncates after each addition: readings 1.5 and 2.7 give 1 and then 3, while
     * the items keep the (int) values 1 and 2.
     */
    private void loadMembers(){
        countedItems.clear();
        notCountedItems.clear();
        totalConsumption = 0;

        deviceInfo = network.getNodeByShortId(shortId);
        List<NetworkModels.GroupItemConf> items =  network.getMembers(network.getUniIdByShortId(shortId));
        // A null or empty member list leaves both lists empty but still posts refreshUi, so the
        // screen shows zero counts.
        if(items!=null&&!items.isEmpty()) {
            for(NetworkModels.GroupItemConf ui:items){
                BaseDevice bd = network.getDeviceHandler(ui.devId);
                NetworkModels.DeviceInfo di = network.findDevice(ui.devId);
                // Only members with both a handler and a device record can be checked for a
                // reading.
                if(bd!=null&&di!=null){
                    ProtocolMessages.TlvBase tlv = bd.getStatus().payload.entries.get(deviceType);
                    if(tlv!=null && tlv instanceof ProtocolMessages.LongTlv) {

                        double xi = TagInfo.Companion.getUIValue(deviceType, ((ProtocolMessages.LongTlv) tlv).value);
                        totalConsumption+=xi;
                        countedItems.add(new DeviceItem(di,(int)xi));
                    }else{
                        //未统计的
                        notCountedItems.add(new DeviceItem(di,-1));
                    }

                }else{
                    if(di!=null){  //未统计的
                        notCountedItems.add(new DeviceItem(di,-1));
                    }
                    // A member without a handler or device record is skipped, and the loop goes on
                    // with the members after it.
                    continue;
                }
            }
        }
        // The views are touched only from the posted runnable, after both lists are complete.
        postRunnable(()->{
            refreshUi();

        });
    }
    /**
     * Creates a fresh adapter on each call and starts pollTask only once the lists exist, since
     * the poll indexes into them.
     */
    private void refreshUi(){
        statisticsText.setText(getString(R.string.counted_device)+"("+countedItems.size()+")");
        notStatisticsText.setText(getString(R.string.not_counted_device)+"("+notCountedItems.size()+")");
        adapter = new DeviceAdapter();
        targetList.setAdapter(adapter);
        targetList.setLayoutManager(new LinearLayoutManager(getContext()));
        String unit = getString(NetworkUiHelper.getUnitString(deviceType));
        consumptionText.setText(totalConsumption+unit);

        //开始获取状态
        TaskScheduler.getInstance().toggle(pollTask);

    }
    private void findViews(LinearLayout v){

        titleBar = (RelativeLayout) v.findViewById(R.id.rl_title);

        backButton = (TintImageView) v.findViewById(R.id.iv_back);
        titleText = (TextView) v.findViewById(R.id.tv_title);
        consumptionText = (TextView) v.findViewById(R.id.tv_consumption);
        statisticsLayout = (LinearLayout) v.findViewById(R.id.ll_statistics);
        statisticsText = (TextView) v.findViewById(R.id.tv_statistics);
        statisticsIndicator = v.findViewById(R.id.v_statistics);
        notStatisticsLayout = (LinearLayout) v.findViewById(R.id.ll_not_statistics);
        notStatisticsText = (TextView) v.findViewById(R.id.tv_not_statistics);
        notStatisticsIndicator = v.findViewById(R.id.v_not_statistics);
        targetList = (RecyclerView) v.findViewById(R.id.rv_target);
        totalLayout = (LinearLayout) v.findViewById(R.id.ll_total);
    }
    /**
     * Notifies only when the flag actually changes, but redraws the indicator either way, so the
     * first callOnClick in createContentView can draw it before any adapter exists.
     */
    private void showNotCountedTab(View v){
        if(showCounted){
            showCounted = false;

            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        notStatisticsIndicator.setVisibility(View.VISIBLE);
        statisticsIndicator.setVisibility(View.INVISIBLE);
        notStatisticsIndicator.setBackgroundColor(ThemeUtils.getThemeColor());
    }
    private void showCountedTab(View v){
        if(!showCounted){
            showCounted = true;
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        notStatisticsIndicator.setVisibility(View.INVISIBLE);
        statisticsIndicator.setVisibility(View.VISIBLE);
        statisticsIndicator.setBackgroundColor(ThemeUtils.getThemeColor());
    }

    private void onBackClick(View v){
        popBack();
    }
    /**
     * Registered in createContentView and toggled again in onDestroyViewHook; its only override
     * has an empty body.
     */
    private NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener(){
        @Override
        public void onPhoneCodeChanged(GlobalNetwork net, NetworkModels.DeviceInfo dev, int action) {
        }
    };

    private Runnable pollTask = new Runnable(){

        @Override
        public void run() {
            // Each run handles at most one device. The cursor moves on after each device, so every
            // member is polled once.
            if(loadIndex<countedItems.size()+notCountedItems.size()) {
                // The index maps across both lists: with 3 counted and 2 not-counted items,
                // loadIndex 3 reads notCountedItems[0] and 4 reads notCountedItems[1].
                boolean counted = loadIndex<countedItems.size();
                DeviceItem deviceItem = counted?countedItems.get(loadIndex):notCountedItems.get(loadIndex-countedItems.size());

                    BaseDevice bd = network.getDeviceHandler(deviceItem.device.devId);
                    if (bd != null) {
                        // Reads getLinkStatus(true) rather than the getStatus used by loadMembers;
                        // a member with no handler or no LongTlv only advances the cursor.
                        ProtocolMessages.TlvBase tb = bd.getLinkStatus(true).payload.entries.get(deviceType);
                        if (tb != null && tb instanceof ProtocolMessages.LongTlv) {
                            long current = (long) TagInfo.Companion.getUIValue(deviceType, ((ProtocolMessages.LongTlv) tb).value);
                            // A counted member's old value is swapped out of the total: with total
                            // 20, old 5 and current 7, the total goes to 15 and then 22. A
                            // not-counted member is moved into the counted list instead, and
                            // because one list grows as the other shrinks, the next loadIndex
                            // still lands on the following not-counted member.
                            if(counted){
                                totalConsumption -=deviceItem.consumption;
                            }else{
                                countedItems.add(deviceItem);
                                notCountedItems.remove(deviceItem);
                            }

                            totalConsumption +=current;
                            deviceItem.consumption = current;
                            boolean newItem = !counted;
                            // Labels and the list are refreshed through postRunnable, not from
                            // inside the poll run.
                            postRunnable(()->{
                                updateCountText(newItem);
                            });
                            loadIndex++;
                            return;
                        }
                    }
                loadIndex++;
            }else{
                      //全部遍历完了
                TaskScheduler.getInstance().toggle(this);
            }

        }
        // Rewrites both tab counts and the total from the current fields, then redraws whichever
        // list is showing.
        private void updateCountText(boolean addNew){
            statisticsText.setText(getString(R.string.counted_device)+"("+countedItems.size()+")");
            notStatisticsText.setText(getString(R.string.not_counted_device)+"("+notCountedItems.size()+")");
            consumptionText.setText(totalConsumption+getString(NetworkUiHelper.getUnitString(deviceType)));
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Returns the titleBar filled by findViews, so this depends on createContentView having run
     * first; before that titleBar is null.
     */
    @Override
    protected ViewGroup createTitleBar() {
        titleBar.setTag(true);
        return titleBar;
    }

    /**
     * The tab listeners are set before callOnClick so that the current tab's indicator is drawn.
     * Without arguments, shortId stays -1 and deviceType stays 0, which hides the total row and
     * selects the temperature title.
     */
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_group_monitor,container,false);
        findViews(rootView);
        backButton.setOnClickListener(v->onBackClick(v));
        statisticsLayout.setOnClickListener(v->showCountedTab(v));
        notStatisticsLayout.setOnClickListener(v->showNotCountedTab(v));
        if(showCounted){
            statisticsLayout.callOnClick();
        }else{
            notStatisticsLayout.callOnClick();
        }
        Bundle args=getArguments();
        if(args!=null){
            shortId = args.getInt("shortId");
            deviceType = args.getInt("type",81);
        }
        totalLayout.setVisibility(deviceType==81?View.VISIBLE:View.GONE);
        titleText.setText(deviceType==81?R.string.power_statistic:R.string.temp_statistic);
        // network is fetched from getGlobalNetwork only when not already set; if it is still null,
        // error code 1004 is shown and the bare view is returned without loading.
        if(network==null){
            network=getGlobalNetwork();
        }
        if(network==null){
            AppHelper.showToast(AppHelper.getString2(R.string.error_code)+"1004");
            return rootView;
        }

        // loadMembers runs through postBackgroundTask and returns its results to the views through
        // postRunnable.
        postBackgroundTask(()->{
            loadMembers();
        });

        CoreData.getInstance().networkEventObservers.toggle(networkListener);

        return rootView;

    }

    /**
     * Makes the same toggle calls on networkListener and pollTask as createContentView and
     * refreshUi, before the base hook runs.
     */
    @Override
    public void onDestroyViewHook() {
        CoreData.getInstance().networkEventObservers.toggle(networkListener);
        TaskScheduler.getInstance().toggle(pollTask);
        super.onDestroyViewHook();
    }
}
