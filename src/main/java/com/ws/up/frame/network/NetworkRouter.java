/*
 * Picks how the local node reaches one device or a whole group. routeBetween ranks the receiver's
 * hosts by whether the sender has its own live host in the same lan, and falls back to a relay
 * through a router or through the default server connection. collectRoutes builds one route per
 * reached lan from its members plus a session route for each member without a live host. Both
 * first reject a sender whose hop count is 0. Hop counts, receiver host lists and per-lan sender
 * hosts are cached in expiring maps, and the default connection's address in addrCache;
 * clearCaches empties all four.
 */
package com.ws.up.frame.network;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.base.comm.CommDevice;
import com.ws.up.base.comm.LanComm;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.HostInLan;
import com.dalvetec.utils.PairKey;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 网络路由管理器
 * <p>
 * 为设备及群组查找路由，并在内存中缓存查找结果。
 */
public class NetworkRouter
{
    private static final String TAG = "i";
    public GlobalNetwork network;
    /**
     * Gate for scheduleCleanup: a probe is posted only when tryPass() on this gap returns true.
     */
    private Util.Gap cleanupTimer = new Util.Gap(60000);
    /**
     * Value passed to stateMachine.probeAll by cleanupCaches.
     */
    private long cleanupIntervalMs = 3000;
    /**
     * Address of the default server connection, produced by openConnection and read through
     * selfAddr; cleared by clearCaches and by the listener openConnection installs.
     */
    private Util.ExpiringCache<CommAddr>     addrCache      = new Util.ExpiringCache<CommAddr>(null, 30000, 3000, connectTo -> openConnection(connectTo));
    /**
     * Live hosts of a receiver, as assembled by getRoutes; keyed by device id.
     */
    Util.ExpiringMap<UniId, List<HostInLan>>     routeCache            = new Util.ExpiringMap<>(5000, 3000, 128, (devId, list, maxAge) -> loadRoutes(devId, list, maxAge));
    /**
     * Host the sender uses in one lan, keyed by device id text followed by lan id text (see
     * findRoute).
     */
    Util.ExpiringMap<String, HostInLan>          pathRouteCache        = new Util.ExpiringMap<>(5000, 3000, 128, (key, route, maxAge) -> loadRoute(key, route, maxAge));
    /**
     * Hop count per sender as computed by getHopCount; a cached 0 makes routeBetween and
     * collectRoutes give up until the entry expires or is cleared.
     */
    Util.ExpiringMap<UniId, Integer>             hopCountCache         = new Util.ExpiringMap<>(5000, 3000, 128, (devId, hopCount, maxAge) -> loadHopCount(devId, hopCount, maxAge));
    /**
     * Must be true for scheduleCleanup to post anything.
     */
    boolean active = true;
    /**
     * Connection device that currently carries deviceListener, kept so the next openConnection can
     * remove the old listener before adding a new one.
     */
    private CommDevice listenedDevice;
    private CommDevice.CommCallback deviceListener;

    /**
     * Addresses for one send plus a routeType code; isDeliverable and isRelayed split the codes 0,
     * 1, 16, 17, 18 and 33 between them.
     */
    public static class RouteInfo
    {
        public int      routeType;
        public CommAddr routeAddr;
        public CommAddr destAddr;
        public CommAddr directAddr;

        /**
         * Type 33 with each address stored exactly as passed; routeBetween later replaces
         * directAddr with the local default connection.
         */
        public RouteInfo(CommAddr destAddr, CommAddr directAddr, CommAddr routeAddr)
        {
            routeType       = 33;
            this.routeAddr  = routeAddr;
            this.destAddr   = destAddr;
            this.directAddr = directAddr;
        }

        /**
         * All three fields share the one address object, which forward relies on when it checks
         * reference equality.
         */
        public RouteInfo(boolean canWrite, CommAddr directAddr)
        {
            routeType = canWrite ? 0 : 1;
            this.directAddr = directAddr;
            this.routeAddr = directAddr;
            this.destAddr  = directAddr;
        }

