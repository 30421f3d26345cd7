/*
 * Serialises asynchronous transfers for one CommDevice in one direction. send() wraps a packet in
 * a request, arms a timeout task and queues it. drain() then claims the busy flag, makes the head
 * request current and hands it to the filter through dispatch(). A transfer ends in one of three
 * ways: complete() is called by a PortListener with a mapped state, finishSend() runs when the
 * timer fires, or drain() finds the current request has overrun its timeout. Each path marks the
 * request done, frees busy via reset() and drains again. The busy object also serves as the lock
 * guarding current and lastTime.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;
import com.dalvetec.utils.EventQueue;
import com.dalvetec.utils.TaskScheduler;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * This class may help to implement the standard asynchronous I/O functionality for a type of CommDevice,
 * By setting up a send IOPort & a receive IOPort for each CommDevice by the init of this Class.
 */
abstract class AsyncPort {

	private CommDevice machine = null;
	private PortFilter filter = null;
	private EventQueue<CommDevice.Request> queue = null;
	private CommDevice.Request current = null;
	private long lastTime = 0;
	
	/**
	 * True while a request is current and owns the port; set only by the compareAndSet in drain
	 * and cleared only in reset. Its monitor is always taken before a request's monitor, never the
	 * reverse.
	 */
	private final AtomicBoolean busy = new AtomicBoolean(false);
	private boolean send = true;
	private String tag = "AsyncIOPort";
	
	// for trace program
	private final HashMap<PeerKey, AsyncPort> keys = new HashMap<>();
	private boolean traceSend = false;
	
	/**
	 * Routes a device's reports to a send and a receive port; the no-argument form has neither, so
	 * forwardSend does nothing and forwardRecv returns false.
	 */
	public static abstract class PortListener {
		private static final int[] stateMap;
		static { stateMap = new int[] { 0, 1, 3, 3 };
			if (stateMap.length != 4) throw new IllegalArgumentException("IOPort map length invalid...");
		}
		/**
		 * States 0 and 1 pass through, 2 and 3 become 3, and any other value falls back to entry
		 * 2, so mapState(7) gives 3.
		 */
		public static int mapState(int state) {
			return (state >= 0) && (state < 4) ? stateMap[state] : stateMap[2]; }

		private AsyncPort sendPort = null;
		private AsyncPort recvPort = null;
		
		protected void onState(int state) {}
		public PortListener() {}
		public PortListener(AsyncPort send, AsyncPort recv) {
			if ((send == null) || (recv == null)) throw new IllegalArgumentException("IOPortLsnr must init with a valid IOConfigMachine!");
			sendPort = send; recvPort = recv; }
		public void dispatchState(int state, CommDevice caller, int actId, int param) {
			// State 0 resets the caller and sets its status to actId; every other state goes to
			// the onState hook, and param is not used.
			if (state == 0) { caller.reset(); caller.setStatus(actId); } else { onState(state); } }
		public void forwardSend(int state, CommDevice caller, CommPacket packet) {
			if (sendPort != null) { sendPort.complete(packet, mapState(state)); } }
		/**
		 * Returns false when no receive port is attached or that port is idle, so the caller
		 * learns the packet met no waiting request.
		 */
		public boolean forwardRecv(int state, CommDevice caller, CommPacket packet) {
			return recvPort != null && recvPort.complete(packet, mapState(state)); }
	}
	
	/**
	 * Every hook refuses by default. The timed hooks start a transfer, and their result decides
	 * whether dispatch keeps the port busy; the data hooks are called when the timer fires, and
	 * their result is ignored.
	 */
	public static abstract class PortFilter {
		public boolean allowSend(CommDevice caller) { return false; }
		public boolean allowRecv(CommDevice caller) { return false; }
		public abstract boolean isUnbound();
		public boolean allowRecvData(CommDevice caller, CommPacket packet) { return false; }
		public boolean allowRecvTimed(CommDevice caller, CommPacket packet, long timeoutMs) { return false; }
		public boolean allowSendData(CommDevice caller, CommPacket packet) { return false; }
		public boolean allowSendTimed(CommDevice caller, CommPacket packet, long timeoutMs) { return false; }
	}
	
