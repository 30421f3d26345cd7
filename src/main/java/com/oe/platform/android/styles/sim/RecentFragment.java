/*
 * Shows a list of recent targets for the current network, with an optional Integer marker row at
 * the top that opens the device message page. createContentView builds either a grid backed by
 * RecentAdapter or a linear MultiTypeAdapter list over the shared items list, registers three
 * listeners and calls onReadyHook. onReadyHook queues reloadItems on a background task, which
 * posts updateItems to rebuild items. The store, network and target listeners then patch items in
 * place through postRunnable and repaint via notifyDataSetChanged or the countListener trigger.
 * The started, resumed, dataLoaded and loadScheduled flags decide when the delayed scrollToTop
 * calls that kick the preloader are queued, and onDestroyViewHook unregisters the listeners.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.oe.platform.android.task.PreloadScheduler;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.RecentStore;
import com.oe.platform.android.styles.sim.adapter.CommonTagAdapter;
import com.oe.platform.android.styles.sim.adapter.DeviceItemBinder;
import com.oe.platform.android.styles.sim.adapter.GroupItemBinder;
import com.oe.platform.android.styles.sim.adapter.SceneBinder;
import com.oe.platform.android.styles.sim.adapter.SocketAdapter;
import com.oe.platform.android.styles.sim.adapter.TargetAdapterHelper;
import com.oe.platform.android.styles.sim.adapter.TargetViewHolder;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.ClassicsHeader;
import com.oe.platform.android.widget.GridSpacingDecoration;
import com.oe.platform.android.styles.sim.SpacingDecoration;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceCatalog;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

public class RecentFragment extends TitleBarFragment {
   // Placeholder entry shown as the message row at the top of the list
   private static final Object PENDING_MARKER = 1;
   private static final String TAG = "cg";
   private TintImageView bleStateIcon;
   /**
    * Either RecentAdapter or a MultiTypeAdapter, chosen in createContentView; it stays null when
    * no network was found there, so every repaint checks it first.
    */
   private RecyclerView.Adapter adapter;
   /**
    * Returned by PreloadScheduler.attachScrollPreloader; scrollToTop reuses it by faking an idle
    * scroll state.
    */
   private RecyclerView.OnScrollListener scrollListener;
   private RecyclerView recyclerView;
   private PreloadScheduler preloadScheduler;
   /**
    * Built once in createContentView with getRefreshDelay as its callback; listeners call
    * trigger(0) to ask for a repaint and skip the call while it is still null.
    */
   private Util.DelayedTrigger<Integer> countListener;
   private boolean cornerStyle;
   /**
    * Backing list shared by both adapter kinds; the MultiTypeAdapter is built over this same
    * reference, so changes show after a notify. It holds at most one PENDING_MARKER at index 0,
    * followed by Target entries.
    */
   private List<Object> items;
   /**
    * Set from hasDevices(), so it is true when the network reports non-router devices; together
    * with devicesWaiting it decides whether the marker shows and which subtitle it gets.
    */
   private boolean gatewaysNotReady;
   private DeviceItemBinder deviceBinder;
   private GroupItemBinder groupBinder;
   private CommonTagAdapter tagBinder;
   private SceneBinder sceneBinder;
   private SocketAdapter otherBinder;
   /**
    * Mirrors network.hasUnread() as of the last refresh.
    */
   private boolean devicesWaiting;
   private TextView bleStateText;
   private RelativeLayout titleLayout;
   private AppConfig.TargetListener connectionListener;
   private NetworkDispatcher.NoOpListener networkListener;
   /**
    * Set by onEnterHook and cleared by onLeaveHook.
    */
   private boolean resumed;
   /**
    * Set by onResumeHook and never cleared in this class.
    */
   private boolean started;
   /**
    * True once updateItems has run; never reset.
    */
   private boolean dataLoaded;
   /**
    * Set by scrollToTop and cleared by onLeaveHook; onResumeHook and onEnterHook skip scheduling
    * while it is set, but updateItems ignores it.
    */
   private boolean loadScheduled;
   /**
    * Last combined connection state seen by onNetworkLoaded, seeded from AppConfig.connected or
    * AppConfig.syncing.
    */
   private boolean connected;
   private RecentStore.RecentListener deviceListener;

   public RecentFragment() {
      this.items = new ArrayList<>();
      this.preloadScheduler = new PreloadScheduler();
      this.gatewaysNotReady = false;
      this.deviceBinder = new DeviceItemBinder(false, true);
      this.groupBinder = new GroupItemBinder(false, true);
      this.tagBinder = new CommonTagAdapter(false, true);
      this.sceneBinder = new SceneBinder(false, true);
      this.otherBinder = new SocketAdapter(false, true);
      this.devicesWaiting = false;
      // Reacts to targets being added to or removed from AppConfig by recomputing both flags and
      // showing or hiding the marker row.
      this.connectionListener = new AppConfig.TargetListener() {
         @Override
         public void onTargetAdded(Target target) {
            this.notifyStateChanged();
         }

         @Override
         public void onTargetRemoved(Target target) {
            this.notifyStateChanged();
         }

         private void notifyStateChanged() {
            // Both flags are read in the callback and applied later inside postRunnable, so
            // applyState uses the values from event time.
            boolean waiting = RecentFragment.this.network.hasUnread();
            boolean notReady = RecentFragment.this.hasDevices();
            RecentFragment.this.postRunnable(() -> this.applyState(notReady, waiting));
         }

         private void applyState(boolean notReady, boolean waiting) {
            RecentFragment.this.gatewaysNotReady = notReady;
            RecentFragment.this.devicesWaiting = waiting;
            // The marker is wanted if either flag is set or AppConfig has any targets; for
            // example, notReady false, waiting false and hasTargets true still shows it.
            if (RecentFragment.this.gatewaysNotReady || waiting || AppConfig.hasTargets()) {
               // The contains guard keeps at most one marker; the list changes even when the
               // adapter is null, so a later bind sees the new state.
               if (RecentFragment.this.items.contains(RecentFragment.PENDING_MARKER)) {
                  return;
               }

               RecentFragment.this.items.add(0, RecentFragment.PENDING_MARKER);
               if (RecentFragment.this.adapter == null) {
                  return;
               }

               RecentFragment.this.adapter.notifyDataSetChanged();
            } else {
               // PENDING_MARKER is typed Object, so this calls remove(Object) and deletes the
               // marker by equality; passed as an int it would remove index 1 instead.
               RecentFragment.this.items.remove(RecentFragment.PENDING_MARKER);
               if (RecentFragment.this.adapter == null) {
                  return;
               }

               RecentFragment.this.adapter.notifyDataSetChanged();
            }

         }
      };
      this.resumed = false;
      this.started = false;
      this.dataLoaded = false;
      this.loadScheduled = false;
      this.connected = AppConfig.connected || AppConfig.syncing;
      // Applies RecentStore add and remove events to items through postRunnable.
      this.deviceListener = new RecentStore.RecentListener() {
         @Override
         public void onAdded(Target target) {
            RecentFragment.this.postRunnable(() -> this.addOrUpdate(target));
         }

         @Override
         public void onRemoved(Target target) {
            RecentFragment.this.postRunnable(() -> this.removeItem(target));
         }

         private void addOrUpdate(Target target) {
            // An existing equal target only gets its operation timestamp refreshed through
            // updateOpTs; a new one is appended, and the sort then places it.
            if (RecentFragment.this.items.contains(target)) {
               ((Target)RecentFragment.this.items.get(RecentFragment.this.items.indexOf(target))).updateOpTs();
            } else {
               RecentFragment.this.items.add(target);
            }

            try {
               // Sorting after every add keeps the marker first and the targets in
               // Target.compareTo order; any exception from the sort is dropped and the repaint
               // still happens.
               Collections.sort(RecentFragment.this.items, (left, right) -> {
                  return compareItems(left, right);
               });
            } catch (Exception ignored) {
               ;
            }

            if (RecentFragment.this.adapter != null) {
               RecentFragment.this.adapter.notifyDataSetChanged();
            }

         }

         // Integer markers sort before targets
         private int compareItems(Object left, Object right) {
            // For example, sorting [targetA, 1, targetB] gives [1, then targetA and targetB in
            // compareTo order]; two Integers compare numerically and any non-Target pair ties.
            if (left instanceof Integer && right instanceof Integer) {
               return ((Integer)left).compareTo((Integer)right);
            } else if (left instanceof Integer) {
               return -1;
            } else if (right instanceof Integer) {
               return 1;
            } else {
               return left instanceof Target && right instanceof Target ? ((Target)left).compareTo((Target)right) : 0;
            }
         }

         private void removeItem(Target target) {
            // Repaints only when the target was present, so removing an unknown target changes
            // nothing.
            if (RecentFragment.this.items.contains(target)) {
               RecentFragment.this.items.remove(target);
               if (RecentFragment.this.adapter != null) {
                  RecentFragment.this.adapter.notifyDataSetChanged();
               }
            }

         }
      };
      // Network event callbacks; each one compares the event's network id with this.network so
      // that events for other networks are ignored.
      this.networkListener = new NetworkDispatcher.NoOpListener() {
         @Override
         public void onGatewayReplaced(GlobalNetwork prevNetwork, GlobalNetwork networkNext) {
            super.onGatewayReplaced(prevNetwork, networkNext);
            // Reloads only on a real switch, meaning a null previous network or a different id; a
            // replacement with the same id, or with null, leaves the list untouched.
            if (networkNext != null && (prevNetwork == null || !networkNext.getNetworkId().equals(prevNetwork.getNetworkId()))) {
               RecentFragment.this.network = networkNext;
               RecentFragment.this.onReadyHook();
            }

         }

         @Override
         public void onGatewayChanged(GlobalNetwork network) {
            // this.network is refreshed from getGlobalNetwork before the comparison, so the reload
            // fires only when the changed network is the current one.
            RecentFragment.this.network = RecentFragment.this.getGlobalNetwork();
            if (network != null && network.getNetworkId().equals(RecentFragment.this.network.getNetworkId())) {
               RecentFragment.this.onReadyHook();
            }

         }

         @Override
         public void onCodeReceived(GlobalNetwork gateway, BatchRecord batch, int status) {
            // Batch records are wrapped as Targets; applyRecordChange later renames or removes the
            // entry using the status and the batch name.
            if (gateway != null && RecentFragment.this.network != null && RecentFragment.this.network.getNetworkId().equals(gateway.getNetworkId())) {
               Target target = new Target(batch);
               RecentFragment.this.postRunnable(() -> RecentFragment.this.applyRecordChange(target, status, batch.name));
            }

         }

         @Override
         public void onCeReceived(GlobalNetwork network, ConditionRecord scene, int status) {
            // Same flow as onCodeReceived, for condition records wrapped as Targets.
            if (network != null && RecentFragment.this.network.getNetworkId().equals(network.getNetworkId())) {
               Target target = new Target(scene);
               RecentFragment.this.postRunnable(() -> RecentFragment.this.applyRecordChange(target, status, scene.name));
            }

         }

         @Override
         public void onPhoneCodeChanged(GlobalNetwork gateway, DeviceInfo device, int status) {
            if (RecentFragment.this.network != null && gateway != null && RecentFragment.this.network.getNetworkId().equals(gateway.getNetworkId())) {
               Target target = new Target(device);
               // An existing device entry is updated in place with the new name and custom icon; a
               // device that is not in the list is not added.
               if (RecentFragment.this.items.contains(target)) {
                  int index = RecentFragment.this.items.indexOf(target);
                  Target exists = (Target)RecentFragment.this.items.get(index);
                  exists.rename(device.name);
                  ((DeviceInfo)exists.getSubject()).custIcon = device.custIcon;
               }

               // Flags are recomputed whether or not the device was listed, then applied after
               // postRunnable.
               boolean notReady = RecentFragment.this.hasDevices();
               boolean waiting = RecentFragment.this.network.hasUnread();
               RecentFragment.this.postRunnable(() -> this.applyNetworkFlagsAlt(notReady, waiting));
            }

            if (RecentFragment.this.network != null && gateway == null) {
               ;
            }

         }

         @Override
         public void onPhoneDisconnected(GlobalNetwork gateway, DeviceInfo device) {
            if (RecentFragment.this.network != null && gateway != null && RecentFragment.this.network.getNetworkId().equals(gateway.getNetworkId())) {
               Target target = new Target(device);
               // The removal happens here directly; if the device was not listed nothing else is
               // done, otherwise its recent record is deleted from RecentStore and the flags are
               // refreshed.
               if (!RecentFragment.this.items.remove(target)) {
                  return;
               }

               RecentStore.deleteRecent(target, null);
               boolean notReady = RecentFragment.this.hasDevices();
               boolean waiting = RecentFragment.this.network.hasUnread();
               RecentFragment.this.postRunnable(() -> this.applyNetworkFlags(notReady, waiting));
            }

         }

         @Override
         public void onOCodeReceived(GlobalNetwork gateway, GroupItem group, int status) {
            // Group updates only rename a group that is already listed; onOReceived routes here
            // with status 0, which this path does not read.
            if (gateway != null && RecentFragment.this.network.getNetworkId().equals(gateway.getNetworkId())) {
               Target target = new Target(group);
               RecentFragment.this.postRunnable(() -> this.renameGroupTarget(target, group));
            }

         }

         @Override
         public void onOReceived(GlobalNetwork gateway, GroupItem group) {
            this.onOCodeReceived(gateway, group, 0);
         }

         @Override
         public void onORemoved(GlobalNetwork gateway, GroupItem group) {
            // The id check and the removal both run inside the posted runnable rather than in the
            // callback.
            RecentFragment.this.postRunnable(() -> this.removeGroupEntry(gateway, group));
         }

         // Stores both flags; when both are false the repaint goes through countListener,
         // otherwise it notifies the adapter directly. The marker row is neither added nor removed
         // here.
         private void applyNetworkFlags(boolean notReady, boolean waiting) {
            RecentFragment.this.gatewaysNotReady = notReady;
            RecentFragment.this.devicesWaiting = waiting;
            if (!notReady && !waiting) {
               if (RecentFragment.this.countListener != null) {
                  RecentFragment.this.countListener.trigger(0);
               }
            } else if (RecentFragment.this.adapter != null) {
               RecentFragment.this.adapter.notifyDataSetChanged();
            }

         }

         // Same logic as applyNetworkFlags, used by onPhoneCodeChanged.
         private void applyNetworkFlagsAlt(boolean notReady, boolean waiting) {
            RecentFragment.this.gatewaysNotReady = notReady;
            RecentFragment.this.devicesWaiting = waiting;
            if (!notReady && !waiting) {
               if (RecentFragment.this.countListener != null) {
                  RecentFragment.this.countListener.trigger(0);
               }
            } else if (RecentFragment.this.adapter != null) {
               RecentFragment.this.adapter.notifyDataSetChanged();
            }

         }

         // Drops the group from items and from RecentStore, then asks for a repaint through
         // countListener.
         private void removeGroupEntry(GlobalNetwork gateway, GroupItem group) {
            if (gateway != null && RecentFragment.this.network.getNetworkId().equals(gateway.getNetworkId())) {
               Target target = new Target(group);
               if (!RecentFragment.this.items.remove(target)) {
                  return;
               }

               RecentStore.deleteRecent(target, null);
               if (RecentFragment.this.countListener != null) {
                  RecentFragment.this.countListener.trigger(0);
               }
            }

         }

         // Renames the listed group in place and asks for a repaint; groups that are not listed
         // are ignored.
         private void renameGroupTarget(Target target, GroupItem group) {
            if (!RecentFragment.this.items.contains(target)) {
               return;
            }

            int index = RecentFragment.this.items.indexOf(target);
            ((Target)RecentFragment.this.items.get(index)).rename(group.name);
            if (RecentFragment.this.countListener != null) {
               RecentFragment.this.countListener.trigger(0);
            }

         }
      };
   }

   private static void onNameChanged(String newName) {
   }

   /**
    * Picks the binder for a Target row by checking scene, then group, then tag; any other target
    * goes to SocketAdapter when its raw type is switch-compatible and to DeviceItemBinder
    * otherwise. A target that matches several checks takes the first one, and the position is not
    * used.
    */
   private static Class getViewBinderClass(int position, Target target) {
      if (target.isScene()) {
         return SceneBinder.class;
      } else if (target.isGroup()) {
         return GroupItemBinder.class;
      } else if (target.isTag()) {
         return CommonTagAdapter.class;
      } else {
         return DeviceCatalog.SwitchTypes.isSwitchCompat(target.rawType()) ? SocketAdapter.class : DeviceItemBinder.class;
      }
   }

   /**
    * Every Integer row, which here is only the marker, uses MessageItemBinder.
    */
   private static Class getCountBinderClass(int position, Integer count) {
      return MessageItemBinder.class;
   }

   /**
    * The pull-down gesture here does not reload; it closes the refresh spinner at once and calls
    * page.selectCommon().
    */
   private static void finishRefresh(SmartRefreshLayout refreshLayout, HomeModule page, com.scwang.smartrefresh.layout.api.RefreshLayout listener) {
      refreshLayout.finishRefresh();
      page.selectCommon();
   }

   /**
    * Returns true when the network lists at least one non-router device; a null list and an empty
    * list both give false. this.network must be non-null.
    */
   private boolean hasDevices() {
      List<DeviceInfo> devices = this.network.getNonRouterDevices();
      return devices != null && !devices.isEmpty();
   }

   /**
    * Marks the load as scheduled and sends an idle scroll state (0) to the preload listener, so
    * the visible rows are preloaded without a real scroll.
    */
   private void scrollToTop() {
      this.loadScheduled = true;
      // A view built before any network was loaded has no list to preload.
      if (this.scrollListener != null) this.scrollListener.onScrollStateChanged(this.recyclerView, 0);
   }

   /**
    * Runs from reloadItems via postRunnable and replaces the whole list: clear it, add the
    * optional marker at index 0, then the given entries in store order.
    */
   private void updateItems(boolean notReady, boolean waiting, List items) {
      this.gatewaysNotReady = notReady;
      this.devicesWaiting = waiting;
      this.items.clear();
      if (this.gatewaysNotReady || this.devicesWaiting || AppConfig.hasTargets()) {
         this.items.add(PENDING_MARKER);
      }

      this.items.addAll(items);
      this.dataLoaded = true;
      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

      // When the page is both started and resumed, two delayed scrollToTop calls at 500 ms and 10
      // s nudge the preloader; otherwise onResumeHook or onEnterHook queues them once both flags
      // are set.
      if (this.started && this.resumed) {
         this.postRunnableDelayed(() -> this.scrollToTop(), 500L);
         this.postRunnableDelayed(() -> this.scrollToTop(), 10000L);
      }

   }

   /**
    * Callback of countListener; it ignores its arguments, posts a full repaint and returns 500 to
    * the trigger.
    */
   private long getRefreshDelay(long delay, Integer poolSize) {
      this.postRunnable(() -> this.notifyItemsChanged());
      return 500L;
   }

   /**
    * Runs as a background task queued by onReadyHook; it reads the recent targets and both flags
    * away from the posted UI work, then posts the result to updateItems. this.network must be set.
    */
   private void reloadItems() {
      GlobalNetwork gateway = this.network;
      List entries = RecentStore.getRecentTargets(gateway);
      boolean waiting = gateway.hasUnread();
      boolean notReady = this.hasDevices();
      GroupItem routerEntry = gateway.getNodeByShortId(0);
      // When there are no recent entries, the node at short id 0 becomes the only entry and its
      // weight is loaded asynchronously; if that node is missing, the list stays empty.
      if (entries.isEmpty() && routerEntry != null) {
         Target routerTarget = new Target(routerEntry);
         RecentStore.loadWeightAsync(routerTarget, null);
         entries.add(routerTarget);
      }

      this.postRunnable(() -> this.updateItems(notReady, waiting, entries));
   }

   /**
    * Status 1 removes the listed target and any other status renames it to name; targets that are
    * not in the list are ignored.
    */
   private void applyRecordChange(Target target, int status, String name) {
      if (!this.items.contains(target)) {
         return;
      }

      if (1 == status) {
         this.items.remove(target);
      } else {
         int index = this.items.indexOf(target);
         ((Target)this.items.get(index)).rename(name);
      }

      if (this.countListener != null) {
         this.countListener.trigger(0);
      }
   }

   private void notifyAdapterChanged() {
      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }
   }

   private void openDeviceMessages() {
      this.openPage(SimDeviceMessageFragment.class);
   }

   private void notifyItemsChanged() {
      if (this.adapter != null) {
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Stores the chosen icon on the device or group and redraws it into the holder through the
    * image cache; other kinds of target are left unchanged.
    */
   private void saveTargetOrder(Target target, TargetViewHolder holder, int whichIcon) {
      if (target.isDevice()) {
         DeviceInfo device = (DeviceInfo)target.getSubject();
         device.custIcon = whichIcon;
         AppConfig.imageCache.setDeviceIcon(device, holder.icon);
      } else if (target.isGroup()) {
         GroupItem group = (GroupItem)target.getSubject();
         group.custIcon = whichIcon;
         AppConfig.imageCache.setGroupIcon(group, holder.icon);
      }

   }

   /**
    * Opens the target menu. The star state comes from the icon's selected flag and icon picks go
    * to saveTargetOrder. The edit page is AboutDeviceFragment for devices, SimEditGroupFragment
    * for groups and none otherwise. Returns true so the long press is consumed.
    */
   private boolean onTargetLongClick(Target target, final TargetViewHolder holder, View view) {
      boolean showStar = holder.icon.isSelected();
      NetworkUiHelper.showTargetMore(this, target, showStar, (iconId) -> this.saveTargetOrder(target, holder, iconId), (name) -> onNameChanged(name), null, target.isDevice() ? AboutDeviceFragment.class : (target.isGroup() ? SimEditGroupFragment.class : null));
      return true;
   }

   private void bindTarget(final TargetViewHolder holder, final Target target) {
      // The stick-top icon is shown (VISIBLE, 0) only for targets with a positive weight and
      // hidden (GONE, 8) otherwise.
      holder.stickTopIcon.setVisibility(target.getWeight() > 0 ? 0 : 8);
      holder.itemView.setOnLongClickListener((clickView) -> this.onTargetLongClick(target, holder, clickView));
   }

   @Override
   protected ViewGroup createTitleBar() {
      // titleLayout is assigned in createContentView, so this returns null if it is called before
      // that.
      this.titleLayout.setTag(true);
      return this.titleLayout;
   }

   @Override
   protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle saved) {
      LinearLayout root = (LinearLayout)inflater.inflate(R.layout.frag_sim_recent, parent, false);
      this.titleLayout = (RelativeLayout)root.findViewById(R.id.rl_title);
      this.bleStateText = (TextView)this.titleLayout.findViewById(R.id.tv_ble_state);
      TextView title = (TextView)this.titleLayout.findViewById(R.id.tv_title);
      this.bleStateIcon = (TintImageView)this.titleLayout.findViewById(R.id.iv_ble_state);
      // The network observer is registered before the null-network exit, so a later gateway
      // replacement can still reach onReadyHook.
      CoreData.getInstance().networkEventObservers.add(this.networkListener);
      title.setText(R.string.recent);
      // Without a global network the view is returned bare: no adapter, scroll listener,
      // countListener, store listener or target listener is set up.
      if (this.network == null) {
         this.network = this.getGlobalNetwork();
         if (this.network == null) {
            return root;
         }
      }

      // getArguments must be non-null here; missing keys default to false.
      Bundle args = this.getArguments();
      this.cornerStyle = args.getBoolean("corner", false);
      boolean isForHome = args.getBoolean("home", false);
      this.recyclerView = (RecyclerView)root.findViewById(R.id.rv_recent);
      LinearLayoutManager manager;
      // The grid with RecentAdapter is used only when the page is not embedded on home and the
      // home style setting is 1, with the span count taken from AppSettings; otherwise a linear
      // list with the MultiTypeAdapter is used.
      if (!isForHome && AppSettings.getHomeStyle() == 1) {
         this.adapter = new RecentAdapter();
         int spanCount = AppSettings.getDefaultStyle();
         manager = new GridLayoutManager(this.getContext(), spanCount);
         this.recyclerView.addItemDecoration(new GridSpacingDecoration(2, spanCount));
      } else {
         // The adapter wraps items directly, and stable ids let RecyclerView keep each row's
         // identity across the frequent notifyDataSetChanged calls.
         MultiTypeAdapter mtAdapter = new MultiTypeAdapter(this.items);
         mtAdapter.setHasStableIds(true);
         // Five binders are registered for Target and getViewBinderClass picks one per row;
         // Integer rows map to a new MessageItemBinder.
         mtAdapter.register(Target.class).to(this.deviceBinder, this.groupBinder, this.tagBinder, this.sceneBinder, this.otherBinder).withClassLinker((gridPosition, target) -> {
            return getViewBinderClass(gridPosition, (Target) target);
         });
         mtAdapter.register(Integer.class).to(new MessageItemBinder()).withClassLinker((gridPosition, poolSize) -> {
            return getCountBinderClass(gridPosition, poolSize);
         });
         this.adapter = mtAdapter;
         manager = new com.oe.platform.android.widget.replace.LinearLayoutManager(this.getContext());
      }

      this.recyclerView.setAdapter(this.adapter);
      this.recyclerView.setLayoutManager(manager);
      // The preloader reads the same items list that the adapter shows.
      this.scrollListener = PreloadScheduler.attachScrollPreloader(this.recyclerView, this.items, this.preloadScheduler);
      this.recyclerView.addOnScrollListener(this.scrollListener);
      // Corner style uses the local SpacingDecoration; otherwise a horizontal divider is added.
      this.recyclerView.addItemDecoration(this.cornerStyle ? new SpacingDecoration() : AppHelper.createHorizontalDivider(this.getContext()));
      // Created once per fragment instance, so a rebuilt view reuses the same trigger.
      if (this.countListener == null) {
         this.countListener = new Util.DelayedTrigger<>((value, delay) -> {
            return this.getRefreshDelay(value, delay);
         });
      }

      // Color 0 is fully transparent, so the host page's background shows through.
      if (isForHome) {
         this.recyclerView.setBackgroundColor(0);
      }

      root.setBackgroundColor(0);
      // The store listener is added before onReadyHook queues the first load, and the target
      // listener after it; onDestroyViewHook undoes all three registrations.
      RecentStore.addListener(this.deviceListener);
      this.onReadyHook();
      AppConfig.targetListeners.add(this.connectionListener);
      SmartRefreshLayout refreshLayout = (SmartRefreshLayout)root.findViewById(R.id.srl);
      // Refresh and load-more start disabled. Refresh is enabled only when the parent is a
      // HomeModule whose refreshNetwork() is not enabled, and the pull is then handled by
      // finishRefresh.
      refreshLayout.setEnableRefresh(false);
      refreshLayout.setEnableLoadMore(false);
      Fragment parentFragment = this.getParentFragment();
      if (parentFragment instanceof HomeModule) {
         HomeModule page = (HomeModule)parentFragment;
         if (!page.refreshNetwork().isEnabled()) {
            refreshLayout.setEnableRefresh(true);
            ClassicsHeader header = new ClassicsHeader(this.getContext());
            header.pullDownText = AppHelper.getString2(R.string.pull_to_nav_to_commly);
            header.releaseToRefreshText = AppHelper.getString2(R.string.release_to_nav_to_commly);
            header.setTextSizeTitle(14.0F);
            // ClassicsHeader has no update-time line, so only the title size is set.
            refreshLayout.setRefreshHeader(header);
            refreshLayout.setOnRefreshListener((listener) -> {
               RecentFragment.finishRefresh(refreshLayout, page, listener);
            });
         }
      }

      return root;
   }

   @Override
   protected void onNetworkLoaded(GlobalNetwork global, boolean isGatewayDeviceConnected, boolean isNetworkLiving, boolean isAddressChanged) {
      super.onNetworkLoaded(global, isGatewayDeviceConnected, isNetworkLiving, isAddressChanged);
      // The state views exist only after createContentView. The text is hidden (8) while the
      // gateway device is connected and shown (0) otherwise, and the icon set follows the
      // custom-bar setting.
      if (this.bleStateText != null && this.bleStateIcon != null) {
         this.bleStateText.setVisibility(isGatewayDeviceConnected ? 8 : 0);
         this.bleStateIcon.setTint(false);
         if (this.isUseCustomBar()) {
            this.bleStateIcon.setImageResource(isGatewayDeviceConnected ? R.drawable.ble_connected_white : R.drawable.ble_disconnected_white);
         } else {
            this.bleStateIcon.setImageResource(isGatewayDeviceConnected ? R.drawable.ble_connected : R.drawable.ble_disconnected);
         }
      }

      // For example, going from connected false to a connected gateway device gives newConnected
      // true, so scrollToTop runs and the rows are repainted; going from true to false only
      // repaints.
      boolean newConnected = isGatewayDeviceConnected || isNetworkLiving;
      if (newConnected && !this.connected) {
         this.scrollToTop();
      }

      if (newConnected != this.connected) {
         this.postRunnable(() -> this.notifyAdapterChanged());
      }

      this.connected = newConnected;
   }

   @Override
   public void onResumeHook() {
      super.onResumeHook();
      // Either hook may arrive first; the one that finds the other flag and dataLoaded set, with
      // nothing scheduled yet, queues the two delayed scrolls.
      this.started = true;
      if (this.resumed && this.dataLoaded && !this.loadScheduled) {
         this.postRunnableDelayed(() -> this.scrollToTop(), 500L);
         this.postRunnableDelayed(() -> this.scrollToTop(), 10000L);
      }

   }

   @Override
   public void onDestroyViewHook() {
      super.onDestroyViewHook();
      // Undoes the registrations from createContentView and stops the preloader; removal is
      // attempted even when the early null-network exit skipped registering.
      this.preloadScheduler.stop();
      AppConfig.targetListeners.remove(this.connectionListener);
      CoreData.getInstance().networkEventObservers.remove(this.networkListener);
      RecentStore.removeListener(this.deviceListener);
   }

   @Override
   public void onEnterHook() {
      super.onEnterHook();
      this.resumed = true;
      if (this.dataLoaded && this.started && !this.loadScheduled) {
         this.postRunnableDelayed(() -> this.scrollToTop(), 500L);
         this.postRunnableDelayed(() -> this.scrollToTop(), 10000L);
      }

   }

   @Override
   public void onLeaveHook() {
      super.onLeaveHook();
      // Clearing loadScheduled lets the next onEnterHook schedule the delayed scrolls again.
      this.loadScheduled = false;
      this.resumed = false;
      this.preloadScheduler.stop();
   }

   @Override
   public void onReadyHook() {
      // Also called by the gateway callbacks on a network switch, so each call queues a full
      // reload.
      this.postBackgroundTask(() -> this.reloadItems());
   }

   /**
    * Binds the marker row in the linear list; its fixed id Long.MAX_VALUE keeps the single
    * marker's identity stable.
    */
   private class MessageItemBinder extends ItemViewBinder<Integer, SubtitleViewHolder> {
      @Override
      protected long getItemId(Integer message) {
         return Long.MAX_VALUE;
      }

      @Override
      protected SubtitleViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
         return new SubtitleViewHolder(inflater.inflate(R.layout.item_msg_l, parent, false));
      }

      @Override
      protected void onBindViewHolder(SubtitleViewHolder holder, Integer message) {
         holder.itemView.setBackgroundResource(R.drawable.round_rect_white_alpha);
         holder.title.setText(R.string.message_assistant);
         // Subtitle priority is gatewaysNotReady first, then devicesWaiting, and otherwise the
         // reset-devices text.
         holder.subtitle.setText(RecentFragment.this.gatewaysNotReady ? R.string.gateways_not_ready_npw : (RecentFragment.this.devicesWaiting ? R.string.devices_waiting_to_be_processed : R.string.has_reseted_devices));
         holder.itemView.setOnClickListener((clickView) -> this.onMessageClick(clickView));
         // Long presses are consumed so the marker offers no menu, while a tap opens the device
         // message page.
         holder.itemView.setOnLongClickListener((clickView) -> consumeLongClick(clickView));
      }

      private void onMessageClick(View view) {
         RecentFragment.this.openDeviceMessages();
      }

      private boolean consumeLongClick(View view) {
         return true;
      }
   }

   /**
    * Grid adapter that reads items directly, using view type 0 for the Integer marker and 1 for
    * Targets.
    */
   private class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      RecentAdapter() {
         this.setHasStableIds(true);
      }

      public int getItemCount() {
         return RecentFragment.this.items.size();
      }

      public long getItemId(int position) {
         // The marker gets Long.MAX_VALUE as its id, and each target gets longHashCode(position).
         return (long)(RecentFragment.this.items.get(position) instanceof Integer ? Long.MAX_VALUE : ((Target)RecentFragment.this.items.get(position)).longHashCode(position));
      }

      public int getItemViewType(int position) {
         return RecentFragment.this.items.get(position) instanceof Integer ? 0 : 1;
      }

      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Type 0 inflates the grid message layout into a TitleViewHolder; type 1 inflates the
         // grid target layout into a TargetViewHolder.
         return (RecyclerView.ViewHolder)(viewType == 0 ? new TitleViewHolder(RecentFragment.this.getLayoutInflater().inflate(R.layout.item_msg_g, parent, false)) : new TargetViewHolder(RecentFragment.this.getLayoutInflater().inflate(R.layout.item_common_target_g, parent, false)));
      }

      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         if (this.getItemViewType(position) == 0) {
            ((TitleViewHolder)holder).title.setText(R.string.pending_events);
            holder.itemView.setOnClickListener((view) -> this.onPendingClick(view));
            holder.itemView.setOnLongClickListener((view) -> consumeLongClick(view));
         } else {
            Target target = (Target)RecentFragment.this.items.get(position);
            // The shared helper binds the target view, then bindTarget adds the stick-top icon and
            // the long-press menu.
            TargetAdapterHelper.bindTarget(RecentFragment.this, RecentFragment.this.network, target, (TargetViewHolder)holder);
            RecentFragment.this.bindTarget((TargetViewHolder)holder, target);
         }

      }

      private void onPendingClick(View view) {
         RecentFragment.this.openDeviceMessages();
      }

      private boolean consumeLongClick(View view) {
         return true;
      }
   }

   /**
    * Holder for the list marker row; the icon, title and subtitle views are looked up in
    * item_msg_l.
    */
   static class SubtitleViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView subtitle;
      TextView title;

      public SubtitleViewHolder(View itemView) {
         super(itemView);
         this.icon = (ImageView)itemView.findViewById(R.id.iv_icon);
         this.title = (TextView)itemView.findViewById(R.id.tv_title);
         this.subtitle = (TextView)itemView.findViewById(R.id.tv_sub_title);
      }
   }

   /**
    * Holder for the grid marker row; RecentAdapter sets only its title.
    */
   class TitleViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView title;

      public TitleViewHolder(View itemView) {
         super(itemView);
         this.icon = (ImageView)itemView.findViewById(R.id.iv_icon);
         this.title = (TextView)itemView.findViewById(R.id.tv_title);
      }
   }
}
