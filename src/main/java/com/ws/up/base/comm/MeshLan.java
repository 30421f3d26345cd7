/*
 * Runs a LAN port over a Bluetooth mesh by binding the mesh service through one process-wide
 * MeshServicePort and turning its messages into port states, device events and packets. Outgoing
 * packets wait in MeshIoPort, one per destination short id. BlockSender then splits each into
 * 9-byte chunks, each behind a one-byte header, and paces them at least 120 ms apart. Incoming
 * chunks are rebuilt per source by PacketAssembler, then go to a waiting timed receive, the
 * matching MeshConn, or the ConnectionManager hub. Device association uses a pending queue: a
 * result from the service resolves its head, and the head is dropped as failed after 15 s in
 * expireStale or 45 s in removePending. ServiceHandler is called from the reply handler on the
 * service-connection thread and drives state changes, retries after bridge loss and recovery after
 * repeated errors.
 */
package com.ws.up.base.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Pair;

import com.calterex.csrmesh2.DataModelApi;
import com.calterex.csrmesh2.MeshService;
import com.ws.up.base.comm.AsyncPort.PortFilter;
import com.ws.up.base.comm.CommHub.CommHubListener;
import com.ws.up.base.comm.CommDetectors.CommListener;
import com.ws.up.base.comm.CommDetectors.ConfigDeviceLowInfo;
import com.ws.up.base.comm.CommDetectors.DirectNetInfo;
import com.ws.up.base.comm.CommDetectors.NetInfo;
import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.protocol.Codec;
import com.ws.up.base.protocol.ProtocolMessages.TimerFrame;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.AlertRecord;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.TaskQueue;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The constructor attaches to its manager, starts the service connection and schedules a
 * self-cancelling keep-alive task. close undoes this in reverse: it drops the manager, shuts down
 * peers, resets the io port and detaches from the shared service port.
 */
public class MeshLan extends LanComm{

    private static final String TAG = "q";

    private static int instances = 0;

    /** Throttle on bridge refresh */
    private Util.Gap timer = new Util.Gap(680L);

    /** Queue of pending mesh associations */
    private final List<Pair<DirectNetInfo, Long>> pending =
            new LinkedList<>();

    /** Pending associations by mesh id and device hash */
    private final Map<String, DirectNetInfo> pendingByKey =
            new HashMap<>();

    /** Busy flag to prevent concurrent scan operations */
    private AtomicBoolean busy = new AtomicBoolean(false);

    /** Recently registered ids with their time */
    private final List<Pair<Integer, Long>> recentIds =
            new LinkedList<>();

    /** The mesh service instance */
    public final MeshServicePort service = MeshServicePort.attach(this);

    /** I/O interface.*/
    public final MeshIoPort ioPort = new MeshIoPort();

    /** Weak reference to owner*/
    private WeakReference<ConnectionManager> owner = null;

    /** Local id*/
    private int localId = 0x8000;

    /** Running flag*/
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Written by touch() whenever ServiceHandler receives a message whose id is in its expected
     * set.
     */
    private long lastActivity = 0;

    /**
     * Peers created by getDevice, indexed by host address and by short id. getDevice adds to it
     * under the table's own lock, and onClosed empties it after taking a copy to shut each peer
     * down.
     */
    private AddrTable addrTable = new AddrTable();

    /** Device ids that the bridges seen advertising carry, by their Bluetooth address */
    private final Map<String, UniId> bridgeIds = Collections.synchronizedMap(new HashMap<>());

    /**
     * Constructor
     * @param owner     ConnMgr instance that this port belongs to
     * @param config
     */
    public MeshLan(ConnectionManager owner, DeviceRecordBase config){
        super(config);
        // The io port routes unclaimed frames through its owner, so the owner is set before
        // anything can arrive. Field initializers have already built service and ioPort when this
        // body runs.
        ioPort.attach(this);

        // check arguments
        if (!(config.getExtend() instanceof AlertRecord))
            throw new IllegalArgumentException("Please init MeshLan with a valid LanConfig: "+ config);

        // attach port to network
        this.owner = new WeakReference<>(owner);
        // attach state listeners
        stateListeners.add(this.owner.get().stateListener);
        // Runs after owner and the state listener are in place, because setState reads owner to
        // dispatch the change and the listener should see this first transition.
        setState(1);

        // kick off
        start();

        // keep-alive timer
        final WeakReference<MeshLan> self = new WeakReference<>(this);
        // Every second after a 15 s delay, asks the manager for a heartbeat while this lan is not
        // in state 3 and the BLE scanner is. The weak reference lets the lan be collected, and
        // once it is, the task cancels itself.
        TaskScheduler.timer().schedule(new Runnable() {
            @Override
            public void run() {
                final MeshLan mesh = self.get();
                if (mesh != null){
                    if (mesh.getState().getValue() != 3 &&
                        BleScanner.getInstance().getState() == 3)
                    {
                        mesh.pollKeepAlive();
                    }
                }
                else{
                    TaskScheduler.timer().cancel(this);
                }
            }

        }, 15000L, 1000L);
    }

    /**
     * Listeners run on the worker thread, not the caller's. invokeListener reads the current state
     * when it runs, so the new value it reports is whatever the state is then, paired with the
     * oldState captured here.
     */
    private void notifyState(final int oldState, final CommHubListener listener){
        TaskScheduler.worker().post(()->{
            invokeListener(listener, oldState);
        });
    }

    /**
     * Reports the queued net info to one listener as not connected; used when an association entry
     * is expired or dropped.
     */
    private static void failPending(Pair pair, CommListener listener) {
        listener.onNetInfoChanged((NetInfo) pair.first, false);
    }

    private void invokeListener(CommHubListener listener, int oldState) {
        listener.onLanState(this, getState().getValue(), oldState);
    }

    /**
     * Reports a resolved association to one listener as connected.
     */
    private static void deliverSuccess(DirectNetInfo info, CommListener listener) {
        listener.onNetInfoChanged(info, true);
    }

    /**
     * Sends the failure for one pending entry to every device-event listener of the manager.
     */
    private static void dispatchPending(final ConnectionManager manager, final Pair<DirectNetInfo, Long> pair) {
        manager.deviceEvents.dispatch(listener -> failPending(pair, listener));
    }

    /**
     * Called on the worker thread from ServiceHandler message 102 with the source id and the
     * 31-bit UUID hash. It matches the result to a pending association, builds the device's
     * address and announces success. It returns without effect when the manager is gone or nothing
     * matches.
     */
    private void onPacketReceived(byte[] tmpBytes, int SRC_ID, int DeviceIdDes) {
        ConnectionManager r;
        r = owner.get();

        if (r != null){
            // Once a result arrives, scanning for further associations is turned off.
            service.disableScan();
        }
        else  {
            return; // nothing can be done at ConnMgr is dead
        }

        DirectNetInfo h = null;

        // notify ConnMgr that we've set up a connection
        synchronized (pending) {
            // Built the same way as in sendTo, so a source 0x8001 with hash 0x1234ABCD gives
            // "00008001:1234ABCD".
            final String key = String.format(Locale.getDefault(), "%08X:%08X", SRC_ID, DeviceIdDes);

            // The queue head takes precedence: if its short id differs from SRC_ID the result is
            // dropped and the head stays queued.
            if (pending.isEmpty() == false){
                Pair<DirectNetInfo,Long> pair = pending.get(0);
                h = pair.first;

                if (h.devRoleInfo.shortId == SRC_ID)
                    pending.remove(0);
                else
                    return; // out of order
            }

            // The keyed entry is removed even when the head already matched, so a repeated result
            // for the same pair finds nothing.
            DirectNetInfo keyed = pendingByKey.remove(key);
            if (h == null)
                h = keyed;

            if (h == null)
                return; // host is not found yet
        }

        // The device gets an address of the same kind this lan uses for itself (see getCommAddr),
        // keyed by its short id. setIds then ties it to the net id and this lan's id.
        h.lowDevInfo.addr = new CommAddr(4, null, 1, h.devRoleInfo.shortId);
        // associate contact
        h.lowDevInfo.addr.setIds(h.devRoleInfo.shortId, h.netId, getUniId());

        final DirectNetInfo connected = h;

        // Every device-event listener receives the connected info; the dispatch happens outside
        // the pending lock.
        r.deviceEvents.dispatch(listener -> deliverSuccess(connected, listener));
    }

    /**
     * Reports one pending entry as failed to one listener; used by the 45 s removal path.
     */
    private static void failTimeout(Pair pair, CommListener listener) {
        listener.onNetInfoChanged((NetInfo) pair.first, false);
    }

    /**
     * Runs 45 s after sendTo queued h. It acts only if h is still the queue head, compared by
     * identity, so an entry already resolved or expired is left alone.
     */
    private void removePending(DirectNetInfo h) {
        ConnectionManager r;
        r = owner.get();

        if (r == null || pending.isEmpty())
            return;

        final Pair<DirectNetInfo,Long> pair;

        synchronized (pending){
            pair = pending.get(0);
            if (pair.first == h){
                pending.remove(pair);
                service.disableScan();
            }
            else
                return;
        }

        // notify ConnMgr about the failure
        r.deviceEvents.dispatch(listener -> failTimeout(pair, listener));
    }

    /**
     * Asks the manager for a 12 s heartbeat; called by the constructor's keep-alive task.
     */
    private void pollKeepAlive() {
        ConnectionManager r = owner.get();
        if (r != null)
            r.setHeartbeat(12000L);
    }

    /**
     * Drops the queue head once it is at least 15 s old. For example, an entry queued at t expires
     * on the first call at or after t + 15000. values().remove clears the first keyed mapping to
     * the same entry, and the failure is reported on the worker thread.
     */
    private void expireStale() {
        if (pending.size() > 0) {
            synchronized (pending) {
                Pair<DirectNetInfo,Long> pair = pending.get(0);

                // do not listen any longer
                if ((System.currentTimeMillis() - pair.second) >= 15000L) {
                    pending.remove(pair);
                    pendingByKey.values().remove(pair.first);
                    service.setScanEnabled(false);
                    final ConnectionManager r = owner.get();
                    if (r != null)
                        TaskScheduler.worker().post(()->{dispatchPending(r, pair);});
                }
            }
        }
    }

