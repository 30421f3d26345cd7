/*
 * Runs a Looper thread whose handler takes single sends, batch sends, received packets and
 * channel-release messages. Subclass hooks map each packet to a machine id, and the handler then
 * gives the packet to a Channel worker or queues it in pendingRequests. The send and receive
 * methods only wrap their arguments in a Bundle and post it, and awaitHandler blocks those callers
 * until run() has created the handler, so startThread must come first. Workers come from
 * idleThreads or are created up to 10, and a release message returns a worker to idleThreads and
 * dispatches at most one waiting request. The collection fields and threadCount must be non-null
 * before any message is handled.
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base thread that dispatches mesh packets to a pool of worker channels.
 */
abstract class MeshThread extends Thread {
    /**
     * Channels free for reuse; dispatch always takes the one at index 0.
     */
    List<Channel> idleThreads;
    /**
     * At most one channel per machine id; a present key marks the machine as busy, which decides
     * whether new sends are queued.
     */
    Map<Long, Channel> activeThreads;
    /**
     * Checked against the cap of 10 before a new channel is created, and only ever incremented in
     * this class.
     */
    AtomicInteger threadCount;
    /**
     * Set on the looper thread in run() under this object's lock; awaitHandler waits until it is
     * non-null.
     */
    Handler handler;
    /**
     * Receives every message whose what is not 1, 2, 3 or 4.
     */
    Handler clientHandler = null;
    /**
     * Requests held back because parallel sending is off, the machine is busy, or the worker cap
     * was reached; case 3 drains them one at a time.
     */
    List<PendingRequest> pendingRequests;
    /**
     * When false, a new request is dispatched only while no channel at all is active.
     */
    private boolean allowParallel = false;
    /**
     * Lets startThread and onTimeout act only on a real change between stopped and started.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Static, so request ids are unique across all instances; starts at 1.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(1);

    private enum Direction {SEND, RECEIVE}

    /**
     * Snapshot of a request that could not be dispatched; multiple tells whether replay uses
     * packets[0] or the whole array.
     */
    class PendingRequest {
        Direction type;
        long machineId;
        Packet[] packets;
        boolean multiple;
        int stateId;
        int processorResponse;
        int clientResponse;
        int requestId;
        Bundle stateData;

        /**
         * Wraps the single packet in a one-element array so replay can read packets[0].
         */
        public PendingRequest(Direction type, long machineId, Packet packet, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
            this.type = type;
            this.machineId = machineId;
            this.packets = new Packet[]{packet};
            this.multiple = false;
            this.stateId = stateId;
            this.processorResponse = processorResponse;
            this.clientResponse = clientResponse;
            this.requestId = requestId;

            if (stateData != null) {
                this.stateData = stateData;
            }
        }

        /**
         * Arrays.copyOf copies only the array, so the Packet objects are shared with the caller; a
         * null array leaves packets null.
         */
        public PendingRequest(Direction type, long machineId, Packet[] packets, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
            this.type = type;
            this.machineId = machineId;

            if(packets != null)
                this.packets = Arrays.copyOf(packets, packets.length);

            this.multiple = true;
            this.stateId = stateId;
            this.processorResponse = processorResponse;
            this.clientResponse = clientResponse;
            this.requestId = requestId;

            if (stateData != null) {
                this.stateData = stateData;
            }
        }
    }

    /**
     * Controls threads and machines
     *
     * @param allowParallel <code>true</code> to allow packet/message sending in parallel.
     */
    MeshThread(boolean allowParallel) {
        this.allowParallel = allowParallel;
    }

    /**
     * handleMessage passes the DEVICEIDENTIFIER value as the first argument, false for received
     * packets and true for sends, and uses the returned value as the activeThreads key.
     */
    abstract long registerDevice(int nPacketByteIndexForExternal, Packet packet, boolean allowWithEnabledTimeOutAlarmTiming);

    abstract long registerDevices(int maxSizeOfArray, Packet[] packets, boolean allowWithEnabledTimeOutAlarmTiming);