        /**
         * The second argument becomes destAddr while the third fills both routeAddr and
         * directAddr, so the frame is handed to the routing hop and addressed to the final host.
         */
        public RouteInfo(boolean canWrite, CommAddr directAddr, CommAddr routeAddr)
        {
            routeType = canWrite ? 16 : 17;
            this.routeAddr  = routeAddr;
            this.directAddr = routeAddr;
            this.destAddr   = directAddr;
        }

        /**
         * 复制目标地址并设置转发的短地址和目标Id
         * @param forwardShortId
         * @param forwardTarget
         */
        public void forward(int forwardShortId, UniId forwardTarget)
        {
            // Reference comparison, not equals: only when directAddr is the very object held in
            // destAddr must it follow the copy made below.
            boolean forwarded = false;
            if(directAddr == destAddr)
                forwarded = true;

            // The copy keeps the shared address untouched. For example, after RouteInfo(true,
            // a).forward(5, id), destAddr and directAddr point to a new copy carrying short id 5
            // and host id id, while routeAddr still points to a.
            destAddr = destAddr.deepCopy();
            if(forwarded)
                directAddr = destAddr;
            destAddr.setShortIdAndHostId(forwardShortId, forwardTarget);
        }

        /**
         * True only for codes 0 and 16, which routeBetween produces when the hop lies in a lan
         * that isn't the system one.
         */
        public boolean isDeliverable()
        {
            return routeType == 0 || routeType == 16;
        }

        /**
         * Codes 1, 17, 18 and 33 count as relayed; code 0 and 16 do not.
         */
        public boolean isRelayed()
        {
            return routeType == 1
                    || routeType == 17 || routeType == 18 || routeType == 33;
        }

        @Override
        public String toString()
        {
            return "{ routeType:" + routeType +", directAddr:" + directAddr + ", routeAddr:" + routeAddr + ", destAddr:" + destAddr + "}";
        }
    }

    public NetworkRouter(GlobalNetwork network)
    {
        this.network = network;
    }

    /**
     * Loader of addrCache: builds the guessed server address, and returns it only if the state
     * machine already has a device for it, attaching a listener to that device.
     */
    private CommAddr openConnection(CommAddr connectTo)
    {
        //查询默认连接
        HostInLan defaultCe = network.findLink(UniId.EMPTY_ID, SysConfig.APP_ID);
        if(defaultCe != null)
        {
            CommAddr defaultAddr = defaultCe.hostAddr;
        }

        CommAddr ceAddr = null;

        // Any failure while building the IP address yields null, so selfAddr reports no default
        // connection.
        try
        {
            //猜测的可通信地址
            ceAddr = new CommAddr(new CommAddr.IpAddr(SysConfig.apiHost, 28108), 2);
            ceAddr.setIds(36352, UniId.EMPTY_ID, SysConfig.APP_ID);
        }
        catch (Throwable e)
        {
            return null;
        }

        // Without an existing device for the address the guess is dropped, and ceAddr is set to
        // null in the else branch below.
        CommDevice connectionDH = CoreData.getInstance().stateMachine.getDevice(ceAddr);
        if(connectionDH != null)
        {
            // Only one listener is kept alive, so repeated loads don't stack callbacks on the
            // previous device.
            if(listenedDevice != null)
                listenedDevice.removeListener(deviceListener);
            listenedDevice = connectionDH;
            deviceListener = new CommDevice.CommCallback()
            {
                private void detach(CommDevice dh){dh.removeListener(this);}

                @Override
                public void onState(CommAddr remote, int newStatus, int oldStatus)
                {
                    // Any status other than 4 drops the cached address so the next selfAddr call
                    // loads it again; removal of this listener is deferred through the task
                    // scheduler instead of being done inside onState.
                    if(newStatus != 4)
                    {
                        addrCache.clear();
                        TaskScheduler.getInstance().post(()->detach(connectionDH));
                    }
                }
            };
            connectionDH.addListener(deviceListener);
        }
        else
            ceAddr = null;

        return ceAddr;
    }

    /**
     * Takes the first active lan, deep-copies its own address and retargets the copy to the
     * device's short id and id; the copy leaves the lan's address unchanged. Returns null when
     * there is no active lan.
     */
    private CommAddr resolveAddr(GlobalNetwork network, DeviceInfo targetDevice)
    {
        List<GlobalNetwork.SimpleLanConf> lans = network.getActiveLans();
        if(lans.size() > 0)
        {
            LanComm lan = lans.get(0).realLan;
            CommAddr ca = lan.getCommAddr().deepCopy();
            ca.setIds(targetDevice.shortId, targetDevice.devId, lan.getUniId());
            return ca;
        }

        return null;
    }

