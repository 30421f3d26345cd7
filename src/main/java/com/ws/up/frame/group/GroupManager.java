/*
 * Fans the actions for one group out to its members and combines their results. Members come from
 * an expiring cache: on first use, after 30 s, or after invalidate, fetchItems refills the old
 * list through loadItems, which builds one item per route the network manager reports for the
 * group. When a send path has sent to at least one item, it also posts the first action to the
 * group's network. GroupRegistry creates these managers and calls invalidate when membership or
 * link state changes.
 */
package com.ws.up.frame.group;

import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.BaseDevice.SendOptions;
import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkRouter.RouteInfo;
import com.dalvetec.utils.Refs.Counter;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util.ExpiringCache;
import com.dalvetec.utils.Util.Gap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GroupManager implements ActionSender
{
  public static final String TAG = "b";

  UniId groupId = new UniId(0L, 0L);
  private NetworkModels.GroupItem conf = null;
  /**
   * The loader receives the previous list, so the same list object is refilled rather than
   * replaced.
   */
  private ExpiringCache<ArrayList<GroupItem>> itemsCache = new ExpiringCache<>(null, 30000L, this::fetchItems);
  /**
   * shortTimer limits callback sends through send(action, callback). Calls inside its window
   * get 7 instead of being sent.
   */
  Gap longTimer = new Gap(120L), shortTimer = new Gap(40L);

  public GroupManager(NetworkModels.GroupItem conf, UniId gId)
  {
    this.conf = conf;
    groupId = gId;
  }

  private ArrayList fetchItems(ArrayList oldItems)
  {
    ArrayList<GroupItem> res = (oldItems != null) ? oldItems : new ArrayList<>();
    loadItems(res);
    return res;
  }

  public interface ItemVisitor
  {
    void visit(AbstractActionSender dev);
  }

  /**
   * Runs 200 ms after a callback send. It posts only the first action to the network, and does
   * nothing if the network can no longer be found.
   */
  private void retryAction(ActContext.BaseContext[] actions)
  {
    GlobalNetwork net = getNetwork();
    if(net != null)
      net.postAction(this, actions[0]);
  }

  @Override
  public int sendAndWait(ActContext.BaseContext action)
  {
    return sendAllAndWait(new ActContext.BaseContext[] {action});
  }

  @Override
  public int sendAllAndWait(ActContext.BaseContext[] actions)
  {
    // 4 is returned unchanged when actions is null or empty.
    int res = 4;
    if(actions != null && actions.length > 0)
    {
      Lock lk = new ReentrantLock();
      Condition cond = lk.newCondition();
      List<GroupItem> items = itemsCache.get();
      // total counts the items that have not answered and failed counts the items without a
      // success; both start at the item count. For example, 3 items answering 0, 0 and 5 leave
      // total at 0 and failed at 1, so the result is 8.
      Counter total = new Counter(items.size()), failed = new Counter(items.size());
      ResultCallback callback = new ResultCallback()
      {
        @Override
        public void onResult(int errCode)
        {
          lk.lock();
          if(errCode == 0)
            failed.value--;
          if(--total.value == 0)
            cond.signal();
          lk.unlock();
        }
      };
      // The lock is held while items are sent, so callbacks from other threads wait until the
      // wait below releases it. Callbacks on this thread re-enter the reentrant lock.
      lk.lock();
      for(GroupItem item : items)
      {
        item.sendAll(actions, callback);
      }
      // Bounded as in AbstractActionSender.sendAllAndWait: an item without a device never answers.
      try
      {
        if(total.value > 0)
          cond.await(6000L, TimeUnit.MILLISECONDS);
      }
      catch(InterruptedException e)
      {
      }
      // 0 only when every item has already answered with success
      res = ((total.value == 0) && (failed.value == 0)) ? 0 : 8;
      // Once every item has answered, the first action is also posted to the
      // network. That includes the case of a group with no items.
      if(total.value == 0)
      {
        GlobalNetwork net = getNetwork();
        if(net != null)
          net.postAction(this, actions[0]);
      }
      lk.unlock();
    }
    return res;
  }

  public String getName()
  {
    return conf.name;
  }

  @Override
  public void send(ActContext.BaseContext action, ResultCallback callback)
  {
    if(shortTimer.tryPass())
      sendWithMode(action, callback, SendOptions.LOCAL);
    else if(callback != null)
      callback.onResult(7);
  }

  @Override
  public void sendWithMode(ActContext.BaseContext action, ResultCallback callback, SendOptions opts)
  {
    sendAllWithMode(new ActContext.BaseContext[] {action}, callback, opts);
  }

  @Override
  public void sendAll(ActContext.BaseContext[] actions, ResultCallback callback)
  {
    sendAllWithMode(actions, callback, SendOptions.GROUP);
  }

  @Override
  public void sendAllWithMode(ActContext.BaseContext[] actions, ResultCallback callback, SendOptions opts)
  {
    boolean ok = false;
    if(actions != null && actions.length > 0)
    {
      List<GroupItem> items = itemsCache.get();
      // Same counting as in sendAllAndWait, but the aggregate (0 or 8) goes to the caller's
      // callback from whichever item answers last, instead of a thread waiting for it.
      Counter total = new Counter(items.size()), failed = new Counter(items.size());
      ResultCallback subcallback = new ResultCallback()
      {
        @Override
        public void onResult(int errCode)
        {
          if(errCode == 0)
            failed.value--;
          if(--total.value == 0 && callback != null)
            callback.onResult((failed.value == 0) ? 0 : 8);
        }
      };
      for(GroupItem item : items)
      {
        item.sendAllWithMode(actions, subcallback, opts);
        ok = true;
      }
      // ok is true only when the list held at least one item, so an empty group schedules no
      // retry.
      if(ok)
        TaskScheduler.getInstance().schedule(() -> retryAction(actions), 200L);
    }
    if(callback != null)
      callback.onResult(2);
  }

  public void forEachDevice(ItemVisitor visitor)
  {
    if(visitor == null)
      return;
    List<GroupItem> items = itemsCache.get();
    for(GroupItem item : items)
    {
      AbstractActionSender dev = item.getDevice();
      if(dev == null)
        continue;
      visitor.visit(dev);
    }
  }

  public void loadItems(List<GroupItem> res)
  {
    // Old items are released before the list is cleared, so they drop their configuration, group
    // and device references.
    for(GroupItem item : res)
      item.release();
    res.clear();
    final GlobalNetwork network = getNetwork();
    if(network == null)
    {
      new Throwable().printStackTrace();
      return;
    }
    // The members are the routes the network manager lists for this network and this group's id.
    // An empty or missing list leaves the group with no items.
    final List<RouteInfo> routes = CoreData.getInstance().networkManager.getNetworkMembers(network.getNetworkId(), conf.groupId);
    if(routes == null || routes.size() == 0)
      return;
    for(RouteInfo route : routes)
    {
      GroupItemConf conf = new GroupItemConf(network.getNetworkId());
      // Each item gets a fresh configuration in this network, with devId from the route's host id,
      // shortId set to the group's type, and groupIdx -1.
      conf.devId = route.destAddr.resolveHostId(UniId.LOOPBACK_RAND_ID);
      conf.shortId = getType();
      conf.groupIdx = -1;
      // the route that leads to the group itself gets a direct group device
      LazyItem item;
      // A route whose host id equals the group's own id is the group itself. It becomes a
      // DirectItem around a GroupDevice already bound to that route, so sends to it use the route
      // without a query.
      if(route.destAddr.resolveHostId((UniId) null).equals(getUniId()))
      {
        GroupDevice device = new GroupDevice(this.conf, network);
        device.onSent(route);
        item = new DirectItem(conf, this, device);
      }
      else
        item = new LazyItem(conf, this, null);
      res.add(item);
    }
  }

  public boolean handleProtocol(ProtocolMessages msg, int flags)
  {
    if(msg == null)
      return false;
    List<GroupItem> items = itemsCache.get();
    boolean ok = false;
    // Items are tried in order until one BaseDevice accepts the message with LOCAL options. After
    // that, ok short-circuits the send for the remaining items, so at most one member sends the
    // message.
    for(int i = 0; i < items.size(); i++)
    {
      GroupItem item = items.get(i);
      if(!(item.getItem() instanceof BaseDevice))
        continue;
      if(!ok && !((BaseDevice)item.getItem()).sendProtocolWithOptions(msg, flags, null, SendOptions.LOCAL))
        continue;
      ok = true;
    }
    return ok;
  }

  public int getType()
  {
    return conf.shortId;
  }

  @Override
  public void sendRaw(ActContext.BaseContext action, ResultCallback callback)
  {
    sendWithMode(action, callback, SendOptions.GROUP);
  }

  public UniId getUniId()
  {
    return conf.groupId;
  }

  /**
   * groupId holds whatever id the constructor received. GroupRegistry passes the network id there,
   * so this resolves the network the group belongs to.
   */
  public GlobalNetwork getNetwork()
  {
    return CoreData.getInstance().networkManager.getNetwork(groupId);
  }

  public void invalidate()
  {
    itemsCache.invalidate();
  }

  public String getDescription()
  {
    return conf.describe();
  }

  @Override
  public String toString()
  {
    return '{' + getDescription() + '}';
  }

}
