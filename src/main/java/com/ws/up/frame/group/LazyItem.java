/*
 * Represents one group member whose device is found only when first needed. Every send and wait
 * call goes through getItem, which runs the device lookup and then forwards to the cached sender.
 * When no sender is found, the send calls do nothing and the wait calls return 6. In that case no
 * callback reaches an aggregating GroupManager for this member.
 */
package com.ws.up.frame.group;

import com.dalvetec.utils.Util.Gap;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.BaseDevice.SendOptions;
import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;

import java.io.Serializable;
import java.util.LinkedList;

class LazyItem extends GroupItem
{
  static final String TAG = GroupItem.class.getSimpleName();
  public static class ItemTag implements Serializable
  {
  }

  ItemTag tag = null;
  LinkedList<ActContext.BaseContext> pendingActions = new LinkedList<>();
  BaseDevice device = null;
  private AbstractActionSender cachedDevice = null;
  private Object lock = new Object();
  /**
   * Callback sends through send(action, callback) pass at most once per 120 ms window.
   * Others get 7.
   */
  Gap cooldown = new Gap(120L);

  public LazyItem(GroupItemConf conf, GroupManager group, ItemTag tag)
  {
    super(conf, group);
    setup(conf, group, tag);
  }

  @Override
  public int sendAndWait(ActContext.BaseContext action)
  {
    // getItem is called twice here, but after a successful lookup it only returns the cached
    // sender.
    return (getItem() != null) ? getItem().sendAndWait(action) : 6;
  }

  @Override
  public int sendAllAndWait(ActContext.BaseContext[] actions)
  {
    return (getItem() != null) ? getItem().sendAllAndWait(actions) : 6;
  }

  @Override
  public ActionSender getItem()
  {
    return getDevice();
  }

  @Override
  public void send(ActContext.BaseContext action, ResultCallback callback)
  {
    if(cooldown.tryPass())
      sendWithMode(action, callback, SendOptions.LOCAL);
    else if(callback != null)
      callback.onResult(7);
  }

  @Override
  public void sendWithMode(ActContext.BaseContext action, ResultCallback callback, SendOptions opts)
  {
    if(getItem() != null)
      getItem().sendWithMode(action, callback, opts);
  }

  public void setup(GroupItemConf conf, GroupManager group, ItemTag tag)
  {
    if(conf == null)
      return;
    this.conf = conf;
    // Any queued actions are dropped whenever a configuration is applied. A null configuration
    // leaves the item unchanged.
    pendingActions.clear();
    this.tag = tag;
  }

  @Override
  public void sendAll(ActContext.BaseContext[] actions, ResultCallback callback)
  {
    if(getItem() != null)
      getItem().sendAll(actions, callback);
  }

  @Override
  public void sendAllWithMode(ActContext.BaseContext[] actions, ResultCallback callback, SendOptions opts)
  {
    if(getItem() != null)
      getItem().sendAllWithMode(actions, callback, opts);
  }

  // the device is looked up once, on first use
  @Override
  public AbstractActionSender getDevice()
  {
    // The check is repeated under the lock so that concurrent first calls run the lookup once. The
    // lookup repeats only while device is still null, for example while network is null. A device
    // that is found but is not an AbstractActionSender leaves cachedDevice null from then on.
    if(device == null) synchronized(lock)
    {
      if(device == null && network != null)
      {
        device = CoreData.getInstance().deviceManager.getDevice(network.getNetworkId(), getUniId());
        if (device instanceof AbstractActionSender)
          cachedDevice = (AbstractActionSender) device;
      }
    }
    return cachedDevice;
  }

  @Override
  public void sendRaw(ActContext.BaseContext action, ResultCallback callback)
  {
    if(getItem() != null)
      getItem().sendRaw(action, callback);
  }

  @Override
  public void release()
  {
    // GroupManager.loadItems calls this on every old item before it clears its list.
    device = null;
    cachedDevice = null;
    pendingActions = null;
    tag = null;
    super.release();
  }

  public UniId getUniId()
  {
    return conf.devId;
  }

  @Override
  public String toString()
  {
    return conf.toString();
  }
}