    /**
     * Builds the group destination for the lan's link type: a fixed-form address carrying the
     * group's short id for type 1, or the IP broadcast of the target host's address on channel 2
     * for type 2. Any other type, or a host without an IP, gives null.
     */
    private CommAddr buildRouteAddr(DeviceRecordBase baseLanConf, GroupItem groupItem, HostInLan targetHost)
    {
        CommAddr addr = null;

        switch (baseLanConf.linkType)
        {
            case 1:
                addr = new CommAddr(4, null, 1, groupItem.shortId);
                break;

            case 2:
                CommAddr.IpAddr ipAddr = targetHost.hostAddr.getIpAddr();
                if(ipAddr != null)
                    addr = new CommAddr(ipAddr.getBroadcast(), 2);
                break;
        }

        // Every address built here carries the group's short id, group id and the lan id.
        if(addr != null)
            addr.setIds(groupItem.shortId, groupItem.groupId, baseLanConf.lanId);

        return addr;
    }

    /**
     * Only a role 3 device on link type 1, or the local device when its role is 0, can have a
     * direct route; other devices get null without a lookup.
     */
    private HostInLan findDirectRoute(GlobalNetwork network, DeviceInfo targetPeer)
    {
        if(targetPeer.role == 3 && targetPeer.linkType == 1
                || targetPeer.role == 0 && targetPeer.devId.equals(network.getLocalId()))
        {
            CommAddr targetAddr = resolveAddr(network, targetPeer);
            if(targetAddr != null)
                return network.findHostByAddr(targetAddr, targetPeer.devId);
        }

        return null;
    }

    /**
     * Needs the network to have a router; then applies only to a role 2 device on link type 2 or
     * to the local role 0 device, using resolveAddrAm for the address.
     */
    private HostInLan findRelayRoute(GlobalNetwork network, DeviceInfo targetAdmin)
    {
        if(!network.hasRouter())
            return null;

        if(targetAdmin.role == 2 && targetAdmin.linkType == 2
                || targetAdmin.role == 0 && targetAdmin.devId.equals(network.getLocalId()))
        {
            CommAddr targetAddr = resolveAddrAm(network, targetAdmin);
            if (targetAddr != null)
                return network.findHostByAddr(targetAddr, targetAdmin.devId);
        }

        return null;
    }

    /**
     * Applies only to the local device when its role is 0, using resolveAddrAl.
     */
    private HostInLan findLocalRoute(GlobalNetwork network, DeviceInfo targetAdmin)
    {
        if(targetAdmin.role == 0 && targetAdmin.devId.equals(network.getLocalId()))
        {
            CommAddr targetAddr = resolveAddrAl(network, targetAdmin);
            if(targetAddr != null)
                return network.findHostByAddr(targetAddr, targetAdmin.devId);
        }

        return null;
    }

    /**
     * Finds the host the peer uses in lanConf's lan. A cached host is returned without checking
     * that it is alive, so callers such as routeBetween test isAlive themselves.
     */
    private HostInLan findRoute(GlobalNetwork network, DeviceInfo targetPeer, DeviceRecordBase lanConf)
    {
        // Ids are joined without a separator, e.g. device text "A1" and lan text "B2" give key
        // "A1B2".
        String key = targetPeer.devId.toString() + lanConf.lanId.toString();
        HostInLan ret = pathRouteCache.get(key);
        if(ret != null)
            return ret;

        UniId targetLan = lanConf.lanId;
        HostInLan targetHost = network.findLink(targetPeer.devId, targetLan);
        // A known but dead link counts as missing; only lans of type 1 then try a direct route,
        // others fall through to the null branch.
        if(targetHost == null || !targetHost.isAlive())
        {
            if(lanConf.lanType == 1)
                targetHost = findDirectRoute(network, targetPeer);
            else
                targetHost = null;
        }

        // Found hosts are cached on each return path, but a miss is not, so a null result is
        // looked up again on the next call.
        if(targetHost == null)
        {
            boolean theAdmin = targetPeer.role == 0 && targetPeer.devId.equals(network.getLocalId());
            if(theAdmin && lanConf.lanType == 2)
            {
                targetHost = findLocalRoute(network, targetPeer);
                if(targetHost != null)
                {
                    pathRouteCache.put(key, targetHost);
                    return targetHost;
                }
            }

            // A relay route is only tried when the lan in question is the one identified by
            // SysConfig.APP_ID.
            if(SysConfig.APP_ID.equals(targetLan))
            {
                targetHost = findRelayRoute(network, targetPeer);
                if (targetHost != null)
                {
                    pathRouteCache.put(key, targetHost);
                    return targetHost;
                }
            }

            return null;
        }

        // Host found through findLink or findDirectRoute.
        pathRouteCache.put(key, targetHost);
        return targetHost;
    }

