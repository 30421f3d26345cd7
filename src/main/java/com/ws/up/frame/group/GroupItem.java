/*
 * Base for one member of a group. It keeps the member's configuration, its owning GroupManager,
 * and the network resolved from the configuration's network id at construction. Subclasses supply
 * the sender and the device that actions go to.
 */
package com.ws.up.frame.group;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;

public abstract class GroupItem implements ActionSender
  {
    protected GroupItemConf conf = null;
    protected GroupManager group = null;
    protected GlobalNetwork network = null;

    public GroupItem(GroupItemConf conf, GroupManager group)
    {
      this.conf = conf;
      this.group = group;
      network = CoreData.getInstance().networkManager.getNetwork(conf.networkId);
    }

    public abstract ActionSender getItem();
    public abstract AbstractActionSender getDevice();

    public void release()
    {
      conf = null;
      group = null;
    }

  }
