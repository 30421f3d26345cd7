/*
 * Runs one UDP multicast socket on the local Wi-Fi address, keeps one IpConnection per remote
 * address, and finds devices by broadcasting heartbeat packets. The constructor checks the config,
 * derives the local and broadcast addresses, then opens the socket. openMulticastSocket publishes
 * the socket and starts the ReadLoop thread. That thread hands each datagram to the Heartbeat
 * parser and to any pending sendRequest listeners, then routes it to a peer or to the manager's
 * hub. Outgoing packets go through ReadLoop.allowSendTimed. Once the state reads 7, applyState
 * ignores every change and the read loop returns.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.TypeZeroDevice;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.BoundedCounter;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Network of a Local Area Network.
 *
 */
public class LanNetwork<INC extends CommEndpointBase> extends BaseNetwork
{
     // 成员变量：

    static private final String TAG = "j";              // 类名

    /**
     * Parent manager; it supplies the state listener, the hub listener and the device event
     * dispatcher used below.
     */
    private NetManager manager = null;
    /**
     * Current socket, null between closeSocket and a successful open. ReadLoop copies it into a
     * local once per pass, so a concurrent close makes receive throw instead of the loop reading a
     * cleared field.
     */
    private DatagramSocket socket = null;
    /**
     * Peers keyed by remote CommAddr; creation and iteration synchronize on this map.
     */
    private HashMap<CommAddr, IpConnection> peers = new HashMap<>();

    /**
     * Broadcast target on fixed port 18188, or null when the Wi-Fi info has no broadcast address;
     * sendBroadcast sends through the peer stored at this key.
     */
    private CommAddr broadcastAddr = null;
    /**
     * Replaced by a new instance on each successful socket open and on close, so state held by the
     * old one (counter, partial replies) is dropped.
     */
    private Heartbeat heartbeat = null;

   // 构造器：

    /**
     * A INet Network is available at the given address and provide communication
     * capability for connected devices(peers).
     *
     * @param config    {IP-type, Addr, Port}
     * @param manager   parent instance.
     * @throws IllegalArgumentException if config is not INetLanConfig, or the manager or host address is null.
     */
    public LanNetwork(NetworkModels.DeviceRecordBase config, NetManager manager, LanComm.WifiInfo2 wifiInfo)
    {
        super(config);
         // config 不合法
        if(!(config.getExtend() instanceof NetworkModels.AlertState))
            throw new IllegalArgumentException("INetLan must init with a NetworkConfig.INetLanConfig.");

         // 设置
        if (manager == null || wifiInfo == null || wifiInfo.hostAddr == null)
            throw new IllegalArgumentException("INetLan must init with a non-null INetManager & hostAddr_.");
        this.manager = manager;
        // Registered before the applyState(1) below, so the manager's listener is already in the
        // list for the first state change.
        stateListeners.add(this.manager.stateListener);

        localIp = wifiInfo.hostAddr.getIpAddr();
        if(localIp != null) localIp.isZero();

         // 主机地址寻址
        hostIp = localIp.toNetwork();
        // Copies localIp's IP type: 0 stays 0, and any other value becomes 1.
        commAddr = new CommAddr(localIp, localIp.getIpType() != 0 ? 1 : 0);
        commAddr.setHostAndLanIds(uniId, getUniId());

        CommAddr.IpAddr broadcastIp = null;
        if (wifiInfo.broadcastAddr != null) {
            broadcastIp = wifiInfo.broadcastAddr.getIpAddr();
        }

         // 广播地址寻址
        if (broadcastIp != null) {
            // The broadcast address has no host id, only this network's id, so it never equals a
            // received sender address, which carries the peer's id.
            broadcastAddr = new CommAddr(new CommAddr.IpAddr(18188, broadcastIp.getIpBytes()), 2);
            broadcastAddr.setHostAndLanIds(null, getUniId());
        }

         // 心跳
        heartbeat = new Heartbeat(this, broadcastAddr);

         // 打开多播插口
        applyState(1);
        // Opened last because openMulticastSocket gives up in state 1 while commAddr is null.
        openMulticastSocket();
    }

   // 内联类：

    /**
     * Receives datagrams on the network's socket and filters the sends and
     * receives of its peers.
     */
    public class ReadLoop extends AsyncPort.PortFilter {
        /**
         * receive truncates a datagram longer than 384 bytes to this size, and the packet's length
         * then reports 384.
         */
        private final int bufferSize = 384;
        /**
         * The thread body is release(). It is created once per ReadLoop, and a Java thread can be
         * started only once.
         */
        private Runnable readTask = this::release;
        private Thread readThread = new Thread(readTask, "INet's read loop thread");
        /**
         * Only reset writes this field, and always to true.
         */
        private boolean running = true;