    /**
     * Loader for pathRouteCache; it always returns null, and findRoute fills the map with put.
     */
    private static HostInLan loadRoute(String key, HostInLan target, long atTime)
    {
        return null;
    }

    /**
     * @param deviceId
     * @return null if no route was found
     */
    private RouteInfo buildRoute(UniId deviceId, GroupItem groupItem, DeviceRecordBase baseLanConf)
    {
        // The lan used is that of the host findRoute returns, not necessarily baseLanConf's own,
        // and its config decides the group address form.
        DeviceInfo nextDevice = network.findDevice(deviceId);
        HostInLan targetHost = findRoute(network, nextDevice, baseLanConf);
        DeviceRecordBase lanConf = network.getLanConfig(targetHost.lanId);
        RouteInfo routeInfo = null;
        // Only link types 1 and 2 have a group address form in buildRouteAddr; any other type
        // gives null.
        if(lanConf != null && (lanConf.linkType == 1 || lanConf.linkType == 2))
        {
            CommAddr addr = buildRouteAddr(lanConf, groupItem, targetHost);
            if(addr == null)
                return null;

            // For a remote member the hop is taken from route() to the member, then to each of its
            // related devices in order; the first non-null result is used.
            if(!deviceId.equals(network.getLocalId()))
            {
                // The member is put first so its own route is preferred over those of related
                // devices.
                List<UniId> several = new ArrayList<UniId>(network.getRelatedDevices(deviceId));
                several.add(0, deviceId);
                for(UniId dev : several)
                {
                    RouteInfo peerInfo = route(dev);
                    if (peerInfo != null)
                    {
                        CommAddr fixedAddr = targetHost.hostAddr;
                        // Group address as destination, the hop toward the member as directAddr,
                        // and the member's host address as routeAddr; type 33.
                        routeInfo = new RouteInfo(addr, peerInfo.directAddr, fixedAddr);
                        break;
                    }
                }
            }
            else
            {
                // The constructor sets 16, which is then overwritten with 0 so the local member's
                // route counts as deliverable without relaying.
                routeInfo = new RouteInfo(true, addr, addr);
                routeInfo.routeType = 0;
            }
        }

        return routeInfo;
    }

    /**
     * Loader for hopCountCache; always returns null, so getHopCount stores counts itself.
     */
    private static Integer loadHopCount(UniId devId, Integer count, long atTime)
    {
        return null;
    }

    /**
     * Loader for routeCache; always returns null, so getRoutes stores lists itself.
     */
    private static List loadRoutes(UniId devId, List list, long atTime)
    {
        return null;
    }

    /**
     * May run openConnection through addrCache and then returns null when no default connection
     * exists.
     */
    private CommAddr selfAddr()
    {
        return addrCache.get();
    }

    /**
     * Same as resolveAddr but the lan comes from getLansOfType; used for relay routes.
     */
    private CommAddr resolveAddrAm(GlobalNetwork network, DeviceInfo targetPeerDevice)
    {
        List<GlobalNetwork.SimpleLanConf> lans = network.getLansOfType();
        if(lans.size() > 0)
        {
            LanComm lan = lans.get(0).realLan;
            CommAddr ca = lan.getCommAddr().deepCopy();
            ca.setIds(targetPeerDevice.shortId, targetPeerDevice.devId, lan.getUniId());
            return ca;
        }

        return null;
    }

