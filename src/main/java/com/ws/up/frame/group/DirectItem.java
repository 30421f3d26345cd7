/*
 * Binds a group member to a sender given up front, so getItem and getDevice return it directly
 * instead of doing LazyItem's lookup. GroupManager.loadItems uses it for the route that leads to
 * the group itself.
 */
package com.ws.up.frame.group;

import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;

public class DirectItem extends LazyItem
  {
    private AbstractActionSender device = null;

    public DirectItem(GroupItemConf conf, GroupManager group, AbstractActionSender device)
    {
      super(conf, group, null);
      this.device = device;
    }

    @Override
    public ActionSender getItem()
    {
      return device;
    }

    @Override
    public AbstractActionSender getDevice()
    {
      return device;
    }


    @Override
    public String toString()
    {
      return "{ groupItemConf: " + conf.toString() + ", device: " + device.toString() + '}';
    }
  }