    /**
     * Called for service messages 103 and 223 and when an association call throws. After expiring
     * a stale head, it removes whatever entry is now first and reports it to listeners as failed.
     */
    private void sendNextPending() {
        expireStale();

        synchronized (pending){
            if (pending.isEmpty())
                return;

            Pair<DirectNetInfo,Long> pair =  pending.get(0);
            service.disableScan();
            pending.remove(pair);

            ConnectionManager r;
            r = owner.get();

            if (r != null){
                final Pair<DirectNetInfo,Long> pair1 = pair;
                // report the dropped entry on another thread
                TaskScheduler.worker().post(()->{
                    dispatchPending(r, pair1);
                });
            }
        }
    }

    /** Refresh/alive check */
    private void keepAlive(){
        // Reached from ServiceHandler when a bridge disconnect reports no bridges. While running,
        // it asks for a 12 s heartbeat and schedules refreshBridge 13 s later to reapply the pass
        // phrase.
        if (running.get()){
            // notify host about the keep-alive
            ConnectionManager r = owner.get();
            if (r != null)
                r.setHeartbeat(12000L);
            // refresh bridge connections
            TaskScheduler.worker().postDelayed(this::refreshBridge, 13000L);
        }
        // disconnected
        this.setState(6);
    }

    /**
     * Send start packet
     */
    private void sendStart() {
        // Posted 2 s after the state becomes 3; sends a one-byte frame wrapped by TimerFrame to id
        // 0 without acknowledgement.
        final byte START[] = TimerFrame.wrap(new byte[]{0x50});
        service.send(0, START, false);
    }

    /**
     * Send stop packet.
     */
    private void sendStop() {
        // Posted 3 s after the state becomes 3, after the start frame, and only when
        // SysConfig.sendStopEnabled is set; uses TimerFrame's alternate wrapping.
        final byte STOP[] = TimerFrame.wrapAlt(new byte[]{0x50});
        service.send(0, STOP, false);
    }

    /**
     * Returns null when the manager is gone or the port is unavailable. Otherwise it builds a new
     * MeshConn on every call, subscribes the hub listener and registers it, replacing any peer
     * stored under the same address.
     */
    @Override
    public CommDevice getDevice(CommAddr addr){
        CommDevice d = null;
        ConnectionManager r;
        r = owner.get();

        if (r == null || this.isUnavailable())
            return d;

        synchronized (addrTable) {
            d = new MeshConn(this, addr);
            d.addListener(r.hubListener);
            addrTable.addPeer((MeshConn) d);
        }

        return d;
    }

    /** I/O filter moving packets over the mesh */
    public class MeshIoPort extends PortFilter {

        /**
         * Set by attach and cleared by reset; dispatchChunk checks it before routing unclaimed
         * frames.
         */
        private MeshLan owner;

        /**
         * True when the periodic cleanup was accepted by the timer. When it is false, the timed
         * send and receive paths post cleanupTask themselves.
         */
        private boolean watchdogStarted = false;
        private Util.Gap watchdogTimer = null;

        /** Incoming packet map, by source id*/
        private final HashMap<Integer, PendingPacket> incoming = new HashMap<>();

        /** Outgoing packet map, by dest id **/
        private final HashMap<Integer, PendingPacket> outgoing = new HashMap<>();

        // Assembler per source:
        private Map<Integer,PacketAssembler> assemblers = new HashMap<>();

        // Chunked sender
        private BlockSender sender;

        // Scan stop timer
        Util.RepeatTimer sendTimer;

        // Throttle on restart attempts
        private Util.Gap ackTimer;

        /**
         * Schedules cleanupTask every 180 s, builds the chunk sender and sets up the timers that
         * turn off scanning and throttle restarts.
         */
        public MeshIoPort(){
            Runnable worker = cleanupTask;

            boolean scheduled = TaskScheduler.timer().schedule(worker, 180000L, 180000L);
            if (scheduled){
                watchdogStarted = true;
                watchdogTimer = new Util.Gap(180000L);
            }

            // MeshLan.service is declared above ioPort, so it is already set when this constructor
            // runs; BlockSender rejects a null service.
            sender = new BlockSender(this, MeshLan.this.service);

            // Started by allowRecvTimed after it turns the LE scan on; its task drain turns the
            // scan off again with a 1200 ms period.
            sendTimer = new Util.RepeatTimer(-1L, 0L, 1200L, () -> drain());
            // Lets isUnbound restart the lan from state 6 at most once per 10 s.
            ackTimer  = new Util.Gap(10000L);
        }

        /** Collects the 9-byte chunks of a block from one source */
        public class PacketAssembler {
            /**
             * 256 bytes holds the largest block the header can describe: the index is the low
             * nibble, so at most 16 chunks of 9 bytes, 144 bytes.
             */
            byte[] buffer = new byte[256];
            /**
             * Bit i is set once chunk i has arrived.
             */
            long received = 0;
            /**
             * Zero until the last chunk arrives; then bits 0 through its index are set.
             */
            long expectedMask = 0;
            long lastTime = 0;
            /**
             * The source id this assembler belongs to; it is passed on as the source when a block
             * completes.
             */
            int blockId = 0;
            int lastIndex = 0;
            /**
             * A gap longer than this between chunks discards the partial block.
             */
            int timeoutMs = 1000;

            public PacketAssembler(int id){
                blockId = id;
            }

            public void clear() {
            }

            /**
             * Each chunk has a header byte followed by nine data bytes, so f must be at least 10
             * bytes long. The low nibble of the header is the chunk index. Bit 0x80 set means more
             * chunks follow, as in the sender's 0xD0 headers; without it, as in 0x50, the chunk is
             * the last.
             */
            public synchronized void addChunk(byte[] f) {
                int index = f[0] & 0x0F;
                if (index > 16)
                    return;

                long now = System.currentTimeMillis();
                // a stale partial block is dropped
                if ((now - lastTime) > timeoutMs) {
                    long previous = received;
                    expectedMask = received = 0;
                    for (int i = 0; i<buffer.length; i++)
                        buffer[i] = 0;
                }
                lastTime = now;
                long last = received;
                received |= 1L<<index;

                // Chunk i lands at offset i * 9, so chunks may arrive in any order.
                System.arraycopy(f, 1, buffer, index * 9, 9);
                if ((f[0]&0xf0&0x80) != 0){
                    if (index == 0){
                        long l = received < 1? -1 : received == 1? 0 : 1;
                    }
                }
                else{
                    // last chunk: every chunk up to this index is expected
                    long last1 = expectedMask;
                    // The last chunk fixes the block length: index 2 gives expectedMask 0b111.
                    lastIndex = index;
                    for (int i = 0; i <= index; i++)
                        expectedMask |= 1L<<i;
                    long high  = expectedMask;
                    long mask  = received;
                }
                // received has at least one bit by now while expectedMask is still 0 before the
                // last chunk, so no block completes early. For headers 0xD0, 0xD1 and 0x52 in any
                // order, the third arrival makes both masks 0b111 and a 27-byte frame is emitted.
                if (expectedMask == received){
                    // The frame covers whole chunks, so the last chunk's unused tail is zero
                    // padding; a 20-byte block arrives as 27 bytes.
                    int l = (lastIndex+1) * 9;
                    byte[] frame = new byte[l];
                    System.arraycopy(buffer, 0, frame, 0, l);
                    expectedMask = received = 0;
                    if (frame.length > 9){
                        int T = 4;
                        int t = (frame[3] & 0x0FF) + T;
                        if (t < frame.length && frame[t] != 0){
                            byte checkSum = Codec.checksum(frame, 0, t);
                        }
                    }
                    // The completed frame is routed with the assembler's source id; both masks
                    // were reset above, so the next chunk starts a new block.
                    dispatchChunk(frame, blockId, 0, frame.length);
                }
            }
        }

        /**
         * Removes expired entries from both pending maps. It holds only a weak reference to the
         * port, and once the port is collected it cancels its own schedule.
         */
        Runnable cleanupTask = new Runnable() {

            final WeakReference<MeshIoPort> ref = new WeakReference<>(MeshIoPort.this);

            @Override
            public void run() {
                MeshIoPort d = ref.get();

                if (d != null) {
                    synchronized (outgoing) {
                        Set<Integer> keys  = outgoing.keySet();
                        // Keys are copied first so entries can be removed without disturbing the
                        // key set's iteration.
                        ArrayList<Integer> list = new ArrayList<>(keys);
                        // walk the list
                        for (int i = 0; i < list.size(); i++) {
                            if (!outgoing.get(list.get(i)).isValid())
                                outgoing.remove(list.get(i));
                        }
                        list.clear();
                    }
                    // walk on the incoming side
                    synchronized (incoming) {
                        Set<Integer> keys  = incoming.keySet();
                        ArrayList<Integer> list = new ArrayList<>(keys);
                        // walk the list
                        for (int i = 0; i < list.size(); i++) {
                            if (!incoming.get(list.get(i)).isValid())
                                incoming.remove(list.get(i));
                        }
                        list.clear();
                    }
                } else
                    TaskScheduler.timer().cancel(this);
            }
        };

        /**
         * Used when no MeshConn exists for the source; hands the packet to the manager's hub
         * listener, or drops it if the manager is gone.
         */
        private void deliverToAddr(CommAddr addr, CommPacket pkt) {
            ConnectionManager r;
            r = (ConnectionManager) owner.owner.get();
            if (r != null) {
                r.hubListener.onReceived(addr, pkt);
            }
        }

        /**
         * Delivers to every listener of the connection, using the connection's host address as the
         * sender.
         */
        private static void deliverToPeer(MeshConn c, CommPacket pkt) {
            c.listeners.dispatch(l -> l.onReceived(c.getHostAddr(), pkt));
        }