    /**
     * Same as resolveAddr but the lan comes from getLansOnly; used for local routes.
     */
    private CommAddr resolveAddrAl(GlobalNetwork network, DeviceInfo targetAdmin)
    {
        List<GlobalNetwork.SimpleLanConf> lans = network.getLansOnly();
        if(lans.size() > 0)
        {
            LanComm lan = lans.get(0).realLan;
            CommAddr ca = lan.getCommAddr().deepCopy();
            ca.setIds(targetAdmin.shortId, targetAdmin.devId, lan.getUniId());
            return ca;
        }

        return null;
    }

    /**
     * Called only when routeBetween finds no route.
     */
    private void scheduleCleanup()
    {
        if(active && cleanupTimer.tryPass())
        {
            TaskScheduler.getInstance().post(()->cleanupCaches());
        }
    }

    /**
     * Asks the state machine to probe all connections with cleanupIntervalMs.
     */
    private void cleanupCaches()
    {
        CoreData.getInstance().stateMachine.probeAll(cleanupIntervalMs);
    }

    /**
     * Lists the receiver's live hosts and puts any direct, local or relay host found in front. A
     * null device yields an empty list that is not cached.
     */
    private List<HostInLan> getRoutes(GlobalNetwork network, DeviceInfo targetDevice)
    {
        if(targetDevice == null)
            return new ArrayList<HostInLan>();

        List<HostInLan> targetRoutes = routeCache.get(targetDevice.devId);
        if(targetRoutes != null)
            return targetRoutes;

        targetRoutes = network.getLinks(targetDevice.devId);

        // Removes null or dead hosts in place; the index steps back after each removal so the next
        // element isn't skipped.
        for(int idx = 0; idx < targetRoutes.size(); ++idx)
        {
            HostInLan host = targetRoutes.get(idx);
            if(host == null || !host.isAlive())
            {
                targetRoutes.remove(idx);
                --idx;
            }
        }

        // Which route kinds apply to this device: the local role 0 device qualifies for all three,
        // role 3 on link type 1 for direct, and role 2 for relay.
        boolean hasLocal    = targetDevice.role == 0 && targetDevice.devId.equals(network.getLocalId());
        boolean hasDirect   = targetDevice.role == 3 && targetDevice.linkType == 1 || hasLocal;
        boolean hasRouter   = targetDevice.role == 2 || hasLocal;

        if(hasDirect || hasRouter || hasLocal)
        {
            // 此后为true表示无需再补充该类路由
            hasDirect = !hasDirect;
            hasRouter = !hasRouter;
            hasLocal  = !hasLocal;

            for(HostInLan h : targetRoutes)
            {
                // A host on channel 1 covers the direct kind, channel 2 the local kind, and a host
                // in the APP_ID lan the relay kind; the local flag is updated only while direct or
                // relay is still open.
                if(!hasDirect || !hasRouter)
                {
                    if(h.hostAddr != null && h.isAlive())
                    {
                        if(h.hostAddr.getChannelType() == 1)
                            hasDirect = true;

                        if(h.hostAddr.getChannelType() == 2)
                            hasLocal = true;

                        if(SysConfig.APP_ID.equals(h.lanId))
                            hasRouter = true;
                    }
                }

                if(hasDirect && hasRouter && hasLocal)
                    break;
            }

            // Each insert goes to index 0, so with all three found the list starts direct, local,
            // relay, followed by the hosts from getLinks.
            if(!hasRouter)
            {
                HostInLan host = findRelayRoute(network, targetDevice);
                if (host != null)
                    targetRoutes.add(0, host);
            }

            if(!hasLocal)
            {
                HostInLan host = findLocalRoute(network, targetDevice);
                if (host != null)
                    targetRoutes.add(0, host);
            }

            if(!hasDirect)
            {
                HostInLan host = findDirectRoute(network, targetDevice);
                if (host != null)
                    targetRoutes.add(0, host);
            }
        }

        // Cached even when empty, so a receiver without hosts isn't looked up again until the
        // entry expires.
        routeCache.put(targetDevice.devId, targetRoutes);
        return targetRoutes;
    }

