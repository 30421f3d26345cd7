/*
 * Collects BLE scan adverts through the listener and keeps those with service 61950 in a set
 * ordered by signal strength. It later parses each one's manufacturer data into a device id and
 * package status, then hands the result to device-event callbacks and to every MeshLan session.
 * Pending adverts are flushed when a strong advert passes the gap check, on the repeat timer, and
 * when scanning stops. Sessions exist only for device records whose extension is an AlertRecord
 * and are found by lan id; connections are then obtained from the owning session. Scanner events
 * drive the hub state, and most loops over sessions iterate a copy taken under the sessions lock
 * so that sessions are called outside it.
 */
package com.ws.up.base.comm;

import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels.AlertRecord;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ConnectionManager extends CommHub {
	private static final String TAG = "r";

	/**
	 * A new advert that compares equal to a held one is not added, because equal devices compare
	 * as 0. Otherwise, iteration runs from the strongest RSSI down.
	 */
	private final TreeSet<BleScanner.BleAdvert> pendingRecords = new TreeSet<>((a, b) -> compareRecords(a, b));

	private BleScanner link = null;
	private Map<DeviceRecordBase, MeshLan> sessions = new HashMap<>();
	private final Map<CommAddr, MeshConn> addressSessions = new HashMap<>();
	public final CommDetectors.CommNetworkDetector callbacks = new CommDetectors.CommNetworkDetector(this);

	BleScanner.BleScanListener listener = new BleScanner.BleScanListener() {
		private Util.Gap gap = new Util.Gap(618L);
		// Calls onTimer so that queued adverts are flushed even when no strong advert triggers an
		// immediate flush.
		private Util.RepeatTimer repeatTimer = new Util.RepeatTimer(-1L, 0L, 300L, () -> onTimer());

		private void queueAdvert(BleScanner.BleAdvert record) {
			// This runs on the scheduler thread, and every advert reaches each session, including
			// adverts that lack the service checked in onResult.
			for (MeshLan session : new ArrayList<>(sessions.values())) {
				if (session != null) {
					session.onAdvert(record);
				}
			}
		}

		private void flushNow() {
			flushPending();
		}

		private void onTimer() {
			flushPending();
		}

		@Override
		public void onStart() {
			// When a scan starts, every session is idled and adverts left over from an earlier
			// scan are discarded.
			List<MeshLan> copy;
			synchronized (sessions) {
				copy = new ArrayList<>(sessions.values());
			}
			for (MeshLan session : copy) {
				session.onIdle();
			}
			
			synchronized (pendingRecords) {
				pendingRecords.clear();
			}
		}

		@Override
		public void onResult(BleScanner.BleAdvert record) {
			BleScanner.BleDevice device = record.device;
			double rssi = record.rssi;
			final byte[] advert = record.advert;
			// This is posted before the service check, so sessions see every advert while only
			// matching ones are queued for parsing.
			TaskScheduler.getInstance().post(() -> queueAdvert(record));
			// only adverts carrying the expected service are queued
			if (!record.hasService(61950)) {
				return;
			}
			synchronized (pendingRecords) {
				pendingRecords.add(new BleScanner.BleAdvert(device, advert, rssi));
			}
			// For example, an advert at -70 dBm may request an immediate flush if the gap lets it
			// through, while one at -90 dBm waits for the timer or for the scan to stop.
			if ((rssi >= -85.0) && gap.tryPass()) {
				TaskScheduler.getInstance().post(() -> flushNow());
			}
			repeatTimer.start();
		}

		@Override
		public synchronized void onStateChanged(BleScanner scanner, int event, int state) {
			// Only the event is read and the state argument is ignored. Event 0 sets state 1,
			// event 1 sets state 3 and drops all sessions and pending adverts, event 2 sets state
			// 3, and event 3 sets state 0 and starts the detector heartbeat after 12000 ms.
			switch (event) {
			case 0:
				setState(1);
				break;
			case 1:
				setState(3);
				clearAll();
				break;
			case 2:
				setState(3);
				break;
			case 3:
				setState(0);
				setHeartbeat(12000L);
				break;
			default:
				break;
			}
		}

		@Override
		public void onStop() {
			flushPending();
		}
	};

	boolean checkHeader = true;

	/**
	 * Returns -1 when a is stronger, so higher RSSI sorts first. For example, a at -60 and b at
	 * -75 gives -1. Equal RSSI from different devices falls back to the device hash codes so both
	 * stay in the set.
	 */
	private static int compareRecords(BleScanner.BleAdvert a, BleScanner.BleAdvert b) {
		if (a.device.equals(b.device)) {
			return 0;
		}
		if (a.rssi == b.rssi) {
			return Integer.compare(a.device.hashCode(), b.device.hashCode());
		}

		return a.rssi < b.rssi ? 1 : -1;
	}

	/**
	 * Notifies device-event callbacks first, then gives each session a bridge built from the
	 * advert. Sessions reporting unavailable are removed by their base-info key and receive
	 * nothing.
	 */
	private void dispatchRecord(UniId id, BleScanner.BleAdvert record, int packageStatus) {
		deviceEvents.dispatch(callback -> notifyRecord(id, record, callback));
		MeshLan.MeshBridge bridge = new MeshLan.MeshBridge(record.device, record.rssi, packageStatus);
		bridge.deviceId = id;
		List<MeshLan> copy;
		synchronized (sessions) {
			copy = new ArrayList<>(sessions.values());
		}

		for (MeshLan session : copy) {
			if (session.isUnavailable()) {
				synchronized (sessions) {
					sessions.remove(session.getBaseInfo());
					continue;
				}
			}
			session.onBridgeChange(bridge);
		}
	}

	private static void notifyRecord(UniId id, BleScanner.BleAdvert record, CommDetectors.CommListener callback) {
		callback.onDeviceEvent(new LanComm.UniLanInfo(id, record.rssi));
	}

	private static void notifyHubStop(CommHub.CommHubListener l) {
		l.onState(3);
	}

	/**
	 * flush pending records.
	 */
	private void flushPending() {
		// The lock is held for the whole parse, so adverts arriving meanwhile wait. The final
		// clear drops every advert, including skipped ones, so each is processed at most once.
		synchronized (pendingRecords) {
			for (BleScanner.BleAdvert record : pendingRecords) {
				byte[] id = new byte[8];
				int packageStatus;
				if (checkHeader) {
					// Anything shorter than 13 manufacturer bytes cannot hold the fields read
					// below.
					if (record.mfrLen < 13) {
						continue;
					}
					// Reading starts two bytes past the start of the manufacturer data.
					BufProcessor ip = new BufProcessor(record.advert, record.mfrStart + 2);
					int header = BitUtils.unsignedByte(ip.readByte((byte) 1));
					// Only header values 0 and 1 are accepted.
					if (header > 1) {
						continue;
					}
					// This byte and the short after it are read and discarded only to move the
					// cursor.
					BitUtils.unsignedByte(ip.readByte((byte) 0));
					BitUtils.unsignedShort(ip.readShort((short) 0));
					// the id is read from the length field on; its first two bytes are then fixed
					ip.skip(-2);
					ip.readBytes(id);
					id[0] = 1;
					id[1] = 0;
					// The top two bits give the package status. For example, 0b10xxxxxx gives 2,
					// and status 0 is dropped below.
					int optAndReserved = BitUtils.unsignedByte(ip.readByte((byte) 0));
					BitUtils.unsignedShort(ip.readShort((short) 0));
					packageStatus = (optAndReserved & 0b11000000) >> 6;
				} else {
					packageStatus = 1;
				}
				UniId deviceId = new UniId.ShrunkUniId(id).toUniId();
				if (packageStatus < 1) {
					continue;
				}
				int status = packageStatus;
				// The status is copied into an effectively final local so the posted lambda can
				// capture it.
				TaskScheduler.getInstance().post(() -> dispatchRecord(deviceId, record, status));
			}
			pendingRecords.clear();
		}
	}

	/**
	 * Registers the listener and replays the scanner's current state so the hub state matches the
	 * scanner from the start.
	 */
	public ConnectionManager() {
		link = BleScanner.getInstance();
		link.listeners.add(listener);
		listener.onStateChanged(link, link.getState(), link.getState());
	}

	@Override
	public CommDevice findDevice(CommAddr addr) {
		return getAddressSession(addr);
	}

	@Override
	public LanComm findLan(UniId id) {
		return getSessionById(id);
	}


	@Override
	public CommDetectors.Detector getDetector() {
		return callbacks;
	}

	public void setHeartbeat(long pulseMillis) {
		callbacks.startDelayed(pulseMillis);
	}

	@Override
	public boolean initDevice(DeviceRecordBase remote) {
		MeshLan session = getSessionFor(remote);
		if (session == null) {
			return false;
		}
		DeviceRecordBase r = null;
		synchronized (sessions) {
			for (DeviceRecordBase kr : sessions.keySet()) {
				if (kr.lanId.equals(remote.lanId)) {
					r = kr;
					break;
				}
			}
			if (r != null) {
				sessions.remove(r);
				TaskScheduler.getInstance().post(session::close);
				return true;
			}
		}
		return false;
	}

	@Override
	public CommDevice getDevice(CommAddr target) {
		return connectSession(target);
	}

	@Override
	public LanComm createLan(DeviceRecordBase remote) {
		MeshLan session = null;

		if (remote.getExtend() instanceof AlertRecord) {
			session = new MeshLan(this, remote);
			synchronized (sessions) {
				sessions.put(remote, session);
			}
		}

		return session;
	}

	/**
	 * This is a linear scan, and the first record with a matching lanId wins.
	 */
	public MeshLan getSessionById(UniId id) {
		synchronized (sessions) {
			for (DeviceRecordBase r : sessions.keySet()) {
				if (r.lanId.equals(id)) {
					return sessions.get(r);
				}
			}
			return null;
		}
	}

	@Override
	protected void setState(int state) {
		// A repeated state is ignored. Any nonzero state puts every session into state 6 before
		// the base class records it.
		if (state == getState()) {
			return;
		}

		if (state != 0) {
			List<MeshLan> copy = new ArrayList<>(sessions.values());
			for (MeshLan session : copy) {
				session.setState(6);
			}
		}
		super.setState(state);
	}

	public void tickLink(long timeout) {
		if (!isReady()) {
			return;
		}
		if (link != null) {
			link.scheduleScan(timeout);
		}
	}

	public MeshConn getAddressSession(CommAddr addr) {
		MeshLan device = getSessionById(addr.getLanId());
		return device != null ? device.getConnection(addr) : null;
	}

	public MeshLan getSessionFor(DeviceRecordBase device) {
		MeshLan session = null;
		if (device.getExtend() instanceof AlertRecord) {
			session = sessions.get(device);
		}

		return session;
	}

	@Override
	protected boolean isReady() {
		if (getState() == 0) {
			return true;
		}
		if (getState() == 3) {
			if (link != null) {
				link.refreshAdapter();
			}
		}
		if (getState() != 0) {
			return false;
		}
		return true;
	}

	public boolean updateAll(long timeout) {
		List<MeshLan> copy;
		synchronized (sessions) {
			copy = new LinkedList<>(sessions.values());
		}
		for (MeshLan lc : copy) {
			lc.startScan(timeout);
		}

		return true;
	}

	/**
	 * Asks the owning session to open the device, then returns whatever connection that session
	 * now holds for the address.
	 */
	public MeshConn connectSession(CommAddr target) {
		if (target != null) {
			MeshLan session = getSessionById(target.lanId);
			if (session != null) {
				session.getDevice(target);
			}
		}
		return getAddressSession(target);
	}

	public void notifyUpdate() {
		pending.dispatch(l -> notifyHubStop(l));
	}


	public void stopLink() {
		if (!isReady()) {
			return;
		}
		if (link != null) {
			link.stopScan();
		}
	}

	public boolean pingAll() {
		List<MeshLan> copy;
		synchronized (sessions) {
			copy = new LinkedList<>(sessions.values());
		}
		for (MeshLan lc : copy) {
			lc.stopScan();
		}

		return true;
	}

	/**
	 * Both maps are emptied under their locks, and the sessions and connections are then closed
	 * outside them.
	 */
	public void clearAll() {
		synchronized (pendingRecords) {
			pendingRecords.clear();
		}
		List<MeshLan> copy = null;
		synchronized (sessions) {
			copy = new ArrayList<>(sessions.values());
			sessions.clear();
		}
		for (MeshLan lan : copy) {
			lan.close();
		}

		List<MeshConn> cp = null;
		synchronized (addressSessions) {
			cp = new ArrayList<>(addressSessions.values());
			addressSessions.clear();
		}
		for (MeshConn conn : cp) {
			conn.shutdown();
		}
	}
}
