/*
 * Keeps one network session per lan id, pairing each session with its config, and creates, ticks,
 * restates and closes these sessions as discovery and connectivity reports arrive.
 * netStateListener turns Wi-Fi and network changes from the state monitor into scheduled WAN opens
 * and resets, heartbeat ticks and full disconnects. eventListener caches each newly reported peer
 * by uniId and forwards it to device listeners. createSession later builds a LAN session only for
 * a peer in that cache, and checkSessions stops LAN sessions whose peer is gone. Every write to
 * the session map is made under its monitor, and most bulk work copies the entries under the lock
 * and then calls the sessions outside it.
 */
package com.ws.up.base.comm;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.PairKey;
import com.dalvetec.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Network Manager.
 */
public class NetManager extends CommHub {
    private static final String TAG="l";

//======== Network session management ========
    private int port=-1;
    /**
     * Keyed by lan id; each value pairs the config with its session, and the WAN session sits
     * under localConfig.lanId.
     */
    private final Map<UniId, PairKey<NetworkModels.DeviceRecordBase,BaseNetwork>> sessions=new HashMap<>();//Network sessions.
    /**
     * Filled only by eventListener and emptied by refreshNetwork; createSession requires an entry
     * here, and checkSessions treats a missing entry as a lost peer.
     */
    private Map<UniId,LanComm.WifiInfo2> peerCache=new HashMap<>();//Discovered peers by uniId.
    private NetworkStateMonitor addrPool =new NetworkStateMonitor();//Wifi state monitor.
    private CommDetectors.NetDetector dispatcher=new CommDetectors.NetDetector(this);//Network config dispatcher.
    private NetScanner.WifiScanner heartbeat=new NetScanner.WifiScanner();//Wifi state listener.

    private NetworkModels.DeviceRecordBase localConfig;//WAN login config.
    private WanNet wanNet;//IPv4/IPv6 WAN net.
    private LanComm.WifiInfo2 currentSession; //Wifi Login session.

//---- WAN operations ----

    private WanNet openWan(CommAddr.IpAddr ipAddr,boolean flagUseVia){
        // Closes and removes any earlier WAN session first, so its map entry is replaced rather
        // than duplicated.
        resetWan();
        synchronized(sessions){
            currentSession=new LanComm.WifiInfo2();
            currentSession.bssid=new CommAddr.MacAddr(new byte[6]);
            currentSession.hostAddr=new CommAddr(ipAddr,2);
            currentSession.hostAddr.setHostAndLanIds(UniId.LOOPBACK_RAND_ID,(UniId)localConfig.lanId.clone());
            currentSession.uniId=(UniId) localConfig.lanId.clone();
            currentSession.reachable=true;
            currentSession.type= localConfig.lanType;
            currentSession.state=1;
            // linkType becomes 2 when the via flag is set and 4 otherwise.
            localConfig.linkType=flagUseVia?2:4;

            wanNet=new TypedIpSession(localConfig,this,ipAddr);
            // The key must match the one resetWan removes, so both use localConfig.lanId.
            sessions.put(localConfig.lanId,new PairKey<>(localConfig, wanNet));
        }
        // Announces the new WAN session to each device listener after the lock is released.
        deviceEvents.dispatch(this::sendToCurrent);
        return wanNet;
    }

    private void sendToCurrent(CommDetectors.CommListener listener) {
        listener.onDeviceEvent(currentSession);
    }

    private void pushToCurrent(CommDetectors.CommListener listener){
        listener.onDeviceEvent(currentSession);
    }

    private void resetNetwork(int port){ //Reset hub state and re-read the network state
        // State 0 is what isReady checks, so refreshNetwork and checkSessions do work only after
        // this runs.
        setState(0);
        // Replays the current Wi-Fi and network state into netStateListener, so a network that is
        // already up opens the WAN session without waiting for a change event.
        netStateListener.onWifiStateChanged(addrPool.isWifiConnected());
        netStateListener.onNetworkStateChanged(addrPool.isNetworkConnected(),addrPool.isMobileConnected());
    }