    /**
     * Returns the link count, or 1 when there are none but a direct or relay route exists, e.g. 0
     * links with a direct host found gives 1, and none found keeps 0.
     */
    private int getHopCount(GlobalNetwork network, DeviceInfo targetDevice)
    {
        Integer hopCount = hopCountCache.get(targetDevice.devId);
        if(hopCount != null)
            return hopCount;

        hopCount = network.getLinkCount(targetDevice.devId);
        if(hopCount == 0)
        {
            HostInLan host = findDirectRoute(network, targetDevice);
            if(host == null)
                host = findRelayRoute(network, targetDevice);

            // hopCount is 0 here, so this sets it to 1.
            if(host != null)
                hopCount = hopCount + 1;
        }

        hopCountCache.put(targetDevice.devId, hopCount);
        return hopCount;
    }

    /**
     * Empties all four caches, so the next lookups run again against the network and the default
     * connection is reloaded.
     */
    public void clearCaches()
    {
        pathRouteCache.clear();
        hopCountCache.clear();
        routeCache.clear();
        addrCache.clear();
    }

    /**
     * 查找目标设备的可用路由
     *
     * @param targetDeviceId 目标设备ID
     * @return 路由信息，如无可用路由则返回null
     */
    public RouteInfo route(UniId targetDeviceId)
    {
        long curTime = System.currentTimeMillis();

        return routeTo(targetDeviceId, false);
    }

    /**
     * Routes from the local device, with deliverableOnly passed through unchanged.
     */
    public RouteInfo routeTo(UniId receiverId, boolean routeOnly)
    {
        return routeBetween(network.getLocalId(), receiverId, routeOnly);
    }

    /**
     * 获取一个群组内成员的RouteInfo信息
     * @param senderId 发送者Id
     * @param targetGroupId 群组Id
     * @param deliverableOnly 未使用
     * @return 发送者未知或未联网时返回null；群组没有成员时返回空结果集
     */
    public List<RouteInfo> collectRoutes(UniId senderId, UniId targetGroupId, boolean deliverableOnly)
    {
        // An unknown sender returns null, unlike a group without members, which gives an empty
        // list.
        DeviceInfo sender = network.findDevice(senderId);
        if(sender == null)
        {
            return null;
        }

        int hopCount = getHopCount(network, sender);
        if(hopCount == 0)
            return null;

        List<RouteInfo> list = new ArrayList<>();

        List<GroupItemConf> toGroup;
        // For more than 8 members the targets become one host per lan found by getHostInLanOf,
        // deduplicated by host id, each tagged with the group's short id.
        if(network.getMemberCount(targetGroupId) > 8)
        {
            //成员超过8个时，改为各lan中的主机
            toGroup = new ArrayList<>();
            int shortId = network.getShortId(targetGroupId);
            List<DeviceRecordBase> stacks = network.getAllLanConfs();
            Set<UniId> routers = new TreeSet<>();
            for(DeviceRecordBase lanConf : stacks)
            {
                HostInLan host  = network.getHostInLanOf(lanConf.lanId, 3);
                if(host != null && !routers.contains(host.hostId))
                {
                    routers.add(host.hostId);
                    GroupItemConf item = new GroupItemConf(network.getNetworkId());
                    item.devId = host.hostId;
                    // groupIdx -1 and lastUpdateUtc 0 mark these synthetic entries, which are not
                    // real members.
                    item.groupIdx = -1;
                    item.shortId = shortId;
                    item.lastUpdateUtc = 0;
                    toGroup.add(item);
                }
            }
        }
        else
            toGroup = new ArrayList<>(network.getMembers(targetGroupId));

        if(toGroup.size() > 0)
        {
            List<GroupItemConf> nativeEp = new ArrayList<>();//没有存活链接的成员
            Map<UniId, DeviceRecordBase> targetLans = new HashMap<>();//成员首个存活链接所在的lan
            Map<UniId, UniId> lanMembers = new HashMap<>();//the first member reached in each lan

            final GroupItem item = network.getGroup(targetGroupId);
            // Each member is classed by its first live host: that lan is recorded, with this
            // member as its representative only if the lan is new, or the member goes to nativeEp
            // when none of its hosts is alive.
            for(GroupItemConf c : toGroup)
            {
                DeviceInfo nextDevice = network.findDevice(c.devId);
                List<HostInLan> targetRoutes = getRoutes(network, nextDevice);
                if(targetRoutes.size() == 0)
                    nativeEp.add(c);
                else
                {
                    boolean noAliveRoute = true;
                    for(HostInLan h : targetRoutes)
                    {
                        // Dead hosts met before the first live one are removed from the network as
                        // a side effect.
                        if (!h.isAlive())
                        {
                            network.dropHostInLan(h);
                        }
                        else
                        {
                            // A member whose lan is already recorded adds nothing new but still
                            // counts as reached; a lan without config is never recorded.
                            if(!targetLans.containsKey(h.lanId) && network.getLanConfig(h.lanId) != null)
                            {
                                targetLans.put(h.lanId, network.getLanConfig(h.lanId));
                                lanMembers.put(h.lanId, c.devId);
                            }

                            noAliveRoute = false;
                            break;
                        }
                    }

                    if(!noAliveRoute)
                        continue;

                    nativeEp.add(c);
                }
           }

            // One route is built per distinct lan rather than per member. That lan's broadcast or
            // group address then reaches every member inside it, through the hop of a member there
            // (behind a gateway, the gateway's address, which hands the group's frame to its mesh):
            // the phone's own link in a gateway's lan is its Wi-Fi, on which it cannot put the
            // group's mesh address itself.
            for(DeviceRecordBase lanConf: targetLans.values())
            {
                RouteInfo routeInfo = buildRoute(lanMembers.get(lanConf.lanId), item, lanConf);
                if(routeInfo != null)
                    list.add(routeInfo);
            }

            // Members without a live host fall back to their device handler's session route;
            // members without a handler or session are left out of the result.
            for(GroupItemConf c : nativeEp)
            {
                BaseDevice handler = network.getDeviceHandler(c.devId);
                RouteInfo routeInfo = handler != null ? handler.getSession() : null;
                if(routeInfo != null)
                    list.add(routeInfo);
            }
        }

        return list;
    }