        /**
         * Each pass blocks until a datagram arrives, builds a CommPacket, shows it to the
         * heartbeat parser and the pending requests, then routes it to a peer. With no socket it
         * tries to open one and sleeps a second before the next pass.
         */
        private void release()
        {
            while(running) {
                // Checked only between datagrams: a receive in progress is not interrupted by a
                // move to state 7.
                if (getState().getValue() == 7) return;

                DatagramSocket socket = LanNetwork.this.socket;
                if (socket == null) {
                    try {
                        openMulticastSocket();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Marks the network ready on each pass. applyState returns at once when the state
                // is already 3, so the tick task is scheduled only on the first entry.
                applyState(3);

                 // 监听循环开始
                try {
                    // A new buffer per datagram, because the CommPacket built below keeps this
                    // array.
                    byte[] data = new byte[bufferSize];
                    DatagramPacket inPacket = new DatagramPacket(data, data.length);

                    long nowMillis = System.currentTimeMillis();
                    try {
                        do {
                            try {
                                // A timeout only re-arms the receive, because continue in a
                                // do-while(true) goes straight back into the loop; only a datagram
                                // or another IOException leaves it.
                                socket.setSoTimeout(3000);
                             // 进入阻塞并接受数据包
                            socket.receive(inPacket);
                            }catch (SocketTimeoutException e){
                               continue;
                            }
                            nowMillis = System.currentTimeMillis();
                            break;
                        } while (true);
                    } catch (IOException ioError) {
                        // Any other socket error closes and reopens the socket and this thread
                        // carries on reading; openMulticastSocket() calls reset(), which starts the
                        // thread again only when it is no longer alive.
                        closeSocket();
                        openMulticastSocket();
                        ioError.printStackTrace();
                        continue;
                    }

                    InetSocketAddress addr = (InetSocketAddress) inPacket.getSocketAddress();
                    // The sender's port and raw IP bytes make a type-2 address, the same type as
                    // the broadcast address, tagged with this network's id.
                    CommAddr hostAddr = new CommAddr(addr.getPort(), addr.getAddress().getAddress(), 2);
                    hostAddr.setHostAndLanIds(null, getUniId());

                    if (addr.isUnresolved()) continue;

                    // offset holds the received byte count; the rest of the 384-byte buffer stays
                    // zero.
                    CommPacket frame = new CommPacket(hostAddr, data);
                    frame.offset = inPacket.getLength();

                    IpConnection peer;
                    // Looked up before parseRole, so a known peer is marked active whether or not
                    // the frame is a role reply.
                    peer = peerNamedBy(frame, hostAddr);
                    // Returns a record only while a heartbeat window is active and this sender has
                    // sent both a role reply and a device-info reply.
                    LanNetwork.PeerRecord peerRecord = LanNetwork.this.heartbeat.parseRole(frame, hostAddr);
                    // Every datagram also goes to every pending sendRequest listener, and each
                    // listener filters for its own reply.
                    LanNetwork.this.dispatchToPeers(frame, hostAddr);

                    // A complete record stays in pendingRequests, so each later role or info reply
                    // from the same sender raises this event again. The address gains the reported
                    // device id, a peer is created if none exists, and every manager device
                    // listener gets onLowInfoChanged.
                    if (peerRecord != null && peerRecord.isComplete()) {
                        CommDetectors.RepLowInfo info = new CommDetectors.RepLowInfo(LanNetwork.this, peerRecord.repRole, peerRecord.repInfo, peerRecord.roleCode, hostAddr);
                        hostAddr.setHostAndLanIds(info.devId, LanNetwork.this.getUniId());
                        if (peer == null) {
                            peer = getOrCreatePeer(hostAddr);
                            peer.markActive();
                        }
                        LanNetwork.this.manager.deviceEvents.dispatch(cb -> notifyReceived(info, cb));
                    }

                    if (peer != null) {
                        peer.markActive();

                        // A peer with at most one reference goes to the manager's frame handler;
                        // shared peers get the frame on their own channel: its open receive, else
                        // its listeners (the device bound on it, the hub): a device's later report.
                        if (peer.getListenerCount() <= 1) {
                            LanNetwork.this.manager.hubListener.onReceived(hostAddr, frame);
                        } else if (!peer.getPortListener().forwardRecv(0, peer, frame)) {
                            // Copied to an effectively final local so the lambda can capture it.
                            IpConnection named = peer;
                            named.listeners.dispatch(l -> l.onReceived(named.getHostAddr(), frame));
                        }
                    }
                } catch (Throwable t) {
                    // A failure while handling one datagram is logged, and the loop goes on to the
                    // next.
                    CoreData.openErrorLog(t);
                }
            }

            applyState(6);
        }

        private static void notifyReceived(CommDetectors.RepLowInfo info, CommDetectors.CommListener cb)
        {
            cb.onLowInfoChanged(info);
        }

        /**
         * Starts the read thread if it is not alive. A thread that has already run to its end
         * cannot start again, so start throws and reset returns false; openMulticastSocket then
         * sets state 6.
         */
        public boolean reset()
        {
            try {
                running = true;
                if (!readThread.isAlive()) readThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Send results go through the peer's port listener with code 2 for failure and 0 for
         * success. Both are posted on the secondary scheduler, so they arrive after allowSendTimed
         * has returned.
         */
        private static void notifyFailed(CommDevice peer, CommPacket packet)
        {
            peer.getPortListener().forwardSend(2, peer, packet);
        }

        private static void notifySucceeded(CommDevice peer, CommPacket packet)
        {
            peer.getPortListener().forwardSend(0, peer, packet);
        }

        @Override
        public boolean allowSend(CommDevice peer)
        {
            // Any non-null peer may send; activatePeer only notifies the peer's listener and
            // always returns true.
            if(peer == null) return false;
            return activatePeer(peer.hostAddr);
        }
        @Override
        public boolean allowSendData(CommDevice peer, CommPacket data)
        {
            return true;
        }
        @Override
        public boolean allowSendTimed(CommDevice peer, CommPacket data, long timeout)
        {
            // A send needs a non-null peer, packet and data, and a ready network; the readiness
            // check may first try to reopen the socket.
            if (peer == null || data == null || data.data == null) return false;
            if (!isNetworkReady()) return false;

            try {
                // The destination comes from the packet's own address, not from the peer, and
                // offset is the number of bytes sent.
                InetSocketAddress sockAddr = LanNetwork.toSocketAddress((CommAddr.IpAddr) data.address.addr);
                DatagramPacket outPacket = new DatagramPacket(data.data, data.offset, sockAddr);
                socket.send(outPacket);
                TaskScheduler.secondary().post(()->notifySucceeded(peer, data));
                return true;
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Reached after any exception, including one from a socket that was closed or cleared
            // after the readiness check.
            TaskScheduler.secondary().post(()->notifyFailed(peer, data));
            return false;
        }

        @Override
        public boolean isUnbound()
        {
            // True exactly while the network is in state 3.
            return getState().getValue() == 3;
        }

        public boolean activatePeer(CommAddr hostAddr)
        {
            IpConnection peer = peers.get(hostAddr);
            // Sends event 4 to the peer's listener, with status 0 when ready and 3 otherwise;
            // deactivatePeer sends the same message with event 6.
            if(peer != null) peer.getPortListener().dispatchState(isNetworkReady() ? 0 : 3, peer, 4, 0);

            return true;
        }
        @Override
        public boolean allowRecv(CommDevice peer)
        {
            if (peer == null) return false;
            return deactivatePeer(peer.hostAddr);
        }
        @Override
        public boolean allowRecvData(CommDevice peer, CommPacket data)
        {
            return true;
        }
        @Override
        public boolean allowRecvTimed(CommDevice peer, CommPacket data, long timeout)
        {
            // A timed receive depends only on readiness, because frames reach peers through the
            // read loop.
            return isNetworkReady();
        }

        /**
         * Called from allowRecv for each non-null peer; it always returns true, and an unknown
         * address gets no notification.
         */
        public boolean deactivatePeer(CommAddr hostAddr)
        {
            IpConnection peer = peers.get(hostAddr);
            if(peer != null) peer.getPortListener().dispatchState(isNetworkReady() ? 0 : 3, peer, 6, 0);

            return true;
        }
    }

    /**
     * Collects one sender's role reply and device-info reply, which arrive as separate heartbeat
     * replies; roleCode holds the session version of the role packet.
     */
    static public class PeerRecord
    {
        CommAddr addr;
        ProtocolMessages.NodeInfo repRole;
        ProtocolMessages.DeviceInfo repInfo;
        int roleCode;

        public PeerRecord(CommAddr addr, ProtocolMessages.NodeInfo repRole, ProtocolMessages.DeviceInfo repInfo, int roleCode) {
            this.addr = addr;
            this.repRole = repRole;
            this.repInfo = repInfo;
            this.roleCode = roleCode;
        }

        /**
         * Checks the address, role and info; roleCode is not part of the check.
         */
        boolean isComplete()
        {
            return addr != null && repRole != null && repInfo != null;
        }

        @Override
        public String toString() {
            return "{ addr: "+addr+", repRole: "+repRole+", repInfo: "+repInfo+" }";
        }
    }

    /**
     * Discovery pulses driven by a counter. Each scheduleHeartbeat raises the counter and
     * schedules one decrease. While the counter is above zero, the discover and announce packets
     * are broadcast every 750 ms, starting at once, and replies are collected per sender. When the
     * counter falls to zero the pulses stop and all partial replies are dropped.
     */
    static public class Heartbeat
    {
        public static class HeartbeatListener extends Observer<Heartbeat> {

        }
        public final CallbackList<HeartbeatListener> listeners = new CallbackList<>();
        /**
         * Partial replies keyed by sender address; cleared whenever pulses stop.
         */
        private final HashMap<CommAddr, PeerRecord> pendingRequests = new HashMap<>();

        private CommPacket discoverPacket = null;
        private CommPacket announcePacket = null;
        private LanNetwork owner;
        private CommAddr localAddr;
        private long lastActivity = -1;
        /**
         * True while pulses run; compareAndSet makes each start and each stop take effect once per
         * cycle.
         */
        private AtomicBoolean active = new AtomicBoolean(false);

        public Heartbeat(LanNetwork owner, CommAddr localAddr) {
            this.owner = owner;
            this.localAddr = localAddr;

            // Field initializers run before this body, so ticker and tickListener already exist
            // here.
            ticker.listeners.add(tickListener);
        }

        /**
         * Built on first use and then reused, with the lock taken only while the cached packet is
         * null. It carries this phone's id and address index in an address record under segment id
         * -30584, so later changes to the phone's id are not seen until a new Heartbeat is made.
         */
        private CommPacket buildDiscoverPacket()
        {
            if(discoverPacket == null) {
                synchronized (Heartbeat.this) {
                    if(discoverPacket == null) {
                        discoverPacket = new CommPacket(localAddr);

                        ProtocolMessages.AddressRecord addrRecord = new ProtocolMessages.AddressRecord();
                        TypeZeroDevice thisPhone = CoreData.getInstance().getThisPhone();
                        addrRecord.myId = (UniId) thisPhone.getUniId().clone();
                        addrRecord.thisRole = (byte) thisPhone.getAddrIndex();

                        ProtocolMessages.SegmentFrame segment = TypeZeroDevice.wrapPacket(addrRecord, 0);
                        segment.id = -30584;

                        ProtocolMessages.SessionPacket sessionPack = new ProtocolMessages.SessionPacket();
                        sessionPack.configure(new UniId(0, 0), new UniId(0, 0), 0, thisPhone.getUniId(), thisPhone.getNetId());
                        sessionPack.schedule = segment;

                        BufProcessor buffer = new BufProcessor(discoverPacket.data, 0);
                        buffer.writeWith(sessionPack);

                        // The encoded length, which is the number of bytes allowSendTimed sends.
                        discoverPacket.offset = buffer.getWritePos();
                    }
                }
            }
            return discoverPacket;
        }

        /**
         * Cached the same way as the discover packet; it carries a timestamp record under segment
         * id -32640, addressed to localAddr.
         */
        private CommPacket buildAnnouncePacket()
        {
            if(announcePacket == null) {

                synchronized (Heartbeat.this) {
                    if(announcePacket == null) {
                        announcePacket = new CommPacket(localAddr);

                        ProtocolMessages.Timestamp timestamp = new ProtocolMessages.Timestamp();

                        ProtocolMessages.SegmentFrame segment = TypeZeroDevice.wrapPacket(timestamp, 2);
                        segment.id = -32640;

                        TypeZeroDevice thisPhone = CoreData.getInstance().getThisPhone();

                        ProtocolMessages.SessionPacket sessionPack = new ProtocolMessages.SessionPacket();
                        sessionPack.schedule = segment;
                        sessionPack.configure(new UniId(0, 0), new UniId(0, 0), 0, thisPhone.getUniId(), thisPhone.getNetId());

                        BufProcessor buffer = new BufProcessor(announcePacket.data, 0);
                        buffer.writeWith(sessionPack);
                        announcePacket.offset = buffer.getWritePos();
                    }
                }
            }
            return announcePacket;
        }
        /**
         * Parses one datagram as a session packet followed by a checksum flag. lengthA 1 is a role
         * reply and 3 is a device-info reply. Returns null when no window is active, for a
         * datagram from this network's own address, for packets that fail to parse or have a
         * non-zero flag, and for any other kind.
         */
        public PeerRecord parseRole(CommPacket packet, CommAddr client)
        {
            if(!active.get()) return null;

            if(owner.commAddr.equals(client)) return null; // when host's(local) data, not a remote data.

            BufProcessor buffer = new BufProcessor(packet.data, 0);
             // create a default object to receive objectInfo.
            ProtocolMessages.SessionPacket sessionPack = new ProtocolMessages.SessionPacket();
            ProtocolMessages.SegmentFrame segment = sessionPack.schedule = new ProtocolMessages.SegmentFrame();
            ProtocolMessages.ConditionalFlag checkSum = new ProtocolMessages.ConditionalFlag();
             // read a packet and return if data invalid.
            try {
                buffer.readWith(sessionPack);
            } catch (RuntimeException e) {
                // A packet that fails to parse is treated as something other than a heartbeat
                // reply.
                return null;
            }
            buffer.readWith(checkSum);
            if(checkSum.type != 0) return null;
             // check segment type.(A source address packet or a device packet.)
            switch (segment.lengthA) {
                case 1:
                     // return for a feedback packet of role.
                    ProtocolMessages.NodeInfo repRole = new ProtocolMessages.NodeInfo();
                    repRole.decode(buffer);
                     // return for an invalid role packet.
                    if(!repRole.myId.hasValue() || repRole.thisRole < 0 || repRole.thisRole > 4 || repRole.getProtocolVersion() > 1)
                        return null;
                     // record and wait the info come to complete.
                    synchronized (pendingRequests) {
                        // A repeated role reply keeps the first record; its role and roleCode are
                        // not replaced.
                        PeerRecord r = pendingRequests.get(client);
                        boolean newRec = r == null;
                        if(newRec) {
                            r = new PeerRecord(client, repRole, null, sessionPack.version);

                            r.addr = client;
                            r.repRole = repRole;

                            pendingRequests.put(client, r);
                        }
                        // A first role reply yields null. A repeated role reply after the info has
                        // arrived yields the record.
                        return r.repInfo != null ? r : null;
                    }
                case 3:
                     // record and wait the info come to complete. (or ignore it if no role was recorded.)
                    synchronized (pendingRequests) {
                        // Info without an earlier role reply is dropped and null returned.
                        // Otherwise the latest info replaces any earlier one, and the record goes
                        // back for the caller's isComplete check.
                        PeerRecord r = pendingRequests.get(client);
                        if(r != null) {
                            ProtocolMessages.DeviceInfo repInfo = new ProtocolMessages.DeviceInfo();
                            repInfo.decode(buffer);
                            r.repInfo = repInfo;
                        }
                        return r;
                    }
            }

            return null;
        }

         // 计时器：

        private Runnable pulseTask = new Runnable() {
            // Broadcasts discover and then announce on each run; once inactive, the task cancels
            // itself.
            @Override
            public void run() {
                if(active.get()) {
                    owner.sendBroadcast(buildDiscoverPacket(), null);
                    owner.sendBroadcast(buildAnnouncePacket(), null);
                } else
                    TaskScheduler.secondary().cancel(this);
            }
        };
        private BoundedCounter ticker = new BoundedCounter(0) {
            @Override
            protected boolean allowChange(long oldValue, long step) {
                // Refuses any change that would take the counter below zero.
                return oldValue + step >= 0;
            }
        };
        private BoundedCounter.CounterListener tickListener = new BoundedCounter.CounterListener() {
            private void startPulse()
            {
                // Only a rise from inactive starts pulses. It records lastActivity, schedules
                // drain in 10 s and notifies onStart.
                if(active.compareAndSet(false, true)) {
                    lastActivity = System.currentTimeMillis();
                    TaskScheduler.secondary().scheduleOnce(Heartbeat.this::drain, 10000);
                    TaskScheduler.secondary().schedule(pulseTask, 750, 0);
                    listeners.dispatch(LanComm.Observer::onStart);
                }
            }
            @Override
            public void onChanged(long newValue, long oldValue) {
                // A fall to 0 stops pulses and clears replies once, but onStop is sent on every
                // fall to 0. Any rise calls startPulse, which does nothing while already active.
                if(newValue == 0 && oldValue > 0) {
                    if (active.compareAndSet(true, false)) {
                        synchronized (pendingRequests) {
                            pendingRequests.clear();
                        }
                        TaskScheduler.secondary().cancel(pulseTask);
                    }
                    listeners.dispatch(LanComm.Observer::onStop);
                }
                else if(newValue > oldValue)     startPulse();
            }
        };

        /**
         * Lowers the counter by one now, the same step tickRunner takes when it fires.
         */
        public void pulse()
        {
            tickRunner.run();
        }

        private Runnable tickRunner = new Runnable() {
            @Override
            public void run() {
                ticker.decrease();
            }
        };

        /**
         * Each call raises the counter by one and schedules one decrease after the interval,
         * capped at 15 s. For example, calls at 0 ms and 500 ms with 1200 ms keep pulses running
         * until the second decrease at 1700 ms.
         */
        public void scheduleHeartbeat(long interval)
        {
            if(interval > 15000) interval = 15000;
            ticker.increase();
            TaskScheduler.secondary().scheduleOnce(tickRunner, interval);
        }

        public void drain()
        {
            while (lastActivity > 0 && lastActivity - System.currentTimeMillis() > 20 * 1000 && ticker.getValue() > 0) {
                ticker.decrease();
            }
        }

        public boolean isAlive()
        {
            return true;
        }
    }

     // 接口方法

    @Override
    public CommDevice getDevice(CommAddr addr)
    {
        // Looks up or creates the peer through this class's getOrCreatePeer.
        return getOrCreatePeer(addr);
    }

    /**
     * Return a Peer-object of the given(client) Address uint the peer has not been added to this, it will be generated.
     *
     * @param client whe peer's address
     * @return a peer-object
     */
    public IpConnection getOrCreatePeer(CommAddr client)
    {
        // A null address creates nothing, and getPeer(null) then returns null because no null key
        // is ever stored.
        synchronized (peers) {
            if(client != null && !peers.containsKey(client)) {
                // Each new peer is given this network's ReadLoop.
                IpConnection peer = new IpConnection(client, readLoop);
                peer.addListener(manager.hubListener);   // the hub is the first listener; a device binding it makes it shared
                peers.put(client, peer);
            }
        }
        return getPeer(client);
    }

    /**
     * Return a peer object of the given(client) Address uint it is contained in current IpNetwork,
     * or null. (it will not be generated when not found.)
     *
     * @param client the peer's address.
     * @return a peer-object or null.
     */
    public IpConnection getPeer(CommAddr client) {
        return peers.get(client);
    }

    /**
     * The peer at the frame's address that stands for the device the frame names (its source short
     * id: a gateway has one peer per device behind it), else the peer that the address finds.
     */
    private IpConnection peerNamedBy(CommPacket frame, CommAddr hostAddr) {
        ProtocolMessages.SessionPacket session = new ProtocolMessages.SessionPacket();
        session.schedule = new ProtocolMessages.SegmentFrame();
        try {
            // Parses only the received bytes, a copy up to offset; a frame that fails to parse
            // falls back to a plain lookup by address.
            new BufProcessor(java.util.Arrays.copyOf(frame.data, frame.offset), 0).readWith(session);
        } catch (RuntimeException e) {
            return peers.get(hostAddr);
        }
        synchronized (peers) {
            // Returns the first peer whose address matches and whose short id equals the frame's
            // source short id; otherwise the peer stored under the address key.
            for (IpConnection p : peers.values())
                if (hostAddr.equals(p.getHostAddr()) && p.getHostAddr().getShortId() == session.body.srcShort) return p;
        }
        return peers.get(hostAddr);
    }

    /**
     * Always returns true, whether or not a peer was stored under the key.
     */
    public boolean removePeer(CommAddr client)
    {
        peers.remove(client);
        return true;
    }

    /**
     * Closes the socket (state 6), then removes peers, then clears the addresses. Once commAddr is
     * null, openMulticastSocket returns false at once, so the read loop cannot reopen the socket.
     * A new Heartbeat with a null address replaces the current one.
     */
    @Override
    public void close()
    {
        closeSocket();
        clearPeers();
        commAddr = null;
        hostIp = null;
        broadcastAddr = null;
        heartbeat = new Heartbeat(this, null);
        pendingResponses.clear();
        super.close();
    }

    public void clearPeers()
    {
        // Keys are collected under the lock and removed after it is released. The peer at the
        // heartbeat's address, the broadcast peer, is kept.
        LinkedList<CommAddr> errors = new LinkedList<>();
        synchronized (peers) {
            for(CommAddr a : peers.keySet()) {
                if(!a.equals(heartbeat.localAddr)) errors.add(a);
            }
        }

        for(CommAddr a : errors) removePeer(a);
    }

    @Override
    public boolean startHeartbeat(long interval)
    {
        // Refused unless the network is in state 3; isAlive always returns true.
        if(getState().getValue() != 3 || !heartbeat.isAlive())
            return false;

        // Only one window runs at a time: the flag is set here and cleared by the stopHeartbeat
        // scheduled below, and calls during a window still return true. Intervals outside (0, 10
        // s) become 10 s: 0 becomes 10000, 5000 stays 5000, 12000 becomes 10000.
        if(startHeartbeat.compareAndSet(false, true)) {
            if (interval <= 0 || interval >= 10 * 1000) interval = 10 * 1000;
            heartbeat.scheduleHeartbeat(interval);
            // When the interval ends, two decreases are due for this one raise: tickRunner's and
            // stopHeartbeat's pulse. The ticker refuses any decrease that would go below zero.
            TaskScheduler.secondary().scheduleOnce(this::stopHeartbeat, interval);
        }
        return true;
    }

    /**
     * Sends an address packet (relay servers, binary server name and port, the peer's short id and
     * the global network) to a peer that is already known, resending it every 1.5 s on the primary
     * scheduler. Each try registers a listener that the read loop feeds every datagram, and an ID
     * reply (lengthA 11) reports success. Returns false when the info is not binary or no peer
     * exists at its address.
     */
    public boolean sendRequest(CommDetectors.NetInfo netInfo)
    {
        boolean sent = false;

        if(netInfo != null && netInfo instanceof CommDetectors.BinaryNetInfo) {
            CommDetectors.BinaryNetInfo info = (CommDetectors.BinaryNetInfo) netInfo;
            CommPacket frame = new CommPacket(info.lowDevInfo.addr);

            ProtocolMessages.AddressPacket addrPack = new ProtocolMessages.AddressPacket();
            addrPack.myId = info.netId;
            for(NetworkModels.KeyEntry rs : info.relayServers) {
                if(rs != null) addrPack.addNetEntry(rs);
            }
            addrPack.addNameAndPort(info.binaryServer, info.binaryPort);
            addrPack.hops = BitUtils.toShort(addrPack.hops, info.devRoleInfo.shortId);
            addrPack.netId = info.globalNetwork;

            ProtocolMessages.SegmentFrame segment = TypeZeroDevice.wrapPacket(addrPack, 10);
            segment.id = -31098;

            TypeZeroDevice thisPhone = CoreData.getInstance().getThisPhone();

            ProtocolMessages.SessionPacket sessionPack = new ProtocolMessages.SessionPacket();
            sessionPack.schedule = segment;
            sessionPack.configure(new UniId(0, 0), info.netId, 0, thisPhone.getUniId(), thisPhone.getNetId());

            BufProcessor buffer = new BufProcessor(frame.data, 0);
            buffer.writeWith(sessionPack);

            frame.offset = buffer.getWritePos();

            CommDevice peer = getPeer(info.lowDevInfo.addr);
            if (peer != null) {

                AtomicInteger timeouts = new AtomicInteger(0);
                Runnable retry = new Runnable() {
                    private static void deliver(CommDetectors.NetInfo n, CommDetectors.CommListener l) {
                        l.onNetInfoChanged(n, false);
                    }
                    private static void deliverAck(CommDetectors.NetInfo n, CommDetectors.CommListener l) {
                        l.onNetInfoChanged(n, true);
                    }
                    public void run() {

                        // With no reply, runs 1 to 10 send and run 11 reports failure. After a
                        // success the counter is 20, so the next run reaches 21 and only cancels.
                        int count = timeouts.incrementAndGet();
                        if (count > 20) {
                            TaskScheduler.primary().cancel(this);
                            return;
                        }
                        if (count > 10){
                            TaskScheduler.primary().cancel(this);
                            synchronized (pendingResponses) {
                                pendingResponses.remove(addrPack.myId);
                            }
                            manager.deviceEvents.dispatch(cb -> deliver(netInfo, cb));
                            return;
                        }
                        peer.sendPacket(frame, null);

                        CommDevice.StateListener listener = new CommDevice.StateListener() {

                            @Override
                            public void onReceived(CommPacket data, int status) {
                                // This listener gets every datagram the read loop receives, so it
                                // accepts only status 0, segment kind 11 and a zero checksum flag.
                                if(status != 0) return;
                                 // 接受处理器
                                BufProcessor buffer = new BufProcessor(data.data, 0);
                                ProtocolMessages.SessionPacket sessionPack = new ProtocolMessages.SessionPacket();
                                ProtocolMessages.SegmentFrame segment = sessionPack.schedule = new ProtocolMessages.SegmentFrame();
                                sessionPack.decode(buffer);
                                ProtocolMessages.ConditionalFlag checkSum = new ProtocolMessages.ConditionalFlag();
                                checkSum.decode(buffer);

                                if(segment.lengthA != 11 || checkSum.type != 0) return;

                                 // 成功获取到 ID包：
                                buffer.readWith(new ProtocolMessages.IdPacket());

                                // Makes the next scheduled run end the retries without a failure
                                // report.
                                timeouts.set(20);
                                synchronized (pendingResponses) {
                                    pendingResponses.remove(addrPack.myId);
                                }
                                manager.deviceEvents.dispatch(cb -> deliverAck(info, cb));
                            }
                        };
                        synchronized (pendingResponses) {
                            // Keyed by netId, so each retry replaces the listener from the
                            // previous try.
                            pendingResponses.put(addrPack.myId, listener);
                        }
                    }
                };
                sent = TaskScheduler.primary().schedule(retry, 1500, 0);
            }
        }

        return sent;
    }

    public boolean stopHeartbeat()
    {
        // Only the call that clears the flag lowers the counter; later calls just return true.
        if(startHeartbeat.compareAndSet(true, false)) {
            heartbeat.pulse();
        }
        return true;
    }

    /**
     * Unlike findPeer, this creates the peer when it is missing.
     */
    public CommEndpointBase findEndpoint(CommAddr addr)
    { return getOrCreatePeer(addr); }

    @Override
    public CommEndpointBase findPeer(CommAddr addr)
    { return getPeer(addr); }

     // Lan 特有：

    protected boolean isNetworkReady()
    {
        // In state 1 a reopen is tried only when retryTimer, built with a 20 s gap, lets it pass;
        // other states that are not 3 just report not ready.
        if(getState().getValue() == 3) return true;
        if(getState().getValue() == 1 && retryTimer.tryPass())
            openMulticastSocket();

        return getState().getValue() == 3;
    }

    public void sendBroadcast(CommPacket packet, CommDevice.StateListener listener)
    {
        // With no broadcast address the peer is null and allowSendTimed sends nothing.
        readLoop.allowSendTimed(getPeer(broadcastAddr), packet, -1);
    }

     // 内部辅助：

    protected synchronized void applyState(int newState)
    {
        if(newState == getState().getValue()) return;
        if(getState().getValue() == 7) return;

        // Entering status 3 starts tick() every 15 s, the first after a second; any other state stops it
        // and moves every peer to state 6.
        if(newState == 3)
            TaskScheduler.primary().schedule(tickTask, 15 * 1000, 1000);
        else {
            TaskScheduler.primary().cancel(tickTask);
            // Peers are copied under the lock and updated outside it.
            ArrayList<CommDevice> array;
            synchronized (peers) {
                array = new ArrayList<>(peers.values());
            }
            for(CommDevice peer: array) peer.setStatus(6);
        }

        setState(newState);
    }

     // Lan 特有变量：

    int tickCount = 0;
    /**
     * A single instance, so the cancel in applyState matches the task scheduled there.
     */
    final Runnable tickTask = ()-> this.tick();
    /**
     * Initialized with the other fields before the constructor body runs, so the constructor's
     * openMulticastSocket can use it.
     */
    private ReadLoop readLoop = new ReadLoop();
    /**
     * Limits reopen attempts from isNetworkReady to one per 20 s.
     */
    private Util.Gap retryTimer = new Util.Gap(20 * 1000);
    /**
     * Set while a startHeartbeat window is open.
     */
    private AtomicBoolean startHeartbeat = new AtomicBoolean(false);
    /**
     * Pending sendRequest listeners keyed by net id; the read loop offers each datagram to all of
     * them.
     */
    private Map<UniId, CommDevice.StateListener> pendingResponses = new HashMap<>();

    /**
     * Bind a multicast socket to the local address, retrying up to 6 times.
     *
     * @return true -- bind success.
     */
    private synchronized boolean openMulticastSocket() {

        // After close, commAddr is null, so opening stops in state 1.
        if (commAddr == null) {
            applyState(1);
            return false;
        }

        InetSocketAddress a;
        DatagramSocket socket = null;

        // At most 6 attempts. Each closes the previous socket first and binds to localIp's zero-IP
        // form on its current port.
        int retry = 0;
        while (retry++ < 6) {
            try {
                closeSocket();
                applyState(2);

                a = toSocketAddress(localIp.withZeroIp());
                socket = new MulticastSocket(a);
                socket.setBroadcast(true);

                // The socket is published before the read thread starts: a thread that found none
                // opened another and slept a second, refusing every send in that gap.
                this.socket = socket;
                // If reset fails, the state goes to 6 and the loop tries again with a new socket.
                if (readLoop.reset()) {
                    // A fresh Heartbeat replaces the old one together with its ticker.
                    getOrCreatePeer(broadcastAddr);
                    this.heartbeat = new Heartbeat(this, broadcastAddr);
                    return true;
                } else applyState(6);
            } catch (IOException e) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                closeSocket();
                e.printStackTrace();
                // A failed bind moves the port by -99 to 99, because nextInt() % 100 keeps the
                // sign, and any port under 2048 becomes 4096. For example, 2050 minus 40 gives
                // 2010, which becomes 4096.
                localIp.port += new Random().nextInt() % 100;
                if (localIp.port < 2048) localIp.port = 4096;
            }
        }
        // All six attempts failed: back to state 1, from which isNetworkReady may retry later.
        applyState(1);
        return false;
    }

    private synchronized void closeSocket()
    {
        // State 6 comes first, which stops the tick task and sets every peer to 6 before the
        // socket closes.
        applyState(6);

        if (socket != null) {
            if (socket.isConnected()) socket.disconnect();
            socket.close();
            socket = null;
        }
    }

    /**
     * Ticks 1, 3, 5 and so on each start a 1.2 s heartbeat window, so with ticks every 15 s
     * discovery runs about every 30 s while ready. Each tick also has every peer run checkIdle.
     */
    private void tick()
    {
        if(tickCount++ % 2 == 0) heartbeat.scheduleHeartbeat(1200);

        ArrayList<IpConnection> array;
        synchronized (peers) {
            array = new ArrayList<>(peers.values());
        }
        for(IpConnection peer: array) peer.checkIdle();
    }

    private boolean dispatchToPeers(CommPacket data, CommAddr hostAddr)
    {
        // Always returns false; the size check skips the copy when nothing is pending.
        if(pendingResponses.size() <= 0) return false;

        ArrayList<CommDevice.StateListener> response = new ArrayList<>();
        synchronized (pendingResponses) {
            response.addAll(pendingResponses.values());
        }

        for(CommDevice.StateListener listener: response) {
            listener.onReceived(data, 0);
        }

        return false;
    }

     // Socket 与 Address 转换：

    static public InetSocketAddress toSocketAddress(CommAddr.IpAddr addr)
    {
        // Null for a null address or for one whose bytes InetAddress rejects.
        if(addr == null) return null;

        InetAddress internetAddr = toInetAddress(addr);
        if(internetAddr == null) return null;
        return new InetSocketAddress(internetAddr, addr.port);
    }
    static public InetAddress toInetAddress(CommAddr.IpAddr addr)
    {
        if(addr == null) return null;
         // prepare and check
        InetAddress a = null;
        try {
            // getByAddress picks the family from the byte count: 4 bytes give IPv4 and 16 give
            // IPv6. Any other length throws UnknownHostException, which is logged here, and null
            // is returned.
            a = addr.getIpType() == 0 ? Inet4Address.getByAddress(addr.ipBytes) : Inet6Address.getByAddress(addr.ipBytes);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return a;
    }

}//class:LanNetwork