    private void stopSession(UniId lanId){
        // Does nothing if the session was removed between scheduling and running.
        // The entry leaves the map, so that the lan's session is made anew when its peer is seen again.
        synchronized(sessions){ PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry=sessions.remove(lanId); if(entry!=null) entry.second.close(); }
    }

    private void restartOnPort(){
        resetNetwork(port);
    }

//======== Core implementations ========
    @Override public CommDevice findDevice(CommAddr addr){
        return getConnectionByAddr(addr);
    }

    @Override public LanComm findLan(UniId serviceType){
        return findSession(serviceType);
    }

    @Override public CommDetectors.Detector getDetector(){
        return getEventDispatcher();
    }

//---- State management ----

    /**
    * Sends a keep-alive tick to every session.
    * @param interval: interval passed to each session.
    * */
    public void tickAll(long interval){
        // Copies the entries under the lock so that startHeartbeat runs without holding it.
        List<PairKey<NetworkModels.DeviceRecordBase,BaseNetwork>> snapshot=new LinkedList<>();
        synchronized(sessions){ snapshot.addAll(this.sessions.values()); }
        for(PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry:snapshot){
            entry.second.startHeartbeat(interval);
        }
    }

//---- Configuration management ----
    public NetManager(int port)
    {
        // Discovery reports from the dispatcher and from the Wi-Fi scanner both go through
        // eventListener, so both feed the same peer cache.
        dispatcher.listeners.add(eventListener);
        addrPool.listeners.add(netStateListener);
        heartbeat.listeners.add(eventListener);
        localConfig = NetworkModels.DeviceRecordBase.createGlobal();
        wanNet =null;//IPv4/v6 WAN = null.
        currentSession=null;//WiFi Login = null.

        // Only ports 1025 to 65534 pass; for example 1024 and 65535 both throw.
        if(port<=1024||port>=65535){
            throw new IllegalArgumentException("INetManager cannot be inited with port: "+port);
        }
        this.port=port;
        // The reset is posted to the scheduler rather than run inside the constructor.
        TaskScheduler.getInstance().post(this::restartOnPort);//Reset
    }

    @Override
    public boolean initDevice(NetworkModels.DeviceRecordBase config){
        if(config != null && config.lanId != null){
            // A config naming the WAN session's id resets the WAN; any other id has its session
            // removed under the lock and closed outside it. The result is true even for a null
            // config.
            if(wanNet !=null && config.lanId.equals(wanNet.getUniId())){
                resetWan();
            }
            else {
                PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry;
                synchronized(sessions){
                    entry =sessions.remove(config.lanId);
                }
                if( entry !=null){
                    entry.second.close();//shutdown
                }
            }
        }
        return true;
    }

//---- Instantiations ----
    @Override public CommDevice getDevice(CommAddr addr){
        return findOrCreateConnection(addr);
    }

    @Override
    public LanComm createLan(NetworkModels.DeviceRecordBase config)
    {
        return createSession(config);
    }

    public BaseNetwork findSession(UniId lanId)
    {
        // Reads the map without taking its lock; findOrCreateConnection calls this inside the
        // lock.
        PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry =sessions.get(lanId);
        return entry != null ? entry.second : null;
    }

    protected void applyStateToAll(int state){
        List<PairKey<NetworkModels.DeviceRecordBase,BaseNetwork>> snapshot=new LinkedList<>();
        synchronized(sessions){ snapshot.addAll(this.sessions.values()); }
        // Hub state 0 puts each session in state 3, and any other value puts it in 6.
        // onNetworkStateChanged passes 0 for up and 3 for down, so down ends as 6.
        if(state== 0){
            for(PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry:snapshot){
                if( entry.second !=null) entry.second.applyState(3);
            }
        }
        else {
            for(PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry:snapshot){
                if( entry.second !=null) entry.second.applyState(6);
            }
        }
    }