    /**
     *
     * @param deliverableOnly 为true时不经本机默认连接转发
     * @return null if sender or receiver not exist or no route was found
     */
    public RouteInfo routeBetween(UniId senderId, UniId receiverId, boolean deliverableOnly)
    {
        // Null results come from an unknown sender or receiver, a sender with hop count 0, no
        // usable receiver host, or no relay found.
        DeviceInfo sender = network.findDevice(senderId);
        DeviceInfo receiver = network.findDevice(receiverId);
        final String strSender  = (sender != null ? sender.name + "/" : "") + senderId;
        final String strReceiver= (receiver != null ? receiver.name + "/" : "") + receiverId;

        if(sender == null)
        {
            return null;
        }

        if(receiver == null)
        {
            return null;
        }

        int hopCount = getHopCount(network, sender);
        if(hopCount == 0)
        {
            return null;
        }

        List<PairKey<DeviceRecordBase, HostInLan>> availWithSystem = new LinkedList<>();//yes system, no native
        List<PairKey<DeviceRecordBase, HostInLan>> availWithNative = new LinkedList<>();//yes native

        // Each receiver host goes to availWithNative if the sender has a live host of its own in
        // that lan, or to availWithSystem if it has none; lans without config or with a dead
        // sender host are skipped.
        List<HostInLan> targetRoutes = getRoutes(network, receiver);
        for(HostInLan h : targetRoutes)
        {
            DeviceRecordBase lanConf = network.getLanConfig(h.lanId);

            if(lanConf == null)
            {
                continue;
            }

            HostInLan n = findRoute(network, sender, lanConf);
            if(n == null)
                availWithSystem.add(new PairKey<DeviceRecordBase, HostInLan>(lanConf, h));
            else if(!n.isAlive())
                continue;
            else
            {
                network.isSystemId(h.lanId);
                availWithNative.add(new PairKey<DeviceRecordBase, HostInLan>(lanConf, h));
            }
        }

        if(availWithSystem.size() == 0 && availWithNative.size() == 0)
        {
            return null;
        }

        RouteInfo systemConnection = null;
        RouteInfo nativeConnection = null;
        // A lan that isn't the system id makes a writable route; when several qualify, the last
        // one in list order fills each slot.
        for(PairKey<DeviceRecordBase, HostInLan> h : availWithNative)
        {
            HostInLan hostInLan = h.second;
            boolean yes = !network.isSystemId(h.first.lanId);
            RouteInfo route = new RouteInfo(yes, hostInLan.hostAddr);

            if(yes)
                nativeConnection = route;
            else
                systemConnection = route;
        }

        // A native route is returned first, with type 16, while its addresses still all point at
        // the receiver's host.
        if(nativeConnection != null)
        {
            nativeConnection.routeType = 16;
            return nativeConnection;
        }

        // Read before the checks below, so it may load the default connection even when
        // deliverableOnly is true.
        CommAddr selfAddr = selfAddr() ;
        if(systemConnection != null)
        {
            // Without deliverableOnly and with a default connection, the system route is sent
            // through that connection and marked 18; otherwise it is returned as built, type 0 or
            // 1.
            if(!deliverableOnly && selfAddr != null) {
                systemConnection.directAddr = selfAddr;
                systemConnection.routeType = 18;
            }

            return systemConnection;
        }
        else
        {
            // From here on deliverableOnly is false, so the nested routeBetween calls below, which
            // pass true, return at or before this point and recursion stays one level deep.
            if(deliverableOnly)
                return null;
        }

        RouteInfo grandpaConnection = null;
        RouteInfo parentConnection = null;
        // Relay search: for each lan the receiver is in, routers of that lan are tried as the hop.
        for(PairKey<DeviceRecordBase, HostInLan> h : availWithSystem)
        {
            DeviceRecordBase lanConf = h.first;
            HostInLan hostInLan = h.second;

            List<HostInLan> old = network.getLinksOf(lanConf.lanId);
            for(HostInLan o : old)
            {
                // Hosts whose address has a short id below 0x8800 are skipped; a host without an
                // address passes this test.
                if(o.hostAddr != null && o.hostAddr.getShortId() < 0x8800)
                    continue;

                DeviceInfo routerDevice = network.findDevice(o.hostId);
                if(routerDevice == null || o.hostId.equals(senderId))
                    continue;

                if(routerDevice.role != 2)
                    continue;

                // Route to the router itself first, then to each device related to it, stopping at
                // the first found.
                RouteInfo routeToRouter = routeBetween(senderId, o.hostId, true);
                if(routeToRouter == null) //此路由器未必有路由可达，再到路由器所有在组设备上用相同算法尝试。
                {
                    for(UniId relatedId : network.getRelatedDevices(o.hostId))
                    {
                        routeToRouter = routeBetween(senderId, relatedId, true);
                        if(routeToRouter != null)
                            break;
                    }
                }

                if(routeToRouter == null)
                    continue;

                // The hop's lan decides the kind: outside the system id it becomes a writable
                // grand-parent route, otherwise a parent route; the last found of each kind wins.
                boolean grandParent = !network.isSystemId(routeToRouter.directAddr.getLanId());
                RouteInfo connect = new RouteInfo(grandParent, hostInLan.hostAddr, routeToRouter.directAddr);

                if(grandParent)
                    grandpaConnection = connect;
                else
                    parentConnection = connect;
            }
        }

        // A grand-parent route is returned as type 16 with destAddr the receiver's host and
        // directAddr the hop to the router.
        if(grandpaConnection != null)
        {
            grandpaConnection.routeType = 16;
            return grandpaConnection;
        }
        else
        {
            for(LanComm.LanInfo visitor : network.getNodeMap().values())
            {
            }

            // With a default connection but no parent route, the default connection alone becomes
            // the fallback.
            if(selfAddr != null && parentConnection == null)
            {
                parentConnection = new RouteInfo(false, selfAddr);
            }

            // Parent routes are only returned when a default connection exists, as type 33 with
            // directAddr set to it.
            if(parentConnection != null && selfAddr != null)
            {
                parentConnection.routeType = 33;
                parentConnection.directAddr = selfAddr;
                return parentConnection;
            }
        }

        // No route at all, so a probe of all connections is requested, subject to cleanupTimer and
        // active.
        scheduleCleanup();
        return null;
    }
}
