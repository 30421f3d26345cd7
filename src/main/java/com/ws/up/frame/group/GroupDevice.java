/*
 * Sends to a whole group as if it were one device. Its DeviceInfo takes the group's network, short
 * id, name and group id. A route bound through onSent serves as the session until refreshNetwork
 * drops it, and then findSession falls back to the network manager's query.
 */
package com.ws.up.frame.group;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.sender.AbstractActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkRouter.RouteInfo;

public class GroupDevice extends AbstractActionSender
{
  private CommAddr commAddr = null;
  private RouteInfo boundDevice = null;

  public GroupDevice(NetworkModels.GroupItem groupItem, GlobalNetwork network)
  {
    super(new DeviceInfo(groupItem.networkId), network);
    info.shortId = groupItem.shortId;
    info.name = groupItem.name;
    info.devId = groupItem.groupId;
  }

  @Override
  public void refreshNetwork()
  {
    super.refreshNetwork();
    // The bound route is cleared first so that the findSession call below queries the network
    // manager instead of returning the old route.
    boundDevice = null;
    findSession();
  }

  @Override
  public boolean isLocalMode()
  {
    return super.isLocalMode();
  }

  @Override
  public CommAddr getSessionAddr()
  {
    return (commAddr != null) ? commAddr : super.getSessionAddr();
  }

  public void onSent(RouteInfo res)
  {
    boundDevice = res;
  }

  @Override
  public RouteInfo findSession()
  {
    return (boundDevice != null) ? boundDevice : CoreData.getInstance().networkManager.queryNetworkInfo(info);
  }
}