        /**
         * Routes one completed frame from srcId. A timed receive waiting for that source takes it
         * first. Otherwise the frame goes on the worker thread to the MeshConn with that short id,
         * or, failing that, to the hub with a new address. With no owner the frame is dropped.
         */
        private void dispatchChunk(byte[] f, int srcId, int frameIndex, int frameLimit) {

            final CommPacket pkt;

            synchronized (incoming) {
                PendingPacket pp = incoming.get(srcId);
                if (pp == null) {
                    // no receive is waiting: hand it to the peer or the router
                    if (owner != null) {
                        final MeshConn c = owner.getConnectionById(srcId);
                        if (c != null){
                            final CommPacket pkt1 = new CommPacket(c.getHostAddr(), f, frameLimit);
                            TaskScheduler.worker().post(()->{
                                deliverToPeer(c, pkt1);
                            });

                        }
                        else{
                            // For an unknown source, the address carries this lan's UniId as
                            // lanId, so the hub can tell which lan the packet came through.
                            final CommAddr addr = new CommAddr(srcId, 1);
                            addr.lanId = (UniId) owner.getUniId().clone();
                            addr.shortId = srcId;
                            final CommPacket pkt1 = new CommPacket(addr, f, frameLimit);
                            TaskScheduler.worker().post(()->{
                                deliverToAddr(addr, pkt1);
                            });
                        }
                    }
                    return;
                }
                incoming.remove(srcId);
                // deliver it upstack
                final int error;
                pkt = pp.packet;
                // The waiting packet must be at least as large as the frame. Then it receives the
                // frame, its offset becomes the frame length and the result is 0; otherwise the
                // receive completes with 3.
                if (pkt != null && pkt.getDataLength() >= f.length){
                    System.arraycopy(f, frameIndex, pkt.data, 0, frameLimit);
                    pkt.offset = frameLimit;
                    error = 0;
                }
                else
                    error = 3;
                pp.conn.getPortListener().forwardRecv(error, pp.conn, pkt);
            }
        }

        /**
         * Handles service message 214; dstId is not used.
         */
        void onFrame(byte[] f, int srcId, int dstId) {
            assembleChunk(f, f[0] & 0x0F, srcId, 1, f.length-1);
        }

        /**
         * Handles service message 213. ServiceHandler passes the source id as the third argument,
         * and the assembler is chosen by it.
         */
        void onFrameAlt(byte[] f, int fSn, int designatedDestId) {
            assembleChunk(f, fSn, designatedDestId, 0, f.length);
        }

        /**
         * Creates one assembler per source on first use under the map's lock. addChunk then locks
         * only that assembler, so sources do not block each other. fSn, offset and limit are not
         * used here.
         */
        private void assembleChunk(byte[] f, int fSn, int srcId, int offset, int limit) {
            PacketAssembler pa;
            synchronized (assemblers){
                pa = assemblers.get(srcId);
                if (pa == null){
                    pa = new PacketAssembler(srcId);
                    assemblers.put(srcId, pa);
                }
            }
            pa.addChunk(f);
        }

        /**
         * Turns the continuous LE scan off through the ref-counted path on the main thread.
         */
        private void drain() {
            MeshLan.this.service.setLeScanAsync(false);
        }

        /**
         * Starts sending the first key the HashMap iteration yields, not necessarily the oldest
         * entry. The chunks go to the short id of the host address's short-id address, and
         * completion is reported under host shortId, the key of the outgoing map. If BlockSender
         * is still busy, the entry stays queued until the next completeSend calls release again.
         */
        private void release() {
            synchronized (outgoing) {
                Set<Integer> keys = outgoing.keySet();
                if (keys.isEmpty())
                    return;

                int k = keys.iterator().next();
                PendingPacket pp = outgoing.get(k);
                if (pp != null && sender != null) {
                    long t1 = System.currentTimeMillis();
                    sender.start(pp.packet.data, pp.packet.offset, (int) pp.conn.getHostAddr().getShortIdAddr().shortId,
                            pp.conn.getHostAddr().shortId);
                    t1 = System.currentTimeMillis() - t1;
                }
            }
        }

        /**
         * Handles service message 215 by calling clear on that source's assembler, if one exists.
         */
        void clearAssembler(int srcId) {
            PacketAssembler assembler = assemblers.get(srcId);
            if (assembler != null) {
                assembler.clear();
            }
        }

        /**Feedback from CSRService
         *
         * @param destId
         * @param success
         */
        public void completeSend(int destId, boolean success) {
            PendingPacket pp = null;

            // The entry is removed before it is reported, so a second completion for the same
            // destId finds nothing. An entry past its timeout is dropped without a report.
            synchronized (outgoing) {
                pp = outgoing.get(destId);
                if (pp != null)
                    outgoing.remove(destId);
            }

            if (pp != null && pp.isValid()) {
                // Reports 0 on success and 2 on failure to the connection's port listener.
                pp.conn.getPortListener().forwardSend(success ? 0 : 2, pp.conn,
                        pp.packet);
            }

            // Posted so the next queued packet starts on the worker thread rather than inside the
            // sender's callback.
            TaskScheduler.worker().post(()->{release();});
        }

        public void attach(MeshLan lan) {
            owner = lan;
        }

