/*
 * Base class for a LAN network that adds a host IP and a local IP to LanComm, plus default peer
 * and heartbeat methods. Each default here does nothing: heartbeat start and stop return false,
 * peer lookups return null, and canSend is always true. A subclass overrides only what it supports
 * and must implement applyState. getCommAddr builds a new type-2 address from localIp on each call
 * and stamps it with this network's id and the LAN id from its base info.
 */
package com.ws.up.base.comm;

import com.ws.up.frame.network.NetworkModels;

public abstract class BaseNetwork extends LanComm
{

     // 成员变量：

    protected CommAddr.IpAddr hostIp = null;              // 局域网的本地地址
    protected CommAddr.IpAddr localIp = null;            // 本机的IP地址
    
   // 构造器：

     public BaseNetwork(NetworkModels.DeviceRecordBase config)
    {
        super(config);
    }

     // 接口方法

    @Override
    public CommDevice getDevice(CommAddr addr)
    {
        // Delegates to getOrCreatePeer(), which returns null unless a subclass overrides it.
        return getOrCreatePeer(addr);
    }

    public boolean startHeartbeat(long interval)
    { return false; }

     // Lan 特有：

     protected abstract void applyState(int newState);

    @Override
    public CommAddr getCommAddr()
    {
        CommAddr commAddr = new CommAddr(localIp, 2);
        commAddr.setHostAndLanIds(uniId, baseInfo.lanId);
        return commAddr;
    }

    public boolean stopHeartbeat()
    { return false; }

    public CommEndpointBase findPeer(CommAddr addr) { return null; }

    public boolean canSend() { return true; }

    public CommEndpointBase getOrCreatePeer(CommAddr addr) { return null; }

}//class:BaseNetwork
