package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WanNet<INC extends CommEndpointBase> extends BaseNetwork {
    private static final String TAG="m";

//======== Data Definitions ========
    /// The network monitor holding this WAN session.
    private NetManager netMgr =null;
    /// The current server's address.
    private CommAddr serverAddr=null;
    /// The underlying UDP socket.
    private DatagramSocket socket=null;
    /// The reader thread of the socket.
    private WanNet.ReadLoop readLoop=new WanNet.ReadLoop();
    /// Current active connections.
    private HashMap<CommAddr,TimedIpConnection> peers=new HashMap<>();
    /// The keep-alive timer.
    private HeartBeatKeeper heartBeatKeeper=new HeartBeatKeeper<INC>(this);
    /**
     * Minimum gap of 5000 ms between reopen attempts made by ensureConnected.
     */
    private Util.Gap heartbeatTimer=new Util.Gap(5000);

//======== Network session management ========

    /**
     * Create a new IP-based network session.
     * @param config the account used in this session.
     * @param netMgr the network monitor holding this session.
     * @param local the local address.
     */
    public WanNet(NetworkModels.DeviceRecordBase config, NetManager netMgr, CommAddr.IpAddr local)
    {
        super(config);
        // The WAN config must carry an AlertState extension, the same as a LAN config.
        if(!(config.getExtend() instanceof NetworkModels.AlertState)) throw new IllegalArgumentException("INetWan must init with a NetworkConfig.INetLanConfig.");
        if(netMgr==null) throw new IllegalArgumentException("INetWan must init with a non-null INetManager.");
        this.netMgr =netMgr;
        this.stateListeners.add(this.netMgr.stateListener);
        this.localIp=local;
        this.hostIp=this.localIp.toNetwork();
        commAddr=new CommAddr(this.localIp,
                this.localIp.getIpType()== 0 ? 0 : 1);
        commAddr.setHostAndLanIds(uniId,this.getUniId());

        // Enters state 1 before the socket opens, so a failed open leaves the session idle and
        // retryable.
        applyState(1);
        openSocket();
    }


    private static void dispatchFrame(CommDetectors.RepLowInfo lowInfo,CommDetectors.CommListener listener){ listener.onLowInfoChanged(lowInfo); }

    private static void closePeer(TimedIpConnection peer){
        // Only queries the connection. The connection is not closed.
        if(peer!=null) peer.isConnected();
    }
    private static void closePeers(Collection _peer){
        for(TimedIpConnection peer:(Collection<TimedIpConnection>)_peer) peer.shutdown();
    }
    /**
     * Close the underlying UDP socket.
     * @param reopen true to schedule a network refresh afterwards.
     */
    private void closeSocket(boolean reopen)
    {
        applyState(6);
        if(socket!=null){
            if( socket.isConnected()){
                socket.disconnect();
            }
            socket.close();
            socket=null;
            // The peers are copied and cleared under the lock, then closed on the scheduler so
            // close callbacks never run while peers is held.
            Collection _peer=new ArrayList<>();
            synchronized(peers){
                _peer.addAll(peers.values());
                peers.clear();
            }
            //-async close peers.
            TaskScheduler.getInstance().post(()->closePeers(_peer));
        }
        if(!reopen) return;
        TaskScheduler.getInstance().post(this::scheduleReconnect);
    }//-closeSocket
    private static void closePeerQuietly(TimedIpConnection peer){
        if(peer!=null) peer.isConnected();
    }
    private synchronized boolean openSocket()
    {
        DatagramSocket socket=null;
        // Tears down any existing socket first, without scheduling a reconnect, so a reopen never
        // leaks the old socket.
        try{ closeSocket(false);
            applyState(2);
            socket=new DatagramSocket();
//create new
            commAddr=makeAddr(socket.getLocalAddress(),socket.getLocalPort());
            commAddr.setHostAndLanIds(uniId,this.getUniId());
            localIp=commAddr.getIpAddr();
            // Registers the session's own local address as a peer; the keep-alive task skips it
            // when probing.
            TimedIpConnection localPeer=(TimedIpConnection)getOrCreatePeer(commAddr);
            TaskScheduler.getInstance().postDelayed(()->closePeerQuietly(localPeer),1300);
            // If the read thread cannot be started, the new socket is closed and the session
            // returns to idle (1).
            if(!readLoop.reset()){
                applyState(6);
                socket.close();
                applyState(1);
                return false;
            } else this.socket=socket;
            synchronized(peers){
                // The server peer is added only if apiHost resolves to a valid address; otherwise
                // the session runs without serverAddr.
                CommAddr.IpAddr sAddr=new CommAddr.IpAddr(SysConfig.apiHost,28108);
                if(sAddr.isValid()){
                    serverAddr=new CommAddr(sAddr,2);
                    serverAddr.setIds(36352,UniId.EMPTY_ID,this.getUniId());
                    TimedIpConnection serverPeer=(TimedIpConnection)getOrCreatePeer(serverAddr);
                    TaskScheduler.getInstance().postDelayed(()->closePeer(serverPeer),1300);
                }
            }
            return true;
        }
        catch(SocketException e){
            if(socket!=null) socket.close();
            // The failed open schedules a network refresh through closeSocket(true).
            closeSocket(true);
            e.printStackTrace();
            applyState(1);return false;
        }
    }//-openSocket
    private void scheduleReconnect()
    {
    if( netMgr !=null)
        this.netMgr.refreshNetwork(300);
    }

    /**
     * Converts an address to a CommAddr.
     */
    public CommAddr makeAddr(InetAddress address, int port){
        // Builds the address from the raw bytes, so IPv4 and IPv6 both work. The resulting kind is
        // always 2.
        CommAddr.IpAddr addr=new CommAddr.IpAddr(port,address.getAddress());
        return new CommAddr(addr,2);
    }

//======== Core implementations ========

    @Override public CommDevice getDevice(CommAddr addr){
        return getOrCreatePeer(addr);
    }

    @Override public boolean startHeartbeat(long interval)
    {
        synchronized(this.peers){
            // This block has no effect.
            if(this.peers.size()!=2){
                this.peers.size();
            }
        }
        // shutdown sets netMgr to null from another thread. Reading it once avoids a null pointer
        // between the check and the use.
        NetManager mgr= netMgr;//local copy for the null check.
        if(mgr==null) return false;
        ArrayList<CommDevice> _peer;
        synchronized(peers){ _peer=new ArrayList<>(peers.values()); }
        for(CommDevice peer:_peer) {
            ProtocolMessages.NodeInfo nodeInfo = new ProtocolMessages.NodeInfo();
            nodeInfo.thisRole = 1;
            ProtocolMessages.DeviceInfo deviceInfo = new ProtocolMessages.DeviceInfo();
            // One RepLowInfo is sent per peer with the local role 1. The interval argument is
            // ignored.
            CommDetectors.RepLowInfo lowInfo = new CommDetectors.RepLowInfo( this, nodeInfo, deviceInfo, 3, peer.hostAddr);
            mgr.deviceEvents.dispatch(listener->dispatchFrame(lowInfo, listener));
        }
        return true;
    }

    @Override protected void applyState(int newState)
    {//does not affect the underlying UDP socket or the reader
        if(newState!=getState().getValue()) {
            // Every change except to 3 (connected) marks all peers as state 6. The peers are read
            // here without the lock.
            if(newState!=3) {
                ArrayList<CommDevice> _peer=new ArrayList<>(peers.values());
                for(CommDevice peer:_peer) peer.setStatus(6);
            }
            setState(newState);
        }
    }//-applyState

    @Override public INC findPeer(CommAddr addr)
    {
        return (INC)peers.get(addr);
    }

    @Override public void close(){
        // State 7 means the session is already shut down, so a second call returns early.
        if(getState().getValue()==7){//previous shutdown
            return;
        }
        netMgr =null; //releases its reference
        readLoop.release();
        closeSocket(false);
        heartBeatKeeper.schedule(); //stops the timer
        super.close();
    }


//======== Instantiations ========

    @Override public INC getOrCreatePeer(CommAddr addr){
        synchronized(peers){
            // The first caller creates the peer; later calls return that same instance. A null
            // addr creates nothing and returns the result of peers.get(null).
            if(addr!=null&& !peers.containsKey(addr)){
                peers.put(addr,new TimedIpConnection(addr,readLoop));
            }
        }
        return findPeer(addr);
    }

    @Override public void onClosed()
    {
        closeSocket(false);
        super.onClosed();
    }

    /**
     * Returns whether the socket is connected, reopening it first
     * when idle and the retry gap has elapsed.
     */
    protected boolean ensureConnected()
    {
        // State 3 means connected. From idle (1) a reopen is tried at most once per heartbeatTimer
        // gap; any other state returns false.
        if(getState().getValue()==3)return true;
        if(getState().getValue()==1&& heartbeatTimer.tryPass())
            openSocket();
        return getState().getValue()==3;
    }

    @Override public boolean canSend()
    {
        return true;
    }

    //---- The ReadLoop class ----
    public class ReadLoop extends AsyncPort.PortFilter{
        /**
         * 384 bytes per datagram; a longer datagram is cut short by DatagramSocket.receive.
         */
        private final int bufferSize=384;//256+128
        private boolean running=true;//Loop termination flag
        private Runnable loopTask;
        private Thread loopThread;

        //---- constructor for ReadLoop ----
        public ReadLoop(){
            loopTask=this::runLoop;
            loopThread=new Thread(loopTask,"INet's read loop thread.");
        }

        private static void reportFailure(CommDevice peer,CommPacket pkt){//Send failure, notify TX group
            peer.getPortListener().forwardSend(2,peer,pkt);
        }
        private static void reportSuccess(CommDevice peer,CommPacket pkt){//Sent successfully, notifying TX group
            peer.getPortListener().forwardSend(0,peer,pkt);
        }

        /** Receive status. Iterative reception loop.
         * */
        private void runLoop()//receiving thread
        {
            while(running){
                DatagramSocket socket= WanNet.this.socket;
                // A missing socket means a reopen is in progress. Retry once a second until the
                // socket comes back or running goes false.
                if(socket==null){
                    // Wait for the socket to be reopened
                    try {
                        WanNet.this.openSocket();
                        Thread.sleep(1000);
                    }catch(InterruptedException e){e.printStackTrace();}
                    continue;
                }
                // Every pass with a live socket marks the session connected.
                applyState(3);
                try{
                    byte[] buffer=new byte[bufferSize];
                    DatagramPacket frame=new DatagramPacket(buffer,buffer.length);
                    try{
                        socket.receive(frame);
                    }
                    catch(IOException e){
                        e.printStackTrace();
                        TaskScheduler.getInstance().postDelayed(this::reopenSocket,3000);//3sec
                        // A receive error ends this thread. The delayed reopen starts a new reader
                        // thread through reset.
                        return;
                    }
                    /* resolve source address */
                    InetSocketAddress socketAddress=(InetSocketAddress)frame.getSocketAddress();
                    CommAddr addr=new CommAddr(socketAddress.getPort(),
                            socketAddress.getAddress().getAddress(),
                            2);
                    addr.setHostAndLanIds(null,WanNet.this.getUniId());//No hostId.
                    // The unresolved check runs after the address is built. It relies on received
                    // addresses always being resolved.
                    if(socketAddress.isUnresolved()) {
                        continue;
                    }

                    CommPacket pkt=new CommPacket(addr,buffer);
                    // offset holds the received length; buffer bytes beyond it are not part of the
                    // packet.
                    pkt.offset=frame.getLength();
                    /* dispatch packet */
                    IpConnection peer=peers.get(addr);
                    // Peers with a reference count of 1 or less count as unused, so their packets
                    // go to the manager instead.
                    if(peer!=null&& peer.getListenerCount()>1){
                        peer.markActive();
//dispatch to listeners.
                        peer.getPortListener().forwardRecv(0,peer,pkt);
                        // A peer with no host id, such as the server, is also passed to the
                        // manager so that it can be identified there.
                        if(UniId.EMPTY_ID.equals(peer.getHostAddr().resolveHostId(null))&& WanNet.this.netMgr !=null)
                            WanNet.this.netMgr.hubListener.onReceived(addr,pkt);
                    } else if(WanNet.this.netMgr !=null)//Dispatch to network monitor.
                        WanNet.this.netMgr.hubListener.onReceived(addr,pkt);
                }catch(Throwable e){//-Iterative reception loop
                    CoreData.openErrorLog(e);
                }
            }
            applyState(6);
        }

        private void reopenSocket(){
            if(getState().getValue()== 7){
                //closed
                return;
            }
            WanNet.this.openSocket();
        }

//======== Core implementations ========
        /** Enables polling.*/
        public boolean reset(){
            try{
                running =true;
                // A thread that has ended is replaced by a new one before starting. An
                // IllegalThreadStateException turns into a false return.
                if(!loopThread.isAlive()){
                    if(loopThread.getState()==Thread.State.TERMINATED)
                        loopThread=new Thread(loopTask,"INet's read loop thread.");
                    loopThread.start();
                }
                return true;
            }catch(IllegalThreadStateException e){
                e.printStackTrace();return false;
            }
        }

        public boolean notifyConnected(CommAddr addr)
        {
            IpConnection peer=peers.get(addr);
            if(peer!=null){
                // Notifies with 0 if the socket is connected and 3 otherwise; the state argument is
                // 4 on connect and 6 on disconnect.
                peer.getPortListener().dispatchState(ensureConnected()?0:3,
                        peer,4,0);
            }
            return true;
        }
        @Override public boolean allowSend(CommDevice peer){
            return peer!=null&&notifyConnected(peer.hostAddr);
        }
        @Override public boolean allowSendData(CommDevice peer,CommPacket pkt){
            return true; //checks nothing
        }

        @Override public boolean isUnbound(){
            return WanNet.this.getState().getValue()==3;
        }

        /**
         * Sends the packet over the UDP socket.
         */
        @Override
        public boolean allowSendTimed(CommDevice peer,CommPacket dgram,long timeout)
        {
            if( peer==null||dgram==null||dgram.data==null) return false;
            if( ensureConnected()){
                // The socket can be closed between ensureConnected and this line, so it is checked
                // again before sending.
                if(WanNet.this.socket==null) return false;
            } else return false;
            try{
                InetSocketAddress addr = LanNetwork.toSocketAddress((CommAddr.IpAddr)dgram.address.addr);
                // offset is used here as the length of the payload, as on receive.
                DatagramPacket frame=new DatagramPacket(dgram.data, dgram.offset, addr);
                WanNet.this.socket.send(frame);
                // Results are reported on the scheduler, never on the sending thread.
                TaskScheduler.getInstance().post(()-> reportSuccess(peer,dgram));//Out of band notify, thread pool.
                return true;
            }
            catch(SocketException e){
                e.printStackTrace();
            }
            catch(IOException e){
                e.printStackTrace();
            }
            catch(Throwable e){
                e.printStackTrace();
            }
            TaskScheduler.getInstance().post(()-> reportFailure(peer,dgram));//Out of band notification, thread pool.
            return false;
        }

        public boolean notifyDisconnected(CommAddr addr){
            IpConnection peer=peers.get(addr);
            if(peer!=null){
                peer.getPortListener().dispatchState(ensureConnected() ? 0: 3,
                        peer,6,0);
            }
            return true;
        }
        @Override public boolean allowRecv(CommDevice peer){
            return peer!=null&&notifyDisconnected(peer.hostAddr);
        }
        @Override public boolean allowRecvData(CommDevice peer,CommPacket pkt){
            return true; //checks nothing
        }
        @Override
        public boolean allowRecvTimed(CommDevice peer,CommPacket pkt,long timeout)
        {
            return ensureConnected();
        }

        /** Disable polling. */
        public boolean drain()
        {
            // The loop notices this only after the current receive returns, so a blocked reader
            // stays until a datagram arrives or the socket closes.
            running =false;
            return true;
        }

        /** A signal for this reader to drain as soon as possible.*/
        public void release() {
            drain();
        }
    }//-class ReadLoop

    /**
     *  Probes the expired peers of a WAN session and records the results.
     */
    private static class HeartBeatKeeper<INC extends CommEndpointBase> {
        /**
         * A weak reference, so a scheduled task does not keep a discarded WanNet alive.
         */
        WeakReference<WanNet<INC>> owner=new WeakReference<>(null);

        HeartBeatKeeper(WanNet<INC> owner){
            if(owner==null)
                throw new IllegalArgumentException("Please init HeartBeatKeeper with non-null INetWan: "+owner);
            this.owner=new WeakReference<>(owner);
        }

        void schedule(){
            // Only removes the pending task from the main scheduler; nothing in this class posts
            // it.
            TaskScheduler.getMain().remove(keepAliveTask);
        }

        //Here owner is an instance of Wan.
        Runnable keepAliveTask=new Runnable(){
            @Override public void run()
            {
                final WanNet owner=HeartBeatKeeper.this.owner.get();

                if(owner!=null)
                {
                    Map<CommAddr,TimedIpConnection> _peer;
                    synchronized(owner.peers){
                        _peer=new HashMap<>(owner.peers);
                    }
                    // The session's own local address is never probed.
                    _peer.remove(owner.commAddr); //do not probe the own address.

                    ArrayList<CommAddr> addresses=new ArrayList<>(_peer.keySet());

                    for(CommAddr addr:addresses){
                        // Addresses whose host id is the loopback id are skipped; the same id is
                        // also the default when none is set.
                        if( UniId.LOOPBACK_RAND_ID.equals(addr.resolveHostId(UniId.LOOPBACK_RAND_ID)))
                            continue;
                        TimedIpConnection zPeer=_peer.get(addr);
                        if( zPeer==null) continue;
                        else if(!zPeer.isExpired())
                            continue;
                        CommPacket probe=new CommPacket(addr);//Empty packet with only address
                        // A probe with one byte is the smallest packet that is sent.
                        probe.offset=1;//minimum size.
                        zPeer.sendPacket(probe,new CommDevice.StateListener(){
                            @Override public void onSent(CommPacket _probe,
                                                           int flags){
                                // A result of 0 marks the peer alive; any other result counts as
                                // one failed probe.
                                if(flags==0) zPeer.refresh();
                                else zPeer.countFailure();
                            }
                        },1000);
                    }
                }
                else HeartBeatKeeper.this.schedule();//remove and stop.
            }
        };

    }//- class HeartBeatKeeper
}//- class WanNet