        /**
         * Returns false while the service is not connected. In state 6 it tries start(); in state
         * 3 it passes state 4 to the device's listener before allowing the send.
         */
        @Override
        public boolean allowSend(CommDevice c) {
            if (MeshLan.this.service.isConnected()) {
                if (MeshLan.this.getState().getValue() == 6) {
                    return MeshLan.this.start();
                }
                if (MeshLan.this.getState().getValue() == 3) {
                    c.getPortListener().dispatchState(0, c, 4, 0);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean allowSendData(CommDevice c, CommPacket pkt) {
            return true;
        }

        /**
         * Keeps at most one live outgoing packet per destination short id; an expired one is
         * replaced. A rejection is reported as 3 through forwardSend. The method returns true in
         * every case, since the result travels through the listener, and a timeout of 0 never
         * expires.
         */
        @Override
        public boolean allowSendTimed(CommDevice c, CommPacket pkt, long timeout) {
            boolean ok = false;
            if (MeshLan.this.service.isConnected()) {
                PendingPacket last;
                synchronized (outgoing) {
                    // check existing
                    last = outgoing.get(c.getHostAddr().shortId);
                    if (last == null || !last.isValid()) {
                        if (last != null)
                            outgoing.remove(c.getHostAddr().shortId);
                        outgoing.put(c.getHostAddr().shortId, new PendingPacket(pkt, (MeshConn) c, timeout));
                        ok = true;
                    }
                }

                // Posts a cleanup pass only when the periodic one was never scheduled and the gap
                // allows it.
                if (!watchdogStarted && watchdogTimer.tryPass())
                    TaskScheduler.worker().post(cleanupTask);
            }

            if (ok)
                release();
            else
                c.getPortListener().forwardSend(3, c, pkt);

            return true;
        }

        /**
         * Reports state 6 for the device to its listener and allows the receive.
         */
        @Override
        public boolean allowRecv(CommDevice c) {
            c.getPortListener().dispatchState(0, c, 6, 0);
            return true;
        }

        /**
         * A direct receive turns the continuous LE scan off.
         */
        @Override
        public boolean allowRecvData(CommDevice c, CommPacket pkt) {
            MeshLan.this.service.setLeScanAsync(false);
            return true;
        }

        /**
         * Registers one waiting receive per source short id, which dispatchChunk fills when a
         * frame from that source completes. The scan is switched on even when the registration is
         * refused; sendTimer later switches it off. A refusal, or a disconnected service, is
         * reported as 3 through forwardRecv.
         */
        @Override
        public boolean allowRecvTimed(CommDevice c, CommPacket pkt, long timeout) {
            boolean ok = false;
            if (MeshLan.this.service.isConnected()) {
                PendingPacket last;
                synchronized (incoming) {
                    last = incoming.get(c.getHostAddr().shortId);
                    if (last == null || !last.isValid()) {
                        if (last != null)
                            incoming.remove(c.getHostAddr().shortId);
                        incoming.put(c.getHostAddr().shortId, new PendingPacket(pkt,
                                (MeshConn) c, timeout));
                        ok = true;
                    }
                }

                MeshLan.this.service.setLeScanAsync(true);
                sendTimer.start();

                if (!watchdogStarted) {
                    if (watchdogTimer.tryPass())
                        TaskScheduler.worker().post(cleanupTask);
                }
            }
            if (!ok)
                c.getPortListener().forwardRecv(3, c, pkt);
            return true;
        }

        /**
         * True only when the service is connected and the lan is in state 3. In state 6 it instead
         * returns start()'s result, at most once per 10 s because of ackTimer.
         */
        @Override
        public boolean isUnbound() {
            boolean ok = false;
            if (MeshLan.this.service.isConnected()) {
                if (MeshLan.this.getState().getValue() == 6 && ackTimer.tryPass()) {
                    // at most once every 10 seconds
                    return MeshLan.this.start();
                }
                if (MeshLan.this.getState().getValue() == 3) {
                    ok = true;
                }
            }
            return ok;
        }

        /**
         * Called from close. Without owner, unclaimed frames are no longer routed.
         */
        public void reset() {
            owner = null;
            sender = null;
            sendTimer = null;
        }
    }

    /** Block sender uses Mesh source id */
    private static class BlockSender{

        /**
         * Non-null while a block is in transfer; start uses it to tell a busy sender from an idle
         * one.
         */
        byte[] payload = null;
        int length = 0;
        /**
         * The id the chunks are sent to.
         */
        int streamSn = 0;
        /**
         * The id reported to completeSend, which is the outgoing map's key.
         */
        int destId = 0;
        /**
         * Reused for every chunk: one header byte plus nine data bytes.
         */
        byte[] chunk = new byte[10];
        int chunkCount = 0;
        int nextChunk = 0;

        boolean single = false;

        /**
         * The minimum gap between chunks that scheduleNext enforces; start sets it to 120 ms.
         */
        long timeoutMs = 90L;
        MeshIoPort ioPort = null;
        MeshServicePort svc = null;

        long lastSent = System.currentTimeMillis();

        BlockSender(MeshIoPort port, MeshServicePort servicePort){
            if (port == null || servicePort == null)
                throw new IllegalArgumentException("BlockSender must init with none-null ioPort & svcPort.");
            ioPort = port;
            svc = servicePort;
        }

        // Inline send
        private void sendChunk(final byte[] f) {
            // Sending stamps lastSent first, so the spacing in scheduleNext and the stall check in
            // start both measure from this chunk.
            lastSent = System.currentTimeMillis();

            final int sn = streamSn;
            if (!single){
                // Takes the bytes left for this chunk, up to nine. For length 20, the chunks take
                // bytes 0-8, 9-17 and 18-19.
                int t = length - (nextChunk*9);
                if (t > 9)
                    t = 9;
                else if (t < 0){
                    return;
                }
                // outgoing frame
                for (int i = 0; i < chunk.length; i++)
                    chunk[i] = 0;
                // The buffer was zeroed first, so a short last chunk is padded with zeros.
                System.arraycopy(f, nextChunk*9, chunk, 1, t);
                // 0x50 marks the last chunk, 0xD0 a chunk with more to follow
                chunk[0] = (byte) ((nextChunk == (chunkCount - 1) ? 0x50 : 0xD0) | nextChunk);

                nextChunk++;
                // Sent without acknowledgement through the service port's watchdog-guarded send.
                svc.send(sn, chunk, false);
            }
            else{
                nextChunk++;
                svc.send(sn, f, false);
            }

            // Each chunk is followed by advance 10 ms later, which either finishes the block or
            // schedules the next chunk.
            TaskScheduler.worker().postDelayed(this::advance, 10);
        }

        /**
         * Drops the block in transfer and reports failure for its destination 20 ms later; start
         * calls it when the previous transfer has stalled.
         */
        synchronized void cancel(){
            payload = null;

            final int id = destId;
            TaskScheduler.worker().postDelayed(()->{ioPort.completeSend(id, false);}, 20);
        }

        /** Start transmit
         *
         * @param block     Payload to be sent
         * @param l         Length of payload
         * @param streamSn  Id the chunks are sent to
         * @param destId    Id reported on completion
         */
        synchronized boolean start(byte[] block, int l, int streamSn, int destId){

            // A transfer still in progress blocks a new one until 1618 ms after its last chunk.
            // For example, a start 1000 ms after the last chunk returns false and the caller's
            // entry stays queued. Past that, the old block is cancelled and reported as failed.
            if (payload != null)
                if ((System.currentTimeMillis() - lastSent) < 1618L)
                    return false;
                else
                    cancel();

            length = l;

            boolean multi = length > 9;
            payload = new byte[(multi?1:0) + length];

            if (multi)
                payload[payload.length-1] = Codec.checksum(payload, 0, payload.length - 1);
            System.arraycopy(block, 0, payload, 0, length);
            this.streamSn = streamSn;
            this.destId = destId;

            // single is cleared here, so the chunked path in sendChunk is used with a 120 ms
            // spacing.
            single = false;
            timeoutMs = single? 40 : 120;
            // Ceiling of length / 9: 20 gives 3 and 9 gives 1. A length of 0 gives 0 chunks, so
            // scheduleNext completes at once and success is reported.
            chunkCount  = (length + 9 - 1) / 9;
            if (single) chunkCount = 1;

            nextChunk = 0;

            scheduleNext();

            return true;
        }

        /**
         * Once every chunk is sent, clears payload and reports success 20 ms later. The null check
         * keeps a second call, or one after cancel, from reporting again.
         */
        synchronized void advance(){
            if (nextChunk >= chunkCount) {
                if (payload != null){
                    payload = null;
                    TaskScheduler.worker().postDelayed(()->{ackSent();}, 20);
                }
            } else {
                scheduleNext(); // send again
            }
        }

        /**
         * Captures the current payload so a later start or cancel does not change the bytes this
         * chunk sends. If the previous chunk went out within timeoutMs + 5 ms, the chunk waits.
         * For example, lastSent 1000, now 1010 and timeoutMs 120 give a timer delay of 110.
         */
        private synchronized void scheduleNext() {
            if (nextChunk >= chunkCount){
                advance();
                return;
            }
            final byte[] currentPayload = payload;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    sendChunk(currentPayload);
                }
            };

            if (timeoutMs > 0) {
                long now = System.currentTimeMillis();
                long excess = now - lastSent;

                // keep the chunks at least timeoutMs apart
                if (excess <= (timeoutMs + 5)) {
                    // When postDelayed returns true the chunk waits on the timer. Otherwise this
                    // thread sleeps until lastSent + timeoutMs + 10 and sends inline.
                    boolean late = TaskScheduler.timer().postDelayed(r, (lastSent + timeoutMs) - now);
                    if (late) return;
                    else try {
                        Thread.sleep( (lastSent + timeoutMs + 10) - now);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            r.run();
        }

        private void ackSent(){
            ioPort.completeSend(destId, true);
        }

        private void ackFailed(){
            ioPort.completeSend(destId, false);
        }
    }

    private static class PendingPacket {

        /**
         * Stamped at creation; isValid measures the timeout from here.
         */
        long createdAt = System.currentTimeMillis();
        CommPacket packet;
        MeshConn conn;
        long timeoutMs;

        PendingPacket(CommPacket f, MeshConn c, long time){
            packet = f;
            conn = c;
            timeoutMs = time;
        }

        /**
         * A timeout of 0 never expires. Otherwise an entry created at 1000 with 500 stays valid
         * through 1500 and is invalid from 1501.
         */
        public boolean isValid() {
            return timeoutMs == 0 || System.currentTimeMillis() - createdAt <= timeoutMs;
        }
    }

    /**
     * Servicer
     */
    public static class MeshServicePort{

        /**
         * Created when the class loads, which starts the handler thread. Every MeshLan shares this
         * one instance, and attach decides which lan it serves.
         */
        private static MeshServicePort instance = new MeshServicePort();

        private static final byte MAGIC[] = {
                (byte) 0x12,
                (byte) 0x34,
                (byte) 0x56,
                (byte) 0x78
        };

        /** Reply handler instance */
        private Handler replyHandler;

        /** The mesh owner instance */
        private MeshLan owner = null;

        /** Handler instance */
        private ServiceHandler handler = null;

        /**Connected bridge address*/
        private String bridgeAddress = null;

        /** Last pass-phrase used for connecting */
        private String connectedPassPhrase = null;

        /** Last pass-phrase applied */
        private String networkPassPhrase = null;

        /** Service connection interface */
        private ServiceConnection connection = new ServiceConnection() {

            // Posted 1382 ms after the service connects so the owner reapplies its pass phrase.
            private void refreshOwner() {
                if (owner != null)
                    owner.refreshBridge();
            }

            // Marks the owner as state 6 right after the service connects; a later report of
            // connected bridges moves it to 3.
            private void setOwnerState(){
                if (owner != null)
                    owner.setState(6);
            }

            // Ignores binders of any other type. The reply handler is created once, on the thread
            // delivering this callback, and passes each message straight to
            // ServiceHandler.handleMessage, so handling runs on that thread rather than on the
            // handler thread's looper.
            @SuppressLint("HandlerLeak")
            @Override
            public void onServiceConnected(final ComponentName name, IBinder service) {
                if (!(service instanceof MeshService.LocalBinder))
                    return;

                if (replyHandler == null) {
                    replyHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Handler h = handler;
                            // execute local handler
                            if (h != null)
                                h.handleMessage(msg);
                        }
                    };
                }

                // connecting is cleared as soon as the callback arrives, whether or not the
                // service is present.
                meshService = ((MeshService.LocalBinder)service).getService();
                connecting.set(false);

                if (meshService != null) {
                    lastConnected = System.currentTimeMillis();
                    try {
                        meshService.setHandler(replyHandler);
                        String pass = networkPassPhrase;
                        // Falls back to a fixed default phrase when none has been applied yet.
                        meshService.setNetworkPassPhrase((pass == null ? "123" : networkPassPhrase));
                        // start AutoConnect
                        startAutoConnect();
                    } catch (IllegalThreadStateException e) {
                        unbind();
                    } catch (Throwable e) {
                        clearPassPhrase();
                    }

                    if (owner != null) {
                        TaskScheduler.worker().post(()->{setOwnerState();});
                        TaskScheduler.worker().postDelayed(()->{refreshOwner();}, 1382);
                    } else
                        clearPassPhrase();
                }
            }

            // Dropping the reference makes isConnected call tryConnect on its next call.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    if (meshService != null)
                        meshService = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        /** CSR Mesh service */
        private MeshService meshService = null;

        /** Initialized indicator */
        private final AtomicBoolean initialized = new AtomicBoolean(false);

        /** Process thread started?*/
        private final boolean started = false;

        /** Process thread */
        private Thread thread = null;

        /**Looper of the process thread*/
        private Looper looper = null;

        /** Connecting flag */
        private AtomicBoolean connecting = new AtomicBoolean(false);

        /**Last connect attempt*/
        private long lastConnectAttempt = 0;

        /** Minimal retry period */
        private final long minRetryMs = 618L;

        /** Scan timeout task */
        private Runnable scanTimeoutTask = new Runnable() {
            // Asks the BLE scanner for another 15 s scan; ServiceHandler schedules this repeatedly
            // while no bridge is connected.
            @Override
            public void run() {
                keepScanAlive();
            }
        };

        /** Last scan start*/
        private AtomicLong lastScanStart = new AtomicLong(0);

        private LongHolder counter = new LongHolder();

        /** Scan callback */
        private BluetoothAdapter.LeScanCallback scanCallback = null;

        /**
         * Time of the last successful service connection.
         */
        public long lastConnected = 0;

        /**Association result returned */
        private int associationResult = 0;

        /**
         * Counts LE scan enables; see setLeScan.
         */
        private AtomicInteger scanRefCount = new AtomicInteger(0);

        /** Main thread handler */
        private Handler mainHandler;

        /**
         * The handler is built in onLooperPrepared on the new thread, so it is null until that
         * thread starts its looper. The priority is NORM_PRIORITY + 5, which is 10, the Java
         * maximum.
         */
        private MeshServicePort(){
            synchronized (initialized){
                if (!initialized.get()){
                    // process
                    thread = new HandlerThread("MeshServicePort's handle thread"){
                        @Override
                        protected void onLooperPrepared() {
                            super.onLooperPrepared();

                            looper  = this.getLooper();
                            // instantiate handler, with the owner that attach set: attach, under the same lock, sees
                            // either no handler (and sets the owner this reads) or this handler (and attaches to it)
                            synchronized (MeshServicePort.class) {
                                handler = new ServiceHandler(looper, owner, MeshServicePort.this);
                            }
                        }
                    };

                    // start looping
                    thread.setPriority(Thread.NORM_PRIORITY + 5);
                    thread.start();

                    // All postSafe and postSafeDelayed work runs on the main thread through this
                    // handler.
                    mainHandler = new Handler(Looper.getMainLooper());

                    // set flag
                    initialized.set(true);
                }
            }
        }

        /**
         * Replaces any previous owner. The handler is rebound only once it exists; otherwise
         * onLooperPrepared picks up the owner set here.
         */
        public static synchronized MeshServicePort attach(MeshLan lan){

            instance.owner = lan;
            ServiceHandler h = instance.handler;

            if (h != null)
                h.attach(lan);

            return instance;
        }

        /**
         * Returns -1 while unbound, otherwise whatever the service returns for the advert.
         */
        private Serializable processAdvert(final BluetoothDevice dev, final byte[] advert, int rssi) {
            if (meshService == null)
                return -1;

            return meshService.processMeshAdvert(dev, advert, rssi);
        }

        /**
         * Runs the advert through BlockingCall: if processing takes more than 3.5 s the thread is
         * interrupted and checkRetry runs.
         */
        private void runAdvert(BluetoothDevice dev, int rssi, byte[] advert){
            MeshServicePort c = this;

            BlockingCall.call(()->{
                return c.processAdvert(dev, advert, rssi);
            }, Integer.valueOf(-1), "CSRMesh's processMeshAdvert", ()->{
                c.checkRetry();
            });
        }

        /**Outbound interface
         *
         * @param id          Designated uni id
         * @param dest        Request dest id
         * @param deviceHash  Device hash of the id
         */
        private void associateDevice(UniId id, int dest, int deviceHash){
            // Runs on the main thread from associateWithId and stores the service's result. If the
            // call throws, the head of the owner's pending queue is dropped and reported as failed
            // on the worker thread.
            try {
                setScanEnabled(true);
                try {
                    associationResult = meshService.associateDevice(deviceHash, 0L, false, dest);
                } catch (Throwable e) {
                    e.printStackTrace();
                    MeshServicePort s = MeshServicePort.this;
                    TaskScheduler.worker().post(()->{s.stopBridgeTaskAlt();});
                }
            } catch (Throwable e){
                MeshServicePort s = MeshServicePort.this;
                TaskScheduler.worker().post(()->{s.stopBridgeTask();});
                e.printStackTrace();
            }
        }

        /** Post runnable on main thread with throwable protection
         *
         * @param r Runnable to be invoked
         */
        private void postSafe(final Runnable r){
            // Exceptions from r are swallowed so they cannot break the main looper.
            mainHandler.post(()->{
                runQuietlyAlt(r);
            });
        }

        /** Delayed post runnable on main thread to run with throwable protection
         *
         * @param r     Runnable to be invoked
         * @param delay Run delay
         */
        private void postSafeDelayed(final Runnable r, long delay){
            mainHandler.postDelayed(()->{
                runQuietly(r);
            }, delay);
        }

        /**Apply pass phrase
         *
         * @param passPhrase Pass phrase
         */
        private void applyPassPhrase(String passPhrase){
            // Recording the phrase as both network and connected makes updatePassPhrase skip a
            // repeat of the same phrase. The controller address becomes the owner's localId,
            // 0x8000 unless changed, and the owner's state is then refreshed.
            this.networkPassPhrase = passPhrase;
            this.connectedPassPhrase = passPhrase;
            meshService.setNetworkPassPhrase(passPhrase);

            meshService.setControllerAddress(owner.localId);
            MeshServicePort c = this;
            TaskScheduler.worker().post(()->{c.notifyStatus();});
        }

        /**
         * Sends data to an id through the mesh library, with or without acknowledgement, and
         * returns its result.
         */
        private static Integer sendData(int ffff, byte[] data, boolean enableAck) {
            return DataModelApi.sendData(ffff, data, enableAck);
        }

        /**Detach mesh lan port by owner reference.
         *
         * @param lan Mesh Lan instance
         */
        public static synchronized void detach(MeshLan lan) {

            // Only the lan currently attached may detach; a lan already replaced by a later attach
            // leaves the port untouched.
            if (instance == null)
                return;

            if (instance.owner != lan)
                return;

            // Shut down before the handler loses its lan, so any auto-connect stop happens while
            // the owner is still set.
            instance.shutdown();

            ServiceHandler h = instance.handler;
            if (h != null)
                h.attach(null);

            instance.owner = null;
        }

        private static void runQuietly(Runnable r) {
            try{
                r.run();
            } catch (Throwable ignore){

            }
        }

        private static void runQuietlyAlt(Runnable r) {
            try{
                r.run();
            } catch (Throwable ignore){

            }
        }

        /** Enable / disable leScan with ref-count */
        private void setLeScan(boolean onOff){
            // Turning on works only while the count is 0. Turning off decrements a positive count
            // and always calls the service. For example, on, on, off, off gives counts 1, 1, 0, 0
            // with service calls true, none, false, false.
            try{
                if (meshService != null && (!onOff || scanRefCount.get() == 0)){
                    if (onOff)
                        scanRefCount.incrementAndGet();
                    else if (scanRefCount.get() > 0){
                        scanRefCount.decrementAndGet();
                    }
                    // enable continuous scan
                    meshService.setContinuousLeScanEnabled(onOff);
                }
            } catch (Throwable err){
                err.printStackTrace();
            }
        }

        private void applyScanEnabled(boolean onOff){
            MeshService s = meshService;
        }

        /** clear pass-phrase */
        private void clearPassPhrase(){
            // Clearing this makes the next updatePassPhrase apply its phrase even if it is
            // unchanged, since equals(null) is false.
            connectedPassPhrase = null;
        }

        /** Unbind from the mesh service */
        private void unbind() {
            // Resetting lastConnectAttempt means the next bindService is not held back by the 618
            // ms gap.
            if (connection != null) {
                try {
                    CoreData.application.unbindService(connection);
                } catch (Throwable ignore) {
                }
            }
            lastConnectAttempt = 0;
            meshService = null;
        }

        /** Reset mesh service */
        private void resetAsync() {
            // On the main thread and under the class lock, it clears the owner and scan count,
            // then restores whichever owner is attached at that moment if it differs from the one
            // at call time. For example, if lan B attaches after lan A shuts down but before this
            // runs, B stays attached.
            MeshServicePort c = this;
            final MeshLan prev = owner;
            postSafe(()->{
                synchronized (MeshServicePort.class) {
                    MeshLan current = c.owner;
                    c.resetState();
                    if (current != prev)
                        c.owner = current;
                }
            });
        }

        /** Check retry state
         *
         */
        private void checkRetry() {
            // At most once per 3 s, and not while a bind is in progress, it clears the connected
            // phrase so the next refresh applies it again. The owner's manager is notified on
            // every call.
            if ((System.currentTimeMillis() - lastScanStart.get()) > 3000L && !connecting.get()){
                lastScanStart.set(System.currentTimeMillis());
                clearPassPhrase();
            }

            MeshLan lan = owner;
            ConnectionManager r = lan != null? lan.owner.get() : null;
            if (r != null){
                r.notifyUpdate();
            }
        }

        /** Generate scan callback */
        private BluetoothAdapter.LeScanCallback leScanCallback(){

            // Created once, under the service object's lock, and reused afterwards. It returns
            // null if no service was ever bound.
            if (scanCallback == null && meshService != null){
                synchronized(meshService){
                    if (scanCallback == null){
                        scanCallback = (device, rssi, scanRecord) -> runAdvert(device, rssi, scanRecord);
                    }
                }
            }

            return scanCallback;
        }

        /**Enable bearer
         *
         */
        private void enableBearer(){
            // Acts only when the Bluetooth bearer is not already active. From Lollipop on it asks
            // for low-latency scanning.
            if (meshService.getActiveBearer() != MeshService.Bearer.BLUETOOTH) {
                meshService.setLeScanCallback(leScanCallback());

                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
                    meshService.setBluetoothBearerEnabled(ScanSettings.SCAN_MODE_LOW_LATENCY);
                }
                else {
                    meshService.setBluetoothBearerEnabled();
                }
                meshService.setMeshListeningMode(true, false);
            }
        }

        /** stop auto connect */
        private synchronized void stopAutoConnect() {
            if (meshService != null && meshService.isAutoConnectEnabled())
                meshService.stopAutoConnect();
        }

        /** start auto connect */
        private synchronized void startAutoConnect() {
            // enableBearer reads meshService directly, so this expects a bound service. It also
            // requests a 6 s BLE scan each time.
            enableBearer();
            MeshService s = meshService;
            BleScanner.getInstance().scheduleScan(6000L);
            // auto connect only while no bridge is connected
            if (s != null && !s.isAutoConnectEnabled() && !hasConnectedBridges())
                s.startAutoConnect(1);
        }

        /**Set discovery filter
         *
         */
        private void enableDiscoveryFilter() {
            // Turns on the service's device-discovery filter; runs on the main thread from
            // startDiscovery, and failures are printed.
            setScanEnabled(true);

            try {
                if (meshService != null)
                    meshService.setDeviceDiscoveryFilterEnabled(true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops the head of the owner's pending association queue after an association call
         * throws.
         */
        private void stopBridgeTask() {
            if (owner != null)
                owner.sendNextPending();
        }

        private void stopBridgeTaskAlt() {
            if (owner != null)
                owner.sendNextPending();
        }

        /** Report connected / disconnected state to the owner */
        private void notifyStatus() {
            // State 3 when the service reports at least one connected bridge, otherwise 2.
            owner.setState(hasConnectedBridges() ? 3 : 2);
        }

        /**
         * Resets the scan count, clears the connected phrase and detaches the owner.
         */
        private void resetState() {
            scanRefCount.set(0);
            try {
                clearPassPhrase();
                owner = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /** Bind to the mesh service unless bound or binding */
        private void bindService() {
            // The compare-and-set lets only one bind run at a time. It stops early if already
            // bound or if the last attempt was less than 618 ms ago. Flag 1 is
            // Context.BIND_AUTO_CREATE.
            if (!connecting.compareAndSet(false, true))
                return;

            if (meshService != null) {
                connecting.set(false);
                return;
            }

            long now = System.currentTimeMillis();
            if (lastConnectAttempt > 0 && now - lastConnectAttempt < 618L) {
                connecting.set(false);
                return;
            }

            MeshServicePort c = this;
            // If no connection callback clears the flag within 2 s, this does, so a later
            // tryConnect can try again.
            postSafeDelayed(()->{c.clearConnecting();}, 2000);
            Intent intent = new Intent(CoreData.application, MeshService.class);
            CoreData.application.bindService(intent, connection, 1);
        }

        private void clearConnecting() {
            if (connecting.get())
                connecting.set(false);
        }

        /**
         * Each run extends BLE scanning by 15 s.
         */
        private static void keepScanAlive() {
            BleScanner.getInstance().scheduleScan(15000L);
        }

        /**
         * Returns -1 for null data or when the library call throws. A call taking over 3.5 s is
         * interrupted and checkRetry runs.
         */
        int send(int id, byte[] data, boolean ack) {
            if (data == null)
                return -1;

            MeshServicePort c = this;
            return (Integer) BlockingCall.call(()->{
                return sendData(id, data, ack);
            }, Integer.valueOf(-1), "CSRMesh's SendData", ()->{
                c.checkRetry();
            });
        }

        /**
         * Binds only when unbound, attached to a lan, not already binding, and when the BLE
         * scanner is in state 3.
         */
        public void tryConnect(){

            if (meshService == null && owner != null && !connecting.get()) {

                // do not try to connect unless the scanner is in state 3
                if (BleScanner.getInstance().getState() != 3)
                    return;

                connectAsync();
            }
        }

        /**
         * Sends a fixed request to the bridge id without acknowledgement.
         */
        void associateBridge(int bridge_id) {
            byte[]  key = new byte[]  {
                    0x50,
                    0x18, 0x18,
                    0x0C,
                    0x03,
                    (byte)0xFF, (byte)0xFF,
                    0x00
            };
            // send associate request to bridge
            send(bridge_id, key, false);
        }

        /**
         * Auto-connect is restarted on every call. The phrase itself is applied on the main
         * thread, and only when it differs from the one last applied; bridge is not used.
         */
        void updatePassPhrase(BleScanner.BleDevice bridge, String passPhrase) {
            startAutoConnect();
            if (passPhrase.equals(connectedPassPhrase))
                return;

            MeshServicePort c = this;
            postSafe(()->{c.applyPassPhrase(passPhrase);});
        }

        /**
         * The 31-bit device hash comes from the UniId's UUID on the caller's thread; the
         * association call itself runs on the main thread.
         */
        void associateWithId(UniId id, int dest) {
            int hash = MeshService.getDeviceHash31FromUuid(id.toUUID());
            MeshServicePort c = this;
            postSafe(()->{c.associateDevice(id, dest, hash);});
        }

        void setScanEnabled(boolean enabled){
            MeshServicePort c = this;
            postSafe(()->{
                c.applyScanEnabled(enabled);
            });
        }

        /**
         * Binding runs on the main thread.
         */
        public void connectAsync() {
            MeshServicePort c = this;
            postSafe(()->{c.bindService();});
        }

        /**
         * Posting keeps the count changes and service calls on one thread in the order they were
         * requested.
         */
        void setLeScanAsync(boolean onOff) {
            MeshServicePort c = this;
            postSafe(()->{c.setLeScan(onOff);});
        }

        public void onConnect() {
        }

        /**
         * Shutdown one service instance.
         */
        public synchronized void shutdown() {
            // Auto-connect is stopped only when the network phrase was actually applied as the
            // connected one; the state reset then runs asynchronously.
            if (meshService != null)
                onDisconnect();

            if (networkPassPhrase != null
                    && networkPassPhrase.equals(connectedPassPhrase)) {
                // stop auto-connect over bridges
                stopAutoConnect();
            }

            resetAsync();
        }

        void onDisconnect() {
        }

        /**
         * False while unbound or when the service returns no list or an empty one.
         */
        public boolean hasConnectedBridges() {
            MeshService s = meshService;
            ArrayList<String> cbs = s != null? s.getConnectedBridges() : null;
            return cbs != null && cbs.size() > 0;
        }

        void disableScan() {
            setScanEnabled(false);
        }

        void startDiscovery() {
            MeshServicePort c = this;
            postSafe(()->{c.enableDiscoveryFilter();});
        }

        void stopDiscovery() {
            try {
                if (meshService != null)
                    meshService.setDeviceDiscoveryFilterEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setScanEnabled(false);
        }

        /**
         * Is the mesh currently connected?
         */
        boolean isConnected() {
            // Has side effects: an unbound service triggers tryConnect, and a manager not in state
            // 0 is asked isReady. The result is true only when the service is bound and the
            // manager is then in state 0.
            MeshLan lan = owner;
            boolean connected = false;
            if (lan == null)
                return false;

            if (meshService == null)
                tryConnect();

            if (meshService != null && owner != null) {
                ConnectionManager c = owner.owner.get();
                if (c != null){
                    if (c.getState() != 0)
                        c.isReady();
                    if (c.getState() == 0)
                        connected = true;
                }
            }
            return connected;
        }

        /**
         * Message handler for CSR service.
         */
        private static final class ServiceHandler extends Handler {

            /** Consecutive connection error counter */
            private AtomicInteger errorCount = new AtomicInteger(0);

            /** Retry connect*/
            private Runnable retryTask = new Runnable() {
                // Posted 20 s or 15 s after a bridge loss and removed when a bridge connects
                // (message 1).
                @Override
                public void run() {
                    retryConnect();
                }
            };

            /** Messages that count as activity */
            private Set<Integer> expectedIds = new HashSet<>();

            /**
             * Weak, so the handler thread does not keep a closed lan alive.
             */
            private WeakReference<MeshLan> meshRef;
            private WeakReference<MeshServicePort> servicePortRef;

            public ServiceHandler(Looper looper, MeshLan __this, MeshServicePort servicePort) {
                super(looper);
                meshRef = new WeakReference<>(__this);
                servicePortRef = new WeakReference<>(servicePort);

                // Messages with these ids refresh the lan's activity time through touch().
                expectedIds.add(214);
                expectedIds.add(213);
                expectedIds.add(102);
                expectedIds.add(106);
                expectedIds.add(521);
                expectedIds.add(223);
                expectedIds.add(103);
            }

            /**
             * Does nothing while a bridge is connected. Otherwise it unbinds and schedules a new
             * bind 500 ms later.
             */
            private void retryConnect(){

                MeshServicePort s = servicePortRef.get();
                if (s == null)
                    return;

                if (s.hasConnectedBridges())
                    return;

                s.unbind();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryTick();
                    }
                }, 500);
            }

            private void handleExpected(Message msg){
                int idExpected = msg.getData().getInt("_EXPECTEDMESSAGE");
            }

            private static void notifyLowInfo(final ConfigDeviceLowInfo info, CommListener listener) {
                listener.onLowInfoChanged(info);
            }

            /**
             * Turns the UUID's two halves into a UniId and reports the device with its RSSI to
             * every device-event listener.
             */
            private static void notifyDeviceFound(final MeshLan lan, UUID deviceId, int rssi){
                ConnectionManager manager = lan.owner.get();
                if (manager != null){
                    UniId id = new UniId(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
                    final ConfigDeviceLowInfo info = new ConfigDeviceLowInfo(lan, id, rssi);

                    manager.deviceEvents.dispatch(listener -> notifyLowInfo(info, listener));
                }
            }

            /**
             * Runs on the worker thread; see onPacketReceived.
             */
            private static void forwardData(MeshLan lan, byte[] packetData, int srcId, int hash) {
                lan.onPacketReceived(packetData, srcId, hash);
            }

            /**
             * Binds again through the main thread; this is the second half of retryConnect.
             */
            private void retryTick() {
                MeshServicePort s = servicePortRef.get();
                if (s != null)
                    s.connectAsync();
            }

            /** Restart the lan after repeated connection errors */
            private static void recover(MeshLan lan) {
                // Shuts down every peer, asks the manager for a 3 s heartbeat and reapplies the
                // pass phrase.
                lan.onClosed();
                ConnectionManager manager = lan.owner.get();
                if (manager != null)
                    manager.setHeartbeat(3000L);
                lan.refreshBridge();
            }

            public void attach(MeshLan lan) {
                meshRef = new WeakReference<>(lan);
            }

            @Override
            public void handleMessage(Message msg) {
                // Messages are dropped while no lan is attached or the lan has no baseInfo. Any
                // throwable is printed and does not escape.
                try {

                    final MeshLan p = meshRef.get();

                    synchronized (this) {
                        if (p == null || p.baseInfo == null)
                            return;
                    }

                    if (expectedIds.contains(msg.what)){
                        p.touch();
                    }

                    // 226 reports a connection error, anything else clears the count
                    if (msg.what != 226) {
                        errorCount.set(0);
                    }

                    switch (msg.what) {
                        // A bridge connected: cancel the pending retry, record the bridge address,
                        // move to state 3 and stop extending the scan.
                        case 1: {
                            removeCallbacks(retryTask);

                            int numConnectedBridges = msg.getData().getInt("_Number bridges connected");
                            String address = msg.getData().getString("_ Device Address");

                            errorCount.set(0);
                            MeshServicePort s = servicePortRef.get();
                            if (s != null)
                                s.bridgeAddress = address;

                            p.setState(3);

                            if (s != null)
                                TaskScheduler.worker().cancel(s.scanTimeoutTask);
                        }
                        return;

                        case 2:
                        // A bridge was lost. With no bridges left, keepAlive runs. If the service
                        // lists no connected bridge, the scan-extending task is scheduled,
                        // auto-connect restarts and a full rebind is tried after 20 s.
                        case 3: {
                            int numConnectedBridges = msg.getData().getInt("_Number bridges connected");
                            String address = msg.getData().getString("_ Device Address");

                            if (numConnectedBridges <= 0)
                                p.keepAlive();

                            MeshServicePort s = servicePortRef.get();
                            if (s != null){
                                if (address != null && address.equals(s.bridgeAddress))
                                    s.bridgeAddress = null;

                                ArrayList<String> addresses = s.meshService.getConnectedBridges();
                                boolean none = addresses == null || addresses.isEmpty();

                                if (none) {
                                    TaskScheduler.worker().schedule(s.scanTimeoutTask, 15000L, 100L);
                                    s.startAutoConnect();
                                    postDelayed(retryTask, 20000L);
                                    return;
                                }
                            }
                        }
                        return;

                        case 4:
                            return;

                        case 5: {
                            int numBridges = msg.getData().getInt("_Number bridges connected");
                        }
                        return;

                        // Same recovery as a lost bridge, without checking the bridge list, and
                        // the rebind comes after 15 s.
                        case 6: {
                            MeshServicePort s = servicePortRef.get();
                            if (s != null) {
                                TaskScheduler.worker().schedule(s.scanTimeoutTask, 15000L, 100L);
                                s.startAutoConnect();
                            }
                            postDelayed(retryTask, 15000L);
                        }
                        return;

                        // Discovery report: the UUID and RSSI go to listeners as a
                        // ConfigDeviceLowInfo on the worker thread.
                        case 101: {
                            final UUID uuid = ((ParcelUuid) msg.getData().getParcelable("UUID"))
                                    .getUuid();
                            int hash31 = msg.getData().getInt("UUIDHASH31");
                            final int rssi = msg.getData().getInt("RSSI");

                            TaskScheduler.worker().post(()->{
                                notifyDeviceFound(p, uuid, rssi);
                            });
                        }
                        return;

                        // Association result: the source id and 31-bit hash resolve the pending
                        // entry in onPacketReceived.
                        case 102: {
                            final int srcId = msg.getData().getInt("DeviceIdSrc");
                            final int destId = msg.getData().getInt("UUIDHASH31");
                            final byte SRC_DATA_PACKET[] = msg.getData().getByteArray("EXTRA_RESET_KEY");
                            TaskScheduler.worker().post(()->{
                                forwardData(p, SRC_DATA_PACKET, srcId, destId);
                            });
                        }
                        return;

                        // Both ids drop the head of the pending association queue as failed.
                        case 103:
                        case 223:
                            p.sendNextPending();
                            return;

                        case 106:
                        case 216: {
                            final int progress = msg.getData().getInt("_ Association progress");
                            final String progressMsg = msg
                                    .getData()
                                    .getString("_ Association progress message");
                        }
                        return;

                        case 201:
                            handleExpected(msg);
                            return;

                        case 203: {
                            byte model_id = msg.getData().getByte("Model");
                            byte num_groups = msg.getData().getByte("NumGroups");
                        }
                        return;

                        case 204: {
                            byte model_id = msg.getData().getByte("Model");
                            byte group_index = msg.getData().getByte("GroupIndex");
                            int group_id = msg.getData().getInt("GroupID");
                        }
                        return;

                        case 205: {
                            int bearer_relay_active = msg.getData().getInt("BearerRelayActive");
                            int bearer_enabled = msg.getData().getInt("BearerEnabled");
                            boolean bearer_promiscuous = msg.getData().getBoolean("BearerPromiscuous");
                        }
                        return;

                        case 206: {
                            int major = msg.getData().getInt("Major");
                            int minor = msg.getData().getInt("Minor");
                        }
                        return;

                        case 208: {
                            int destId = msg.getData().getInt("DeviceIdSrc");
                            byte power_state = msg.getData().getByte("Power");
                        }
                        return;

                        // Updates the RSSI of the connection with that short id, if one exists.
                        case 210: {
                            int srcId = msg.getData().getInt("DeviceIdSrc");
                            int arbitaryData = msg.getData().getInt("ArbitaryData");
                            int timeToLiveAtRx = msg.getData().getByte("TTLAtRx");
                            byte rssiAtRx = msg.getData().getByte("RSSIAtRx");

                            CommDevice c = p.getConnectionById(srcId);
                            if (c != null){
                                c.setRssi((double) rssiAtRx);
                            }
                        }
                        return;

                        case 212: {
                            int srcId = msg.getData().getInt("DeviceIdSrc");
                        }
                        return;

                        // Carries chunks with a stream number; the chunk is assembled under its
                        // source id.
                        case 213: {
                            int srcId = msg.getData().getInt("DeviceIdSrc");
                            byte[] rcvBytes = msg.getData().getByteArray("DatagramOctets");
                            int fSn = msg.getData().getInt("StreamSN");
                            p.ioPort.onFrameAlt(rcvBytes, fSn, srcId);
                        }
                        return;

                        // Carries chunks with a destination id that defaults to -1; the chunk is
                        // assembled under its source id.
                        case 214: {
                            int srcId = msg.getData().getInt("DeviceIdSrc");
                            int designatedDestId = msg.getData().getInt("DESTDEVICEID", -1);
                            byte[] rcvBytes = msg.getData().getByteArray("DatagramOctets");
                            p.ioPort.onFrame(rcvBytes, srcId, designatedDestId);
                        }
                        return;

                        // Clears the assembler for the source id.
                        case 215: {
                            int srcId = msg.getData().getInt("DeviceIdSrc");
                            p.ioPort.clearAssembler(srcId);
                        }
                        return;

                        // Nine errors in a row do nothing. The tenth resets the count and posts
                        // recover on the worker thread.
                        case 226:
                            // Limit consecutive connection errors to 10
                            if (errorCount.incrementAndGet() >= 10) {
                                errorCount.set(0);
                                TaskScheduler.worker().post(()->{
                                    recover(p);
                                });
                            }
                            return;

                        default:
                            return;
                    }
                } catch (Throwable re) {
                    re.printStackTrace();
                }
            }
        }

        /** Runs a call with an interrupting watchdog */
        private static final class BlockingCall{

            /** Interrupt counter */
            private static int depth = 0;

            /**
             * Supplier for BlockingCall; its run declares no checked exceptions.
             */
            public interface ThrowingSupplier<R>{
                public R run();
            }

            /** Run supplier, and return failure value in case of error
             *
             * @param supplier Invokable
             * @param failure   Failure return
             * @return Return by supplier
             */
            public static <R> R call(ThrowingSupplier<R> supplier, R failure, String what, Runnable onFailure){

                // Posts an interrupter 3.5 s ahead on the watchdog queue and removes it in finally
                // once the supplier returns or throws. If it fires first, the calling thread is
                // interrupted and onFailure runs. Any throwable yields the failure value.
                Thread t = Thread.currentThread();

                Runnable interrupter = ()->{interruptAndRecover(what, t, onFailure);};
                TaskQueue.watchdog.postDelayed(interrupter, 3500L);

                try{
                    R result = supplier.run();
                    depth = 0;

                    return result;
                } catch (Throwable e){
                    e.printStackTrace();
                    return failure;
                } finally{
                    TaskQueue.watchdog.remove(interrupter);
                }
            }

            /**
             * depth is never negative, so the branch runs on every timeout: the counter is reset
             * and onFailure is called.
             */
            private static void interruptAndRecover(String what, Thread t, Runnable onFailure){
                t.interrupt();
                if (++depth > 0){
                    depth = 0;
                    if (onFailure != null)
                        onFailure.run();
                }
            }
        }

        /** Private class for holding a long **/
        private static final class LongHolder {
            private AtomicLong count = new AtomicLong(0);
        }
    }

    /**
     * equals and hashCode use meshRef alone, so two entries for the same scanned device are equal
     * whatever their RSSI, state or time.
     */
    public static class MeshBridge {
        public UniId deviceId = null;
        /**
         * Default RSSI before any reading.
         */
        public double rssi = -10000.0;
        public long timestamp = 0;
        public int state = 0;
        public BleScanner.BleDevice meshRef = null;

        /**
         * Stamps the bridge with the current time.
         */
        public MeshBridge(BleScanner.BleDevice device, double rssi, int state) {
            this(device, rssi, state, System.currentTimeMillis());
        }

        public MeshBridge(BleScanner.BleDevice device, double rssi, int state, long t) {
            meshRef = device;
            this.rssi = rssi;
            this.state = state;
            this.timestamp = t;
        }

        @Override
        public boolean equals(Object o) {
            return ((o == this) || (o instanceof MeshBridge && meshRef
                    .equals(((MeshBridge) o).meshRef)));
        }

        @Override
        public int hashCode() {
            return meshRef.hashCode();
        }

        @Override
        public String toString() {
            return "MeshBridge:[" + meshRef.toString() + "/" + rssi + "]";
        }
    }

    /**
     * Two maps give lookups by address and by short id; addPeer keeps them in step.
     */
    private static class AddrTable {

        private Map<CommAddr, MeshConn> peersByAddr = new HashMap<>();
        private Map<Integer, CommAddr> addrById = new HashMap<>();

        /**
         * Resolves the short id to an address, then the address to a peer; null if either step
         * finds nothing.
         */
        public MeshConn getPeerById(int id) {
            return peersByAddr.get(addrById.get(id));
        }

        public MeshConn getPeer(CommAddr addr) {
            return peersByAddr.get(addr);
        }

        /**
         * Returns the peer that was replaced under the same address, or null.
         */
        public MeshConn addPeer(MeshConn c) {
            CommAddr addr = c.getHostAddr();
            MeshConn cc = peersByAddr.put(addr, c);
            addrById.put(addr.getShortId(), addr);
            return cc;
        }

        public Collection<MeshConn> values() {
            return peersByAddr.values();
        }

        /**
         * Only the peer map is emptied, so ids still resolve to addresses but no longer to peers.
         */
        public void clear() {
            peersByAddr.clear();
        }
    }

    /**
     * Routine to obtain bluetooth advert
     *
     * @param advert Scanned advert
     */
    @TargetApi(18)
    public void onAdvert(BleScanner.BleAdvert advert) {
        // Passes the scanner's advert to the mesh service's scan callback, only while the service
        // is bound; throwables are swallowed.
        try {
            if (service != null && service.meshService != null)
                service.leScanCallback().onLeScan(advert.device.device, (int) advert.rssi, advert.advert);
        } catch (Throwable err) {
        }
    }

    /** Bridge change notification used for monitor
     *
     * @param changed   Changed mesh bridge
     */
    public void onBridgeChange(MeshBridge changed){
        // Records the device id for the bridge's Bluetooth address so getBridges can report it.
        // Outside state 3, it refreshes the bridge at most once per 680 ms.
        bridgeIds.put(changed.meshRef.getAddress(), changed.deviceId);

        if (getState().getValue() != 3 && timer.tryPass()){
            refreshBridge();
        }
    }

    /**
     * Allowed only in state 3 with the service connected. The busy flag keeps one discovery
     * running, and a call while busy still returns true. The limit is clamped: 5000 stays 5000,
     * while 0, -1 or 90000 become 60000.
     */
    public boolean startScan(long timeout){
        // only allow when state is valid
        if (getState().getValue() == 3 && service.isConnected()){
            if (busy.compareAndSet(false, true)){
                long limit = timeout <= 0 || timeout >= 60000L ? 60000L : timeout;
                service.startDiscovery();
                TaskScheduler.worker().postDelayed(this::stopScan, limit);
            }
            return true;
        }

        return false;
    }

    /**
     * Queues h only when nothing else is pending and returns whether it did. h is stored under
     * "shortId:hash", matching the key onPacketReceived builds. The association request starts,
     * and removePending drops h after 45 s if it is still the head.
     */
    public boolean sendTo(DirectNetInfo h) {
        if (h == null)
            return false;

        if (service.isConnected()){
            expireStale();

            boolean first = pending.size() == 0;
            if (first){
                synchronized (pending) {
                    long now = System.currentTimeMillis();
                    pending.add(new Pair<>(h, now));

                    int hash = MeshService.getDeviceHash31FromUuid(h.netId.toUUID());
                    String compositeKey = String.format(Locale.getDefault(), "%08X:%08X",
                            h.devRoleInfo.shortId, hash);
                    // set temporary key
                    pendingByKey.put(compositeKey, h);
                    service.associateWithId(((ConfigDeviceLowInfo) h.lowDevInfo).localId, h.devRoleInfo.shortId);
                }

                final  DirectNetInfo connected = h;
                TaskScheduler.worker().postDelayed(()->{
                    removePending(connected);
                }, 45000L);
            }

            return first;
        }
        return false;
    }

    /**
     * getBridges always holds one entry, the currently recorded bridge, so this compares id with
     * that bridge's device id.
     */
    public boolean hasBridge(UniId id){

        boolean found = false;
        if (id == null)
            return found;

        for (MeshBridge b : this.getBridges()){
            if (b != null && id.equals(b.deviceId)){
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Sends the bridge association request only while the service reports connected, and returns
     * whether it did.
     */
    public boolean registerId(UniId id, int sessionId, boolean addedAlready) {

        // associate with service
        if (service.isConnected()){
            synchronized (recentIds){
                service.associateBridge(sessionId);

                long now = System.currentTimeMillis();

                // add to recent list
                recentIds.add(new Pair<Integer, Long>(sessionId, now));

                // clear older ones and the same id
                for (int i = 0; i < recentIds.size(); i++){
                    Pair<Integer, Long> pair = recentIds.get(i);
                    if ((now - pair.second) >= 10000L || pair.first == sessionId){
                        recentIds.remove(pair);
                        // i steps back after each removal so the element that shifts into slot i
                        // is still examined.
                        i--;
                    }
                }

                return true;
            }
        }
        return false;
    }

    /** Get connection object from address
     *
     * @param addr CommAddr address
     *
     * @return connection object
     */
    public MeshConn getConnection(CommAddr addr) {
        return this.addrTable.getPeer(addr);
    }

    /**
     * Set the lan state and notify the hub listeners.
     *
     * @param state
     *            New state
     */
    public synchronized void setState(int state){
        // No state changes once baseInfo is gone. Listeners are notified only on a real change.
        // Entering state 3 posts the start frame after 2 s and, if enabled, the stop frame after 3
        // s.
        if (baseInfo == null)
            return;

        if (state != getState().getValue()) {
            int oldState = getState().getValue();

            // set internal state before notify
            super.setState(state);

            ConnectionManager r = owner.get();
            if (r != null){
                r.pending.dispatch(listener -> notifyState(oldState, listener));
            }

            // send start (and optionally stop) upon valid
            if (state == 3) {
                if (SysConfig.sendStopEnabled) {
                    TaskScheduler.worker().postDelayed(()->{sendStop();}, 3000L);
                }
                TaskScheduler.worker().postDelayed(()->{sendStart();}, 2000L);
            }
        }
    }

    /**
     * Get local address.
     */
    @Override
    public synchronized  CommAddr getCommAddr() {

        // Built on first use from localId (0x8000 unless changed) and cached.
        if (commAddr == null){
            commAddr = new CommAddr(4, null, 1, localId);
            commAddr.setIds(localId, uniId, getUniId());
        }

        return commAddr;
    }

    /**Get connection object by short id
     *
     * @param deviceId
     * @return
     */
    public MeshConn getConnectionById(int deviceId) {
        // Looks the peer up by short id in the address table; null if none was registered through
        // getDevice.
        return addrTable.getPeerById(deviceId);
    }

    @Override
    public void close() {

        // The manager reference is dropped first, so callbacks arriving during teardown find no
        // manager to notify.
        owner = new WeakReference<>(null);
        stopService();
        onClosed();

        ioPort.reset();
        MeshServicePort.detach(this);

        pending.clear();
        pendingByKey.clear();
        recentIds.clear();

        super.close();
    }

    @Override
    public void onClosed() {

        // The peers are copied before the table is cleared, so shutting them down cannot disturb
        // the iteration.
        service.onDisconnect();

        List<CommDevice> array = new ArrayList<CommDevice>(addrTable.values());
        addrTable.clear();

        for (CommDevice b : array)
            b.shutdown();

        super.onClosed();
    }

    void touch() {
        // Records the time of the latest expected service message.
        lastActivity = System.currentTimeMillis();
    }

    public boolean refreshBridge() {
        // Returns false when the manager is gone or the port is unavailable. A disconnected
        // service also returns false and moves the lan to state 6. Otherwise the configured key,
        // as hex, is passed as the pass phrase.
        ConnectionManager c = owner.get();
        if (c == null)
            return false;

        // invalidated or was disabled
        if (this.isUnavailable())
            return false;

        if (service.isConnected() == false) {
            setState(6);
            return false;
        }

        // reconnect with the configured pass phrase
        String passPhraseStr = HexUtil.toHex(((AlertRecord) baseInfo.getExtend()).key);
        service.updatePassPhrase(null, passPhraseStr);
        return true;
    }

    public List<MeshBridge> getBridges() {
        // Always one entry, built from the recorded bridge address with RSSI -1.0 and state 2. Its
        // device id is filled in only if onBridgeChange has seen that address.
        return new ArrayList<MeshBridge>() {
            {
                String addr = service.bridgeAddress;
                MeshBridge bridge = new MeshBridge(BleScanner.getInstance().getDevice(addr), -1.0, 2);
                bridge.deviceId = bridgeIds.get(addr);
                add(bridge);
            }
        };
    }

    public boolean stopScan() {
        // Stops discovery only if a scan was running; returns true either way.
        if (busy.compareAndSet(true, false)){
            service.stopDiscovery();
        }
        return true;
    }

    public void onIdle() {
    }

    /**
     * @return Current running state
     */
    public boolean start() {

        // An unbound service is asked to connect; a bound one reapplies the pass phrase. running
        // is set regardless and the result is always true.
        if (!service.isConnected()) {
            service.tryConnect();
        } else {
            refreshBridge();            // reconnect with new pass-phrase
        }

        running.set(true);

        return true;
    }

    public boolean stopService() {
        service.onConnect();
        // With running cleared, keepAlive no longer asks for heartbeats or schedules bridge
        // refreshes.
        running.set(false);
        return true;
    }

    /**
     * @return true if the port is unavailable to use
     */
    public boolean isUnavailable() {
        // True in state 7 or once the manager has been collected or dropped by close.
        return (getState().getValue() == 7) || owner.get() == null;
    }
}