	/**
	 * Runs as the timer task armed in send(). expired is true only when nothing finished the
	 * request first; then the listener gets state 1 and the next request is drained. When
	 * complete() already marked it done, only the removal, the reset and the filter call happen.
	 */
	private void finishSend(CommDevice.Request req, CommPacket pkt, CommDevice.StateListener lsnr) {
		boolean expired;
		synchronized (busy) {
			synchronized (req) {
				req.cancelTask = null;
				expired = (req.state == 0);
				if (req.state == 0) req.state = 1;
				// remove fails once the request has left the queue through poll; only then can it
				// be current and hold busy.
				if (!queue.remove(req) && (current == req)) reset();
				if (filter != null) {
					if (send) filter.allowSendData(machine, pkt);
					else filter.allowRecvData(machine, pkt);
				}
				if (expired && (lsnr != null))
					if (send) lsnr.onSent(pkt, 1);
					else lsnr.onReceived(pkt, 1); } }
		if (expired) drain();
	}

	/**
	 * Called by drain with busy already claimed. Returns true only when the filter accepted a
	 * timed transfer; busy then stays set and the request stays current until complete, the timer
	 * or drain ends it. On false, drain resets and tries the next request.
	 */
	private boolean dispatch(CommDevice.Request req) {
		if (!busy.get()) return false;
		synchronized (busy) {
			if (isUnbound()) return false;
			if (busy.get() && (req != null)) {
				lastTime = System.currentTimeMillis();
				
				synchronized (req) {
					current = req;
					if (req.packet.sending.get() && (req.state == 0)) {
						// A send with offset 0, or any packet with no data, finishes at once
						// without the filter: the listener gets state 0 when offset is 0,
						// otherwise 2.
						if ((req.packet.data == null) || (send && (req.packet.offset == 0))) { // nothing to transfer
							req.state = 1;
							TaskScheduler.timer().cancel(req.cancelTask); // prevent duplicated execution
							if (req.listener != null) {
								if (send) req.listener.onSent(req.packet, req.packet.offset == 0 ? 0 : 2);
								else req.listener.onReceived(req.packet, req.packet.offset == 0 ? 0 : 2); }
							reset(); return false; }
						else {
							boolean res = false;
							if (filter != null) {
								if (send) { if (filter.allowSendTimed(machine, req.packet, req.timeout)) { res = true; } }
								else if (filter.allowRecvTimed(machine, req.packet, req.timeout)) { res = true; } }
							if (res && traceSend && send) {
								new Throwable().printStackTrace();
								PeerKey key = PeerKey.fromAddress(current.packet);
								if (key != null) keys.put(key, this); }
							return res; } }
					else { // not sending or already finished
						req.state = 1;
						TaskScheduler.timer().cancel(req.cancelTask); // prevent duplicated execution
						reset(); return false; } } }
			reset(); return false; }
	}
	
	/**
	 * Only one caller can dispatch at a time because of the compareAndSet; a caller that finds
	 * busy already set leaves it alone and returns.
	 */
	private void drain() {
		CommDevice.Request req = null;
		synchronized (busy) {
			if (isUnbound()) return;
			req = current;
			// Example: with a 1000 ms timeout, 1015 ms since dispatch keeps waiting, while 1021 ms
			// passes the 20 ms slack and completes the request with state 1.
			if ((req == null) || (req.timeout <= 0) || (System.currentTimeMillis() - lastTime <= req.timeout + 20))
				req = null; // only a timed-out current request is completed here
		}
		// complete() drains again, so this pass stops here rather than dispatching twice.
		if ((req != null) && complete(req.packet, 1)) return;
		// res says whether this pass still owns busy and must free it; it turns false when another
		// caller holds busy or a dispatched request keeps it.
		boolean res = true;
		for (;;) {
			boolean acquired;
			try { acquired = busy.compareAndSet(false, true); }
			catch (Throwable e) { res = false; e.printStackTrace(); break; }
			if (!acquired) { res = false; break; }
			try { req = queue.poll(); // get the head
				if (req != null) { if (!dispatch(req)) reset(); else { res = false; break; } } // keeps the busy
				else break;
			} catch (Throwable e) {
				e.printStackTrace(); break; } }
		if (res) reset();
	}
	
	/**
	 * Examples: 50000 gives 20000, 1500 stays 1500, and 0 or -5 give 0.
	 */
	public long clampTimeout(long timeout) {
		if (timeout > 20000) timeout = 20000; // max: 20s
		return timeout <= 0 ? 0 : timeout; }
	
	/**
	 * Frees the port only if it is busy, dropping the current request and its cancel task
	 * reference; the trace keys are cleared on every call.
	 */
	public boolean reset() {
		synchronized (busy) {
			if (busy.get()) {
				if (current != null) current.cancelTask = null;
				current = null;
				busy.set(false); } }
		keys.clear();
		return true;
	}
	