    /**
     * Supplies DEVICEIDENTIFIER in postReceivedPacket.
     */
    abstract int getDeviceIdForReceive(Packet packet);

    /**
     * Supplies DEVICEIDENTIFIER for the send methods, and is called on the caller's thread.
     */
    abstract int getDeviceIdForSend(Packet packet);

    /**
     * Called only when no idle channel exists and fewer than 10 have been created; the caller
     * starts the returned channel.
     */
    abstract Channel createThread(long machineId);

    /**
     * When this returns true, postReceivedPacket posts nothing.
     */
    abstract boolean isHandledLocally(Packet packet);

    /**
     * Waits on this object's monitor until run() publishes the handler; an interrupt is swallowed
     * and the wait resumes, so calling this before the thread starts blocks the caller.
     */
    private synchronized Handler awaitHandler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
        return handler;
    }

    /**
     * Start the Thread's looper and any other vital services.
     *
     * @param clientHandler for connection message from the controller layer.
     */
    void startThread(Handler clientHandler) {
        // Replaced on every call, even when the thread is already running.
        this.clientHandler = clientHandler;
        // Thread.start may be called only once per Thread, so after onTimeout a later call finds
        // the state no longer NEW and starts nothing.
        if (started.compareAndSet(false, true)) {
            if (getState() == State.NEW) // This call will crash if thread is already started..
                super.start();
        }
    }

    /**
     * Stop the Thread looper and any other services and tear down, terminating the thread.
     */
    void onTimeout() {
        // Runs only if started is true, so repeated calls after the first do nothing.
        if (started.compareAndSet(true, false)) {

            for (Channel ct : activeThreads.values())
                ct.stopLooper();

            for (Channel ct : idleThreads)
                ct.stopLooper();

            activeThreads.clear();
            idleThreads.clear();
            pendingRequests.clear();
            // Going through awaitHandler means this waits for run() to create the handler before
            // quitting its looper.
            awaitHandler().getLooper().quit();
            interrupt();
        }
    }

    private void queuePacket(Direction type, long machineId, Packet packet, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
        PendingRequest pendingRequest = new PendingRequest(type, machineId, packet, stateId, processorResponse, clientResponse, requestId, stateData);
        pendingRequests.add(pendingRequest);
    }

    /**
     * An idle channel is re-targeted with initMachine; otherwise a new one is created until 10
     * exist. For example, with 10 created and none idle, the request waits in pendingRequests
     * until a case 3 message frees a channel.
     */
    private void dispatchPacket(Direction direction, long machineId, Packet packet, boolean allowWithEnabledTimeOutAlarmTiming, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
        // At most 10 worker threads; beyond that the request is queued.
        Channel freeWorker;
        if (idleThreads.size() > 0) {
            freeWorker = idleThreads.get(0);
            idleThreads.remove(0);
            freeWorker.initMachine(machineId);
        } else {
            if (threadCount.get() < 10) {
                // Time to generate an extra thread.
                freeWorker = createThread(machineId);
                freeWorker.start();
                threadCount.incrementAndGet();
            } else {
                queuePacket(direction, machineId, packet, stateId, processorResponse, clientResponse, requestId, stateData);
                return;
            }
        }

        // Replaces any channel already stored for this machine id.
        activeThreads.put(machineId, freeWorker);
        if (direction == Direction.SEND)
            freeWorker.sendStatePacket(packet, stateId, processorResponse, clientResponse, requestId, stateData);
        else if (direction == Direction.RECEIVE)
            freeWorker.postPacket(packet);
    }

    private void queuePackets(Direction type, long machineId, Packet[] packets, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
        PendingRequest pendingRequest = new PendingRequest(type, machineId, packets, stateId, processorResponse, clientResponse, requestId, stateData);
        pendingRequests.add(pendingRequest);
    }

    private void dispatchPackets(Direction direction, long machineId, Packet[] packets, boolean allowWithEnabledTimeOutAlarmTiming, int stateId, int processorResponse, int clientResponse, int requestId, Bundle stateData) {
        // At most 10 worker threads; beyond that the request is dropped.
        Channel freeWorker;
        if (idleThreads.size() > 0) {
            freeWorker = idleThreads.get(0);
            idleThreads.remove(0);
            freeWorker.initMachine(machineId);
        } else {
            if (threadCount.get() < 10) {
                // Time to generate an extra thread.
                freeWorker = createThread(machineId);
                freeWorker.start();
                threadCount.incrementAndGet();
            } else {
                return;
            }
        }

        activeThreads.put(machineId, freeWorker);
        if (direction == Direction.SEND)
            freeWorker.sendBatchMessage(packets, stateId, processorResponse, clientResponse, requestId, stateData);

    }

    /**
     * Matches the request id against each active channel's handle and cancels only the first
     * match.
     */
    private boolean cancelById(int uniqueHandle, boolean force) {
        for (Channel ct : activeThreads.values()) {
            if (ct.getUniqueHandle() == uniqueHandle) {
                ct.sendCancel(force);
                return true;
            }
        }
        return false;
    }


    /**
     * The counter wraps to negative values after Integer.MAX_VALUE; when it reaches 0 that value
     * is skipped, so the next id is 1.
     */
    public static int nextRequestId() {
        int requestId = requestIdCounter.getAndIncrement();
        if (requestId == 0)
            requestId = requestIdCounter.getAndIncrement();
        return requestId;
    }

    /**
     * @param requestId The request id to cancel
     */
    boolean cancelRequest(int requestId, boolean force) {
        // A queued request is removed without any notice to its channel. Returning right after
        // remove means the loop never advances its iterator over the changed list.
        for (PendingRequest pending : pendingRequests) {
            if (pending.requestId == requestId) {
                pendingRequests.remove(pending);
                return true;
            }
        }

        // Used only when the id is not queued, so an active channel is asked to cancel.
        return cancelById(requestId, force);
    }

    /**
     * @param thePacket The packet to process and send
     * @return The request id of pending request that can be used cancel resend timeout system.
     */
    int sendRequest(Packet thePacket, int expectedProcessorRspCode) {
        // Posts message 2 with STATEID 1, which makes handleMessage read EXPECTEDPROCESSORRSP and
        // set the client response to 0.
        int requestId;

        Message msg;
        Bundle data;

        msg = Message.obtain(awaitHandler(), 2);

        data = new Bundle();
        requestId = nextRequestId();

        data.putInt("DEVICEIDENTIFIER", getDeviceIdForSend(thePacket));
        data.putParcelable("PACKET", thePacket);
        data.putInt("UNIQUEREQUESTID", requestId);
        data.putInt("STATEID", 1);
        data.putInt("EXPECTEDPROCESSORRSP", expectedProcessorRspCode);
        // With false, a busy machine does not by itself force queueing, but allowParallel can
        // still cause it.
        data.putBoolean("BLOCKPARALLELTRANNY", false);

        msg.setData(data);
        msg.sendToTarget();

        // The id is returned before the looper handles the message, so cancelRequest can run
        // before the request is dispatched or queued.
        return requestId;
    }

    /**
     * @param thePacket    The packet to process and send
     * @return The request id of pending request that can be used cancel resend timeout system.
     */
    int sendRequestWithState(Packet thePacket, int theStateId, Bundle theStateData, int expectedClientResponseCode) {
        return sendStateRequest(thePacket, theStateId, theStateData, expectedClientResponseCode, false);
    }

    /**
     * If the caller passes state id 1, handleMessage reads EXPECTEDPROCESSORRSP, which this method
     * never puts, so Bundle.getInt yields 0.
     */
    int sendStateRequest(Packet thePacket, int theStateId, Bundle theStateData, int expectedClientResponseCode, boolean blockParallelTransmissions) {
        int requestId = 0;

        Message msg;
        Bundle data;

        msg = Message.obtain(awaitHandler(), 2);

        data = new Bundle();
        requestId = nextRequestId();

        data.putInt("DEVICEIDENTIFIER", getDeviceIdForSend(thePacket));
        data.putParcelable("PACKET", thePacket);
        data.putInt("STATEID", theStateId);
        data.putInt("UNIQUEREQUESTID", requestId);

        data.putInt("EXPECTEDCLIENTRESPONSED", expectedClientResponseCode);

        data.putBundle("STATEDATA", theStateData);
        data.putBoolean("BLOCKPARALLELTRANNY", blockParallelTransmissions);

        msg.setData(data);
        msg.sendToTarget();

        return requestId;
    }

    /**
     * @param packetArray          Array of packets to be sent in order received.
     * @return The request id of pending request that can be used cancel resend timeout system, or -1 if the array is empty.
     */
    int sendMultiRequest(Packet[] packetArray, int theStateId, Bundle theStateData, int expectedClientRspCode, boolean blockParallel) {
        // Posts message 4; the device id comes from the first packet. For an empty array the
        // obtained message is never sent and -1 is returned.
        int requestId = 0;

        Message msg;
        Bundle data;


        msg = Message.obtain(awaitHandler(), 4);

        data = new Bundle();

        if (packetArray.length > 0) {
            requestId = nextRequestId();
            data.putInt("DEVICEIDENTIFIER", getDeviceIdForSend(packetArray[0]));
            data.putInt("STATEID", theStateId);
            data.putInt("UNIQUEREQUESTID", requestId);
            data.putInt("EXPECTEDCLIENTRESPONSED", expectedClientRspCode);
            data.putBundle("STATEDATA", theStateData);
            data.putParcelableArray("MULTIPLEPACKETS", packetArray);
            data.putBoolean("BLOCKPARALLELTRANNY", blockParallel);
            msg.setData(data);
            msg.sendToTarget();
        } else {
            return -1;
        }

        return requestId;
    }

    /**
     * Default implementation does nothing.
     */
    void onDataReceived(byte[] rawData) throws MeshException {
    }

    /**
     * Reads the handler field directly instead of through awaitHandler, so this must only be
     * called after run() has created the handler.
     */
    void postReceivedPacket(Packet thePacket) {
        if (!isHandledLocally(thePacket)) {
            Message msg;
            Bundle data;

            msg = Message.obtain(handler, 1);
            data = new Bundle();

            data.putInt("DEVICEIDENTIFIER", getDeviceIdForReceive(thePacket));
            data.putParcelable("PACKET", thePacket);

            msg.setData(data);
            msg.sendToTarget();
        }
    }

    void forwardPacket(Packet packet) {
        PacketDispatcher.getInstance().queueOutgoing(packet);
    }

    /**
     * Returns -1 when no active channel has the handle.
     */
    int getThreadStateById(int uniqueHandle) {
        for (Channel ct : activeThreads.values()) {
            if (ct.getUniqueHandle() == uniqueHandle) {
                return ct.getCurrentStateId();
            }
        }
        return -1;
    }

    // This essentially operates as the ultimate parent thread and controls the child threads.
    @Override
    public void run() {
        // Looper.prepare must come before the Handler is built, because a Handler binds to the
        // current thread's looper.
        Looper.prepare();
        // Create and link a Handler to the current looper.
        // This handler can create Messages to be posted to the Handler and returned to this run
        // method when the messages reach the head of the Message Queue.
        // This is processed in order so Messages maintain FIFO order.
        synchronized (this) {
            // The weak reference means the handler does not keep this thread object reachable by
            // itself.
            handler = new WeakMessageHandler(this);
            // Wakes every thread blocked in awaitHandler.
            notifyAll();
        }

        // Processes messages until onTimeout quits the looper.
        Looper.loop();
    }

    /**
     * Helper method to transmit an MCP packet to an MCP device with a given opcode.
     *
     * @param packet Packet containing the message to be sent.
     * @param opcodePart1  High byte of the expected processor response code.
     * @param opcodePart2 Low byte of the expected processor response code.
     */
    int sendWithOpcode(Packet packet, byte opcodePart1, byte opcodePart2) {
        // Masking stops sign extension: (byte)-124 & 0xFF is 0x84, shifted to 0x8400, and OR with
        // 1 gives 0x8401; without the mask the high bits would be all ones.
        return sendRequest(packet, ((opcodePart1 & 0xFF) << 8 | (opcodePart2 & 0xFF)));
    }

    /**
     * Helper method to do any packet encoding required.
     * Default implementation simply returns the packet unmodified.
     * Subclasses can override
     * @param src packet buffer to encode.
     * @return The encoded packet.
     */
    byte[] processOutgoing(byte src[]) throws MeshException {
        return (src);
    }

    /**
     * Dispatches on msg.what: 1 receive, 2 single send, 4 batch send, 3 channel release; any other
     * value is forwarded to clientHandler.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<MeshThread> owner;

        WeakMessageHandler(MeshThread owner) {
            this.owner = new WeakReference<MeshThread>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            Packet packet;
            Channel channel;
            long machineId;
            boolean allowWithEnabledTimeOutAlarmTiming;
            int pendingRequestIndex;
            int stateId;
            int processorResponse;
            int clientResponse;
            int requestId;
            Bundle stateData = null;


            switch (msg.what) {
                case 1:
                    packet = ((Packet) msg.getData().getParcelable("PACKET"));

                    if (packet == null)
                        break;


                    machineId = owner.get().registerDevice(msg.getData().getInt("DEVICEIDENTIFIER"), packet, false);

                    // A machine that already has a channel gets the packet directly, even when
                    // parallel sending is off.
                    if (owner.get().activeThreads.containsKey(machineId)) {
                        channel = owner.get().activeThreads.get(machineId);
                        channel.postPacket(packet);
                    } else {
                        if (owner.get().allowParallel || owner.get().activeThreads.size() == 0)
                            owner.get().dispatchPacket(Direction.RECEIVE, machineId, packet, false, 0, 0, 0, 0, null);
                        else
                            owner.get().queuePacket(Direction.RECEIVE, machineId, packet, 0, 0, 0, 0, null);
                    }
                    break;

                case 2:
                    packet = msg.getData().getParcelable("PACKET");

                    machineId = owner.get().registerDevice(msg.getData().getInt("DEVICEIDENTIFIER"), packet, true);

                    requestId = msg.getData().getInt("UNIQUEREQUESTID");
                    stateId = msg.getData().getInt("STATEID");
                    // This flag only decides whether a busy machine forces queueing below.
                    allowWithEnabledTimeOutAlarmTiming = msg.getData().getBoolean("BLOCKPARALLELTRANNY");

                    // State 1 selects the processor response path; any other state selects the
                    // client response.
                    if (stateId == 1) {
                        processorResponse = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                        clientResponse = 0;
                    } else {
                        clientResponse = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                        processorResponse = 0;
                    }

                    if (msg.getData().containsKey("STATEDATA"))
                        stateData = msg.getData().getBundle("STATEDATA");

                    if (packet == null)
                        break;

                    // Queues behind the machine's running channel even when parallel sending is
                    // allowed; return here has the same effect as break.
                    if (owner.get().activeThreads.containsKey(machineId) && allowWithEnabledTimeOutAlarmTiming) {
                        owner.get().queuePacket(Direction.SEND, machineId, packet, stateId, processorResponse, clientResponse, requestId, stateData);
                        return;
                    }

                    // With parallel sending off, any active channel, even for another machine,
                    // sends the request to the queue.
                    if (owner.get().allowParallel || owner.get().activeThreads.size() == 0)
                        owner.get().dispatchPacket(Direction.SEND, machineId, packet, true, stateId, processorResponse, clientResponse, requestId, stateData);
                    else
                        owner.get().queuePacket(Direction.SEND, machineId, packet, stateId, processorResponse, clientResponse, requestId, stateData);

                    break;

                case 4:
                    stateId = msg.getData().getInt("STATEID");
                    processorResponse = 0;
                    clientResponse = 0;
                    stateData = null;

                    Packet[] packetArray = (Packet[]) msg.getData().getParcelableArray("MULTIPLEPACKETS");
                    // The DEVICEIDENTIFIER value is passed as the first argument.
                    machineId = owner.get().registerDevices(msg.getData().getInt("DEVICEIDENTIFIER"), packetArray, true);
                    allowWithEnabledTimeOutAlarmTiming = msg.getData().getBoolean("BLOCKPARALLELTRANNY");
                    requestId = msg.getData().getInt("UNIQUEREQUESTID");

                    // sendMultiRequest never puts EXPECTEDPROCESSORRSP, so state 1 leaves
                    // processorResponse at 0.
                    if (stateId == 1) {
                        processorResponse = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                    } else {
                        clientResponse = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                    }

                    if (msg.getData().containsKey("STATEDATA"))
                        stateData = msg.getData().getBundle("STATEDATA");

                    if (owner.get().activeThreads.containsKey(machineId) && allowWithEnabledTimeOutAlarmTiming) {
                        owner.get().queuePackets(Direction.SEND, machineId, packetArray, stateId, processorResponse, clientResponse, requestId, stateData);
                        return;
                    }

                    if (owner.get().allowParallel || owner.get().activeThreads.size() == 0)
                        owner.get().dispatchPackets(Direction.SEND, machineId, packetArray, true, stateId, processorResponse, clientResponse, requestId, stateData);
                    else
                        owner.get().queuePackets(Direction.SEND, machineId, packetArray, stateId, processorResponse, clientResponse, requestId, stateData);

                    break;

                // Frees the channel stored under MACHINEID and gives the freed capacity to at most
                // one pending request.
                case 3:
                    machineId = msg.getData().getLong("MACHINEID");


                    channel = owner.get().activeThreads.remove(machineId);

                    if (channel != null)
                        owner.get().idleThreads.add(channel);

                    // Counts the entries skipped so far, so it always equals the list index of the
                    // current request.
                    pendingRequestIndex = 0;
                    // If any machines are still waiting, put them in.
                    if (owner.get().pendingRequests.size() > 0) {
                        for (PendingRequest request : owner.get().pendingRequests) {
                            if (request.type == Direction.SEND) {
                                // A send whose machine still has a channel stays queued, which
                                // keeps sends in order for that machine.
                                if (!owner.get().activeThreads.containsKey(request.machineId)) {
                                    // Each removal is followed at once by break, so the for-each
                                    // iterator never advances over the changed list and no
                                    // ConcurrentModificationException occurs.
                                    owner.get().pendingRequests.remove(pendingRequestIndex);

                                    if (request.multiple) {
                                        owner.get().dispatchPackets(Direction.SEND, request.machineId, request.packets, true, request.stateId, request.processorResponse, request.clientResponse, request.requestId, request.stateData);
                                        break;
                                    } else {
                                        owner.get().dispatchPacket(Direction.SEND, request.machineId, request.packets[0], true, request.stateId, request.processorResponse, request.clientResponse, request.requestId, request.stateData);
                                        break;
                                    }
                                }
                            } else if (request.type == Direction.RECEIVE) {
                                // The first pending receive is dispatched whether or not its
                                // machine is active.
                                owner.get().pendingRequests.remove(pendingRequestIndex);
                                owner.get().dispatchPacket(Direction.RECEIVE, request.machineId, request.packets[0], false, request.stateId, request.processorResponse, request.clientResponse, request.requestId, request.stateData);
                                break;
                            }
                            pendingRequestIndex++;
                        }
                    }
                    break;

                default:
                    // Forwards a new message with the same what and data to the handler given to
                    // startThread.
                    Message message = Message.obtain(owner.get().clientHandler, msg.what);
                    message.setData(msg.getData());
                    message.sendToTarget();
                    break;
            }
        }
    }
}
