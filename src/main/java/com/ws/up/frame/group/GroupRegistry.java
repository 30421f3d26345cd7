/*
 * Keeps one GroupManager per group id in a process-wide singleton and tells registered listeners
 * when a manager is added or removed. The network listener drives it. Group reports create
 * managers and group removals drop them. Member changes invalidate the matching manager's item
 * cache, and device detail events with link state 3 or 6 invalidate every manager.
 */
package com.ws.up.frame.group;

import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.CallbackList.Action;
import com.ws.up.base.comm.LanComm.LanInfo;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkDispatcher;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;

import java.util.HashMap;
import java.util.Map;

public final class GroupRegistry
  {
    public static final String TAG = "f";
    private static GroupRegistry instance = null;
    /**
     * Both hooks are empty, so subclasses override only the events they need.
     */
    public static class GroupListener
    {
      protected void onAdded(GroupManager group){};
      protected void onRemoved(GroupManager group){};
    }

    private Map<UniId, GroupManager> groups = new HashMap<UniId, GroupManager>();
    public final CallbackList<GroupListener> listeners = new CallbackList<GroupListener>();
    private void notifyAdded(final GroupManager group)
    {
      listeners.dispatch(new Action<GroupListener>()
      {
        @Override
        public void invoke(GroupListener callback)
        {
          callback.onAdded(group);
        }
      });
    }

    private void notifyRemoved(final GroupManager group)
    {
      listeners.dispatch(new Action<GroupListener>()
      {
        @Override
        public void invoke(GroupListener callback)
        {
          callback.onRemoved(group);
        }
      });
    }

    public static synchronized GroupRegistry getInstance()
    {
      if(instance == null)
        instance = new GroupRegistry();
      return instance;
    }

    public GroupManager get(UniId id)
    {
      return groups.get(id);
    }

    public synchronized void clear()
    {
      groups.clear();
    }

    public void onStateChanged(int st)
    {
      // Only states 3 and 6 trigger a reload. Invalidating makes each manager rebuild its member
      // list on its next use, not right away.
      if(st == 3 || st == 6)
        synchronized (groups)
        {
          for(GroupManager group : groups.values())
          {
            group.invalidate();
          }
        }
    }

    public synchronized void add(final GroupManager group)
    {
      if(group == null)
        return;

      // Keys come from the group's UniId, so adding a manager whose id is already present replaces
      // the old one without a removed notification.
      this.groups.put(group.getUniId(), group);

      notifyAdded(group);
    }

    public synchronized void remove(final GroupManager group)
    {
      if(group == null)
        return;
      // Listeners receive whatever the map held for that id, which may be a different instance
      // than the argument.
      notifyRemoved(this.groups.remove(group.getUniId()));
    }

    public final NetworkDispatcher.NoOpListener networkListener = new NetworkDispatcher.NoOpListener()
    {
      // registers a manager for every group the network reports
      @Override
      public synchronized void onGatewayChanged(GlobalNetwork network)
      {
        if(network == null)
          return;
        System.currentTimeMillis();
        // Each report builds a new manager, so earlier managers for the same ids are replaced and
        // their cached items are not reused.
        for (NetworkModels.GroupItem groupItem : network.getGroups())
          onOReceived(network, groupItem);
      }

      @Override
      public void onORemoved(GlobalNetwork network, NetworkModels.GroupItem groupItem)
      {
        // An unknown id makes get return null, which remove ignores.
        remove(get(groupItem.groupId));
      }

      @Override
      public void onPReceived(GlobalNetwork network, GroupItemConf groupItem)
      {
        // The member configuration carries only a short id. The network maps it to the group id
        // whose manager must reload its members.
        GroupManager group = get(network.getGroupId(groupItem.shortId));
        if(group != null)
          group.invalidate();
      }

      @Override
      public void onYDetailReceived(GlobalNetwork network, DeviceRecordBase device, LanInfo lanInfo)
      {
        onStateChanged(lanInfo.state);
      }

      @Override
      public void onOReceived(GlobalNetwork network, NetworkModels.GroupItem group)
      {
        // The network id is passed as the manager's second argument, and GroupManager uses it to
        // find its network.
        add(new GroupManager(group, network.getNetworkId()));
      }

      @Override
      public void onPRemoved(GlobalNetwork network, GroupItemConf groupItem)
      {
        GroupManager group = get(network.getGroupId(groupItem.shortId));
        if(group != null)
          group.invalidate();
      }

      @Override
      public void onYDetailRemoved(GlobalNetwork network, DeviceRecordBase device, LanInfo lanInfo)
      {
        onStateChanged(lanInfo.state);
      }
    };
  }