	/**
	 * Always returns true and drains, even when there was no current request to complete.
	 */
	public boolean complete(CommPacket pkt, int state) {
		// An idle port has no request waiting, so the report is refused.
		if (!busy.get()) return false;
		synchronized (busy) {
			if (busy.get()) { CommDevice.Request req = current;
				if (req != null) {
					synchronized (req) {
						if (req.state == 0) { req.state = 1;
							// A report arriving after the request's timeout, measured from
							// sentTime, is turned into state 1 whatever state was passed.
							if ((req.timeout > 0) && (System.currentTimeMillis() - req.sentTime > req.timeout)) { state = 1; }
							TaskScheduler.timer().cancel(req.cancelTask); // prevent duplicated execution
							// Runs the timeout task directly for state 1, which removes the
							// request from the queue; the listener is notified below.
							if ((state == 1) && (req.cancelTask != null)) { req.cancelTask.run(); }
							if (req.listener != null) {
								if (send) req.listener.onSent(req.packet, state);
								else {
									if (pkt != null) {
										// Received bytes are copied into the waiting request's own
										// packet, capped at its data length: a 64-byte buffer and
										// a reply with offset 20 get 20 bytes and offset 20.
										int len = req.packet.getDataLength();
										if (len > pkt.offset) len = pkt.offset;
										req.packet.offset = len;
										System.arraycopy(pkt.data, 0, req.packet.data, 0, len); }
									req.listener.onReceived(req.packet, state); } } } }
					reset(); if (traceSend && send && (req != null)) keys.remove(PeerKey.fromAddress(req.packet)); } } }
		// The next request is made current at once: a reply that comes right behind this one is
		// read on the same thread, and would find no request waiting if the drain were posted.
		drain();
		return true;
	}

	/**
	 * Returns the queue's offer result, or false when unbound. A negative timeout becomes 2000 ms
	 * for both the request and the timer. A timeout of 0 stays 0 in the request, so drain and
	 * complete skip their overrun checks, yet the timer fires after 3000 ms. A timeout of 50000
	 * stays in the request, but the timer is clamped to 20000.
	 */
	public boolean send(CommPacket pkt, CommDevice.StateListener lsnr, long timeout) {
		if (isUnbound()) return false;
		if (timeout < 0) timeout = 2000;
		CommDevice.Request req = new CommDevice.Request(pkt, lsnr, timeout);
		if (timeout <= 0) timeout = 3000;
		if (timeout > 0) {
			req.cancelTask = () -> finishSend(req, pkt, lsnr);
			TaskScheduler.timer().postDelayed(req.cancelTask, clampTimeout(timeout)); }
		return queue.offer(req);
	}
	
	public boolean isUnbound() { return machine == null; }
	
	/**
	 * Drops queued requests and unbinds the machine and filter; afterwards isUnbound is true, so
	 * send, dispatch and drain refuse work.
	 */
	public boolean release() {
		synchronized (busy) { keys.clear();
			queue.clear();
			machine = null;
			filter = null;
			return true; } }
	
	/**
	 * Registers drain as a queue observer, so each change the queue reports starts a drain pass.
	 */
	private AsyncPort(EventQueue<CommDevice.Request> q, boolean snd, PortFilter flt, boolean dbg) {
		super();
		queue = q;
		send = snd; tag = send ? "AsyncSend" : "AsyncRecv";
		traceSend = dbg;
		filter = flt;
		queue.observers.add(new EventQueue.Listener<CommDevice.Request>() {
			@Override public void onChanged(CommDevice.Request item) {
				drain(); } } ); }
	
	// should use in the subclass
	public AsyncPort(boolean sending, PortFilter f, CommDevice uniAsyncConn) {
		this(new EventQueue<CommDevice.Request>(), sending, f, false);
		machine = uniAsyncConn; }

	private static class PeerKey {
		public int value = 0;
		public PeerKey(int v) { value = v; }
		/**
		 * Reads bytes 5 and 6 big-endian when offset exceeds 6 and fits the data length: 0x12 and
		 * 0x34 give 0x1234. Any other packet, including null, gives null.
		 */
		public static PeerKey fromAddress(CommPacket addr) {
			int v = -1;
			if ((addr != null) && (addr.data != null) && (addr.offset > 6) && (addr.getDataLength() >= addr.offset)) {
			  v = ((addr.data[5] & 0xff) << 8) | (addr.data[6] & 0xff); }
			return v != -1 ? new PeerKey(v) : null; }
		@Override public boolean equals(Object other) {
			return (other == this) || ((other instanceof PeerKey) && (((PeerKey) other).value == value)); }
		/**
		 * Equal keys share a value, so hashing only its low byte stays consistent with equals.
		 */
		@Override public int hashCode() { return value & 0xff; }
	}

}
