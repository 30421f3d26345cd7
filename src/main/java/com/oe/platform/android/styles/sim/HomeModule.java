/*
 * Builds the home screen's two-page pager and keeps its pull-to-sync layout tied to the current
 * page. createContentView restores the last page, creates each page with the same arguments, and
 * switches pull-to-sync on only while page 0 is shown. A pull runs syncNetwork, which always
 * finishes the refresh and shows a result toast when a network exists. CommonPage loads its blocks
 * on a background task and swaps them in on the main thread. It reloads on network load and on
 * network events, from a listener added when its view is built and removed when it is destroyed.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.base.ServiceInfoListener;
import com.oe.platform.android.entity.ServiceInfo;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.main.R;
import com.oe.platform.android.styles.sim.adapter.SecurityAdapter;
import com.oe.platform.android.styles.sim.adapter.ServiceAdapter2;
import com.oe.platform.android.styles.sim.adapter.TargetGroupAdapter;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.replace.ReplacePagerAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog.DeviceKind;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The phone home module: a pager with the "commonly" card page and the recent page
 * (RecentFragment). Pulling down syncs the network while the commonly page is shown; on the recent
 * page that pull is disabled and RecentFragment's own pull header returns to the commonly page.
 */
public class HomeModule extends BaseFragment implements ServiceInfoListener {
    /**
     * Pull-to-sync layout, enabled only while page 0 is current; refreshNetwork hands this same
     * instance to RecentFragment.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until createContentView runs, which is why selectCommon checks it.
     */
    private ViewPager pager;

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frag_sim_home, container, false);
        refreshLayout = root.findViewById(R.id.srl);
        pager = root.findViewById(R.id.pager);
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);

        // The page last left open comes back; HomePageChangeListener remembers it.
        boolean recent = "recent".equals(AppHelper.getPrefString("config", "lastHomePage", "commonly"));
        // Must be set before the pages are created, because RecentFragment reads it when its view
        // is built.
        refreshLayout.setEnabled(!recent);
        // Every path through syncNetwork calls finishRefresh, so the pull header is always closed
        // again, even when no network exists.
        refreshLayout.setOnRefreshListener(layout -> syncNetwork());

        // Each getItem call builds a new fragment: position 0 gives CommonPage, and any other
        // position gives RecentFragment.
        pager.setAdapter(new ReplacePagerAdapter(getChildFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                BaseFragment fragment = position == 0 ? new CommonPage() : new RecentFragment();
                // Both pages get identical arguments; only the fragment class differs by position.
                Bundle args = new Bundle();
                args.putBoolean("showTitle", false);
                args.putBoolean("home", true);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // Two pages, so getItem and getPageTitle only ever see positions 0 and 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return AppHelper.getString(position == 0 ? R.string.commonly : R.string.recent);
            }
        });
        pager.addOnPageChangeListener(new HomePageChangeListener());
        // Both listeners receive every page selection; this one only toggles pull-to-sync.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 enables the pull and page 1 disables it, matching what createContentView
                // set from the saved page.
                refreshLayout.setEnabled(position == 0);
            }
        });
        // Jumps to the restored page without animation, before the TabLayout is linked, so the
        // tabs open on that page.
        pager.setCurrentItem(recent ? 1 : 0, false);
        tabLayout.setupWithViewPager(pager);
        AppHelper.postStyleTabLayout(tabLayout);
        return root;
    }

    private void syncNetwork() {
        // Prefers the fragment's own network field and falls back to the global network.
        GlobalNetwork current = network != null ? network : getGlobalNetwork();
        if (current == null) {
            // With no network, the spinner is closed at once and no toast is shown.
            refreshLayout.finishRefresh();
            return;
        }
        // checkNetwork reports a success flag, and postRunnable moves the header and toast work
        // back to the main thread.
        NetworkUiHelper.checkNetwork(current, success -> postRunnable(() -> {
            refreshLayout.finishRefresh();
            AppHelper.showShortToastRes(success ? R.string.sync_net_succ : R.string.sync_net_failed);
        }));
    }

    /**
     * The pull-to-sync layout of the home page. RecentFragment adds its own pull header only while
     * this one is disabled.
     */
    public SmartRefreshLayout refreshNetwork() {
        // Returns null if called before createContentView has run.
        return refreshLayout;
    }

    /**
     * Shows the commonly page.
     */
    public void selectCommon() {
        if (pager != null) {
            // Animated switch back to the commonly page; it does nothing when the view has not
            // been built.
            pager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onServiceInfo(ServiceInfo serviceInfo) {
        openPage(serviceInfo.getClazz());
    }

    /**
     * The commonly page: the service grid, one block each for devices, groups and rooms, and the
     * security block when the network has cameras.
     */
    public static class CommonPage extends BaseFragment implements ServiceInfoListener {
        /**
         * Block keys shown by the adapter, in display order; only changed inside the postRunnable
         * in loadBlocks.
         */
        private final ArrayList<Object> items = new ArrayList<>();
        /**
         * Shared with TargetGroupAdapter, which looks up a block's targets by its key; each load
         * replaces the list under each key.
         */
        private final HashMap<String, ArrayList<Target>> targetsByKey = new HashMap<>();
        /**
         * Shared with SecurityAdapter by reference, so loadBlocks refills it in place instead of
         * assigning a new list.
         */
        private final ArrayList<Target> cameras = new ArrayList<>();
        /**
         * The adapter reads items directly, so any change to items must be followed by a notify
         * call.
         */
        private final MultiTypeAdapter adapter = new MultiTypeAdapter(items);

        @Override
        protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.page_sim_home_common, container, false);
            // Every block is keyed by a String: "service" and "security" have their own binders,
            // and the target blocks ("device", "group", "room") share one.
            adapter.register(String.class)
                    .to(new ServiceAdapter2(this),
                            new TargetGroupAdapter(targetsByKey, this::onServiceInfo, this::openRoom),
                            new SecurityAdapter(this, cameras))
                    .withLinker((position, key) -> "service".equals(key) ? 0 : "security".equals(key) ? 2 : 1);
            RecyclerView recycler = root.findViewById(R.id.recycler);
            recycler.setLayoutManager(new LinearLayoutManager(root.getContext()));
            recycler.setAdapter(adapter);
            // The first load runs in the background; the list stays empty until its postRunnable
            // runs.
            postBackgroundTask(this::loadBlocks);
            // Registered on every view creation; the matching remove in onDestroyViewHook stops
            // reloads for a view that is gone.
            CoreData.getInstance().networkEventObservers.add(networkListener);
            return root;
        }

        @Override
        public void onDestroyViewHook() {
            super.onDestroyViewHook();
            CoreData.getInstance().networkEventObservers.remove(networkListener);
        }

        /** Reloads the blocks when a device, group or room of the shown network comes, changes or goes. */
        private final NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener() {
            @Override
            public void onGatewayChanged(GlobalNetwork changed) { reload(changed); }

            @Override
            public void onPhoneConnected(GlobalNetwork changed, DeviceInfo device) { reload(changed); }

            @Override
            public void onPhoneCodeChanged(GlobalNetwork changed, DeviceInfo device, int code) { reload(changed); }

            @Override
            public void onPhoneDisconnected(GlobalNetwork changed, DeviceInfo device) { reload(changed); }

            @Override
            public void onOReceived(GlobalNetwork changed, GroupItem group) { reload(changed); }

            @Override
            public void onOCodeReceived(GlobalNetwork changed, GroupItem group, int code) { reload(changed); }

            @Override
            public void onORemoved(GlobalNetwork changed, GroupItem group) { reload(changed); }

            @Override
            public void onCeReceived(GlobalNetwork changed, ConditionRecord tag, int code) { reload(changed); }
        };

        private void reload(GlobalNetwork changed) {
            // Events from any other network, or with a null network, are ignored.
            if (changed != null && changed.equals(getGlobalNetwork())) {
                postBackgroundTask(this::loadBlocks);
            }
        }

        @Override
        protected void onNetworkLoaded(GlobalNetwork network, boolean fromCache, boolean fromRemote, boolean fromReload) {
            super.onNetworkLoaded(network, fromCache, fromRemote, fromReload);
            // Every network load triggers a reload, whether the data came from cache, remote or
            // reload.
            postBackgroundTask(this::loadBlocks);
        }

        /**
         * Reads the targets on a background task; the lists the binders hold are only changed on
         * the main thread.
         */
        private void loadBlocks() {
            // The same fallback as syncNetwork. With no network nothing is posted, so the blocks
            // from the last load stay shown.
            GlobalNetwork current = network != null ? network : getGlobalNetwork();
            if (current == null) {
                return;
            }
            ArrayList<Target> devices = new ArrayList<>();
            ArrayList<Target> groups = new ArrayList<>();
            ArrayList<Target> rooms = new ArrayList<>();
            ArrayList<Target> cams = new ArrayList<>();
            for (DeviceInfo device : current.getAllDevices()) {
                Target target = new Target(device);
                devices.add(target);
                // A camera is listed both as a device and as a camera, so it can appear in two
                // blocks.
                if (target.rawType() == DeviceKind.camera) {
                    cams.add(target);
                }
            }
            for (GroupItem group : current.getGroups()) {
                groups.add(new Target(group));
            }
            List<ConditionRecord> tags = current.getTags();
            // A null tag list is treated as no rooms.
            if (tags != null) {
                for (ConditionRecord tag : tags) {
                    rooms.add(new Target(tag));
                }
            }
            // Shared lists are replaced together on the main thread, so the adapter never sees a
            // half-built state.
            postRunnable(() -> {
                targetsByKey.put("device", devices);
                targetsByKey.put("group", groups);
                targetsByKey.put("room", rooms);
                cameras.clear();
                cameras.addAll(cams);
                items.clear();
                // Order is fixed: service, device, group, room, then security. For example, a
                // network with two cameras gives five items; one with none gives four.
                items.add("service");
                items.add("device");
                items.add("group");
                items.add("room");
                if (!cameras.isEmpty()) {
                    items.add("security");
                }
                adapter.notifyDataSetChanged();
            });
        }

        private void openRoom(ConditionRecord tag) {
            Bundle bundle = new Bundle();
            bundle.putString("uniId", tag.tagId.toString());
            // The room's tag id travels as a string under "uniId", which SingleRoomFragment parses
            // back into a UniId.
            openPageKeepBack(SingleRoomFragment.class, bundle);
        }

        @Override
        public void onServiceInfo(ServiceInfo serviceInfo) {
            // Opens the page class carried by the tapped service entry.
            openPage(serviceInfo.getClazz());
        }
    }
}