    public void refreshNetwork(long interval){
        if(!isReady()) return;
        // Clearing the cache makes every peer reported after this tick count as new, so it is
        // cached and dispatched again.
        peerCache.clear();
        heartbeat.onTick(interval);
        // With a WAN session open it is re-announced; without one, receivers are registered and
        // the current state is replayed, which can open it.
        if(currentSession !=null) {
            deviceEvents.dispatch(this::pushToCurrent);
        }
        else {
            addrPool.registerReceivers();
            netStateListener.onWifiStateChanged(addrPool.isWifiConnected());
            netStateListener.onNetworkStateChanged(addrPool.isNetworkConnected(),addrPool.isMobileConnected());
        }
    }

    @Override protected boolean isReady(){return getState()==0;}

    public boolean tickSessions(long interval)
    {
        // Iterates a copy of the keys and skips ids whose entry was removed meanwhile.
        Set<UniId> lanIds=new HashSet<>(this.sessions.keySet());
        for(UniId lanId:lanIds){
            PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry =this.sessions.get(lanId);
            if(entry==null) continue;
            entry.second.startHeartbeat(interval);
        }
        return true;
    }
    public CommDetectors.NetDetector getEventDispatcher() { return dispatcher; }
    public CommEndpointBase getConnectionByAddr(CommAddr addr)
    {
        PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry =sessions.get(addr.lanId);
        // Returns null when no session exists for the address's lan id.
        return entry != null ? entry.second.findPeer(addr) : null;
    }
    public CommEndpointBase findOrCreateConnection(CommAddr addr)
    {
        // A null address or an unknown lan id falls back to a plain lookup, which finds no session
        // and returns null.
        if(addr!=null){
            BaseNetwork session;
            synchronized(sessions){
                session=findSession(addr.lanId);
            }
            if(session!=null){
                return session.getOrCreatePeer(addr);
            }
        }
        return getConnectionByAddr(addr);
    }

    /** Asks every session whether it can send. */
    public void checkCanSend(){
        List<PairKey<NetworkModels.DeviceRecordBase,BaseNetwork>> snapshot=new LinkedList<>();
        synchronized(sessions){ snapshot.addAll(this.sessions.values()); }
        for(PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry:snapshot){
            entry.second.canSend();
        }
    }

    /**
     * Event listener.
     */
    CommDetectors.CommListener eventListener=new CommDetectors.CommListener()
    {
        private static void dispatchDeviceEvent(LanComm.LanInfo info,CommDetectors.CommListener listener){ listener.onDeviceEvent(info); }

        @Override        public void onDeviceEvent(LanComm.LanInfo info){
            // Only Wi-Fi reports are handled, and only the first per uniId is forwarded; repeats
            // are dropped until refreshNetwork clears the cache.
            if(info instanceof LanComm.WifiInfo2 ){
                LanComm.WifiInfo2 wifiInfo=(LanComm.WifiInfo2)info;
                if(!peerCache.containsKey(wifiInfo.uniId)) {
                    peerCache.put(wifiInfo.uniId,wifiInfo);
                    deviceEvents.dispatch(listener->dispatchDeviceEvent(info,listener));
                }
            }
        }
        @Override        public void onNetInfoChanged(CommDetectors.NetInfo netInfo,boolean up){}
        @Override        public void onLowInfoChanged(CommDetectors.DeviceLowInfo lowInfo){}
    };

    NetworkStateMonitor.StateListener netStateListener=new NetworkStateMonitor.StateListener()
    {
        // Holds the last network-up value seen, so repeated reports of the same value are ignored.
        private boolean state=false;
        private void resetWanTask(){ NetManager.this.resetWan(); }
        private void openWanTask(CommAddr.IpAddr ipAddr,boolean flagUseVia){NetManager.this.openWan(ipAddr,flagUseVia);}
        private void tickSlowTask(){ NetManager.this.tickAll(6000); }
        private void disconnectAllTask(){NetManager.this.disconnectAll();}
        private void tickFirst(){NetManager.this.tickAll(3000);}
        private void tickSecond(){NetManager.this.tickAll(3000);}
        private void tickThird(){ NetManager.this.tickAll(3000); }

        @Override public void onWifiStateChanged(boolean up)
        {
            if(up){
                // Wi-Fi up schedules three 3000 ms ticks at 382, 3382 and 6382 ms.
                TaskScheduler.getInstance().postDelayed(this::tickThird,382);
                TaskScheduler.getInstance().postDelayed(this::tickSecond,3382);
                TaskScheduler.getInstance().postDelayed(this::tickFirst,6382);
            }
            else {
                // Resetting the flag lets the next network-up report pass the duplicate check
                // after a Wi-Fi drop.
                synchronized(this){ this.state=false; }
                TaskScheduler.getInstance().post(this::disconnectAllTask);
            }
        }

        @Override
        public void onNetworkStateChanged(boolean up,boolean useVia)
        {
            synchronized(this){
                // A report equal to the stored value returns here, before any task is posted.
                if(this.state==up) return;
                else this.state=up;
            }
            if(up) {
                TaskScheduler.getInstance().post(this::tickSlowTask);
                // The WAN session is opened on the wildcard address with port 0, after a slow 6000
                // ms tick is posted.
                CommAddr.IpAddr ipAddr =new CommAddr.IpAddr("0.0.0.0",0);
                TaskScheduler.getInstance().post(()->openWanTask(ipAddr,useVia));
            }
                else{
                TaskScheduler.getInstance().post(this::resetWanTask);
            }
            // Runs at once, not through the scheduler, so existing sessions change state before
            // the posted open or reset runs.
            applyStateToAll(up ? 0 : 3);
        }
    };

    /**
     * Creates a LAN session for a discovered peer.
     * @param config a network config.
     * @return the new session; or null if one exists or no peer is cached.
     */
    public BaseNetwork createSession(NetworkModels.DeviceRecordBase config)
    {
        // Accepts only a config with an AlertState extension and a lan id; the new LanNetwork gets
        // the cached discovery info of that peer.
        if(config!=null && config.getExtend() instanceof NetworkModels.AlertState && config.lanId!=null) {
            synchronized(sessions){
                if(sessions.get(config.lanId)!=null) return null;
                LanComm.WifiInfo2 peer =peerCache.get(config.lanId);
                if(peer ==null) return null;
                PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry =
                        new PairKey<>(config,new LanNetwork<>(config,this, peer));
                PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> replaced=sessions.put(config.lanId,entry);
                if(replaced !=null){
                    replaced.second.close();
                    new Throwable().printStackTrace();
                }
                return entry.second;
            }
        } return null;
    }

    public void checkSessions()
    {
        if(!isReady()) return;
        // The scanner is started before the sweep, so new reports can refill the peer cache.
        heartbeat.onStart();
        synchronized(sessions){
            for(UniId lanId:sessions.keySet()){
                BaseNetwork session=sessions.get(lanId).second;
                // Sessions whose peer is still cached are kept, and so is the WAN session.
                if(peerCache.containsKey(lanId) || session instanceof WanNet){
                    continue;
                }
                NetworkModels.DeviceRecordBase config=sessions.get(lanId).first;
                // Removal is posted, not done here, because removing from the map while iterating
                // its key set would throw ConcurrentModificationException; stopSession tolerates
                // an entry that is already gone.
                TaskScheduler.getInstance().post(()->this.stopSession(lanId));
            }
        }
    }//-checkSessions

    public void resetWan(){
        synchronized(sessions){
            // Does nothing when no WAN session is open. Clearing currentSession makes
            // refreshNetwork re-register receivers instead of re-announcing.
            if( wanNet !=null){
                PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry =
                        sessions.remove(localConfig.lanId);
                // PairKey.second is final, so the removed entry keeps its session until shutdown.
                wanNet.close();
                currentSession=null;
                wanNet =null;
            }
        }
    }

    public void disconnectAll(){//Shutdown, clear, close
        ArrayList<PairKey<NetworkModels.DeviceRecordBase,BaseNetwork>> snapshot;
        synchronized(sessions){
            // The WAN session is one of the map values, so it is closed in the loop below, after
            // the lock is released.
            snapshot=new ArrayList<>(sessions.values());
            sessions.clear();
            currentSession=null;
            wanNet =null;
        }
        for(PairKey<NetworkModels.DeviceRecordBase,BaseNetwork> entry:snapshot){
            entry.second.close();
        }
    }

}
