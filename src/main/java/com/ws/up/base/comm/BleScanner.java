/*
 * Wraps Android BLE scanning in a process-wide singleton that tracks adapter availability as a
 * small integer state and fans scan results out to BleScanListener objects. The constructor caches
 * the adapter and registers a receiver for adapter power changes; each change drops the cached
 * adapter, stops the rescan timer and moves the state. Scanning starts through scheduleScan, which
 * acts only in state 3, turns the platform scan on and arms a repeat timer whose action is
 * stopScan. Results arrive through the pre-Lollipop LeScanCallback or the Lollipop ScanCallback,
 * and each is parsed into a BleAdvert for every listener.
 */
package com.ws.up.base.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.frame.CoreData;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HexUtil;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.List;

/**
 * @brief Light-weight BLE scanner.
 */
public class BleScanner {
    private static final String TAG = "a";
    private final static Object lock = new Object();
    private static BleScanner instance = null;
    private static BroadcastReceiver stateReceiver;

    /**
     * Values in use: 0 when BLE hardware or the Bluetooth service is absent, 1 after the adapter
     * turns off, 2 when the adapter is missing or disabled, and 3 when it is enabled; only 3 lets
     * scheduleScan start a scan.
     */
    private int scanState = 0;
    private BluetoothAdapter adapter;
    /**
     * Built with 20 000 ms; refreshAdapter re-reads the adapter from BluetoothManager whenever
     * tryPass() returns true, even if one is already cached.
     */
    private Util.Gap adapterTimeout = new Util.Gap(20_000L);
    private Util.Gap scanTimer = new Util.Gap(3000L);
    private BluetoothAdapter.LeScanCallback leCallback = null;
    private ScanCallback scanCallback = null;
    /**
     * Its action is stopScan; scheduleScan hands it the rescan period, and both the power-state
     * receiver and stopSchedule stop it.
     */
    private Util.RepeatTimer scheduler = new Util.RepeatTimer(0, -1, 6000L, this::stopScan);
    /**
     * Flipped on every restart in scheduleScan, so restarts alternate between posting scanCycle to
     * the main looper and running it inline.
     */
    private boolean posted = false;

    public final CallbackList<BleScanListener> listeners = new CallbackList<>();

    /**
     * @return the singleton instance, create if not exist
     */
    public static BleScanner getInstance() {

        // Created lazily under lock; the first call needs CoreData.application to be set, because
        // the constructor registers its receiver with it.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BleScanner();
                }
            }
        }

        return instance;
    }

    private BleScanner() {
        refreshAdapter();

        // Every adapter power change drops the cached adapter and stops the rescan timer before
        // the new state is handled, so no cycle keeps running against the old adapter.
        stateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
                    return;

                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                adapter = null;

                stopSchedule(); // Always stop schedule when adapter state changes

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        refreshAdapter();                                 // Get the new adapter
                        // Unless refreshAdapter left state 0 (no BLE hardware), the state is
                        // forced to 3 so that the 12-second rescan below can take effect, since
                        // scheduleScan ignores every other state.
                        if (scanState != 0)
                            setState(3);
                        scheduleScan(12_000);    // Scan again for new devices
                        return;

                    // TURNING_OFF also stops the timer and then falls through to OFF, so both end
                    // in state 1; other states such as TURNING_ON leave the adapter null until the
                    // next STATE_ON.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        scheduler.stop();
                    case BluetoothAdapter.STATE_OFF:
                        setState(1);
                        return;
                }
            }
        };

        final IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        CoreData.application.registerReceiver(stateReceiver, stateFilter);
    }

    private void setState(int newState) {
        final int prevState = scanState;

        // Listeners hear only real changes; the old and new values are captured here but delivered
        // later on TaskScheduler, so scanState may already have moved on when a listener runs.
        if (newState != prevState) {
            scanState = newState;
            TaskScheduler.getInstance().post(() -> notifyState(newState, prevState));
        }
    }

    private void notifyState(int newState, int prevState) {
        listeners.dispatch(l -> notifyListener(newState, prevState, l));
    }

    private void notifyListener(int state, int prevState, BleScanListener l) {
        l.onStateChanged(this, state, prevState);
    }

    /**
     * Listener of scanner
     */
    public static abstract class BleScanListener extends LanComm.Observer<BleScanner> {
        /**
         * This method is invoked when an advert is detected from a BLE device.
         */
        public void onResult(BleAdvert advert) {
        }
    }

    /**
     * Wraps a non-null BluetoothDevice; equality and hash follow the wrapped device, so two
     * wrappers of the same device match in sets and maps.
     */
    public static class BleDevice {
        public BluetoothDevice device;
        public BleDevice(BluetoothDevice dev) {
            if (dev == null) throw new IllegalArgumentException("BleDevice must init with a valid dev, not null!");
            device = dev;
        }
        public String getAddress() { return device.getAddress(); }
        public String getName() { return device.getName(); }

        @Override public boolean equals(Object dev) {
            return (dev != null) && (dev == this || (dev instanceof BleDevice && device.equals(((BleDevice)dev).device)));
        }
        @Override public int hashCode() {
            return device.hashCode();
        }
        @Override public String toString() {
            return device.toString();
        }
    }

    /**
     * Advertisement from a BLE device
     */
    public static class BleAdvert {
        public BleDevice device;
        public byte[] advert;
        public double rssi = -10000.0;

        /**
         * Each pair holds the offset of a matching AD record's length byte and that length value;
         * -1 means no such record, and when a type repeats, the last record wins.
         */
        public int nameStart = -1, nameLen = -1;
        public int uuidStart = -1, uuidLen = -1;
        public int mfrStart = -1, mfrLen = -1;

        public BleAdvert(BleDevice device, byte[] advert, double rssi) {
            this.device = device;
            this.advert = advert;
            this.rssi = rssi;

            parseAdvert();
        }

        //
        // Walks the AD structures of the advert: each one starts with a length byte, followed by a type byte
        // and the data. The length covers the type byte and the data.
        //
        public void parseAdvert() {
            if (advert == null) return;

            int datLen, datType, idx = 0;

            while (idx < advert.length) {
                datLen = advert[idx]&0xFF;
                // A zero length byte ends the walk, so records after zero padding are never read.
                if (datLen < 1) break;

                // Check if there is enough data for the AD
                if (idx+datLen >= advert.length) break;

                // The record spans idx..idx+datLen, so the check above needs idx+datLen below the
                // length: in a 31-byte advert, a record at idx 27 with length 4 reaches index 31
                // and is dropped.
                datType = advert[idx+1]&0xFF;

                // Check which type of data
                switch (datType) {
                    // Types 2 and 3 are the incomplete and complete 16-bit service UUID lists of
                    // the Bluetooth advertising format, and 255 is manufacturer-specific data;
                    // hasService reads both the type-2 and the type-3 slot as 16-bit values.
                    case 2:
                        nameStart = idx;
                        nameLen = datLen;
                        break;
                    case 3:
                        uuidStart = idx;
                        uuidLen = datLen;
                        break;
                    case 255:
                        mfrStart = idx;
                        mfrLen = datLen;
                        break;
                    default:
                        break;
                }

                // Get next record
                idx += datLen+1;
            }
        }

        /**
         * Searches the type-3 record, then the type-2 record, for serviceId. The value count is
         * (len-1)/2 because the length includes the type byte: a record of length 5 has 4 data
         * bytes, so two values are read, starting two bytes past the length byte. The first match
         * returns true, and an odd data length leaves its last byte unread.
         */
        public boolean hasService(int serviceId) {
            if (uuidStart < 0 && nameStart < 0) return false;

            int[] starts = new int[] { uuidStart, uuidLen, nameStart, nameLen };

            for (int i = 0; i < starts.length-1; i += 2) {
                int start = starts[i];
                int len = starts[i+1];

                if (start < 0) continue;

                start += 2;
                BufProcessor iter = new BufProcessor(advert, start);

                int services = (len-1)/2;

                for (int j = 0; j < services; ++j) {
                    // Masked to 0..65535 so that a value with its top bit set, such as 0xFFF0,
                    // still equals a positive serviceId.
                    int val = iter.readShort((short)0)&0xFFFF;

                    if (val == serviceId)
                        return true;
                }
            }
            return false;
        }

        public String toString() {
            return "{ rssi: " + rssi +
                    ", name: " + device.getName() +
                    ", addr: " + device.getAddress() +
                    ", advt: " + HexUtil.toHex(advert);
        }
    }

    /**
     * Returns null without a cached adapter or with a null address; otherwise it wraps the
     * adapter's remote device for that address.
     */
    public BleDevice getDevice(String address) {
        if (adapter == null || address == null)
            return null;

        return new BleDevice(adapter.getRemoteDevice(address));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean setScanEnabled(boolean enabled) {
        // Returns whether the platform scan is now in the requested state. Without an adapter,
        // disabling counts as success and enabling fails; with one, any SDK below 18 returns
        // false, which makes stopScan stop the timer.
        final BluetoothAdapter ba = adapter;

        // Check adapter is available
        if (enabled) {
            if (ba == null) return false;
        }
        else {
            if (ba == null) return true;
        }

        // Prior to Android 4.3
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // BLE is only available since SDK level 18.
            return false;
        }
        // Android 4.3 ~ 5.0
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Every call stops this callback first and restarts it only when enabling; the
                // null UUID filter accepts any device.
                ba.stopLeScan(getLeCallback());
                if (enabled) {
                    if (!ba.startLeScan(null, getLeCallback()))
                        return false;
                }
                return true;
        }
        // Android 5.0 and later, scanning goes through the BluetoothLeScanner.
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                final ScanSettings.Builder sbuilder = new ScanSettings.Builder();
                // A report delay of 0 delivers each result as it is seen instead of in batches.
                sbuilder.setReportDelay(0);
                sbuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sbuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                    sbuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                    sbuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
                }
                final ScanSettings settings = sbuilder.build();

                // getBluetoothLeScanner returns null while the adapter is off, so enabling then
                // fails and disabling just skips the stop.
                final BluetoothLeScanner scanner = ba.getBluetoothLeScanner();
                if (scanner != null)
                    scanner.startScan(null, settings, getScanCallback());
                else return false;
            } else {
                final BluetoothLeScanner scanner = ba.getBluetoothLeScanner();
                if (scanner != null)
                    scanner.stopScan(getScanCallback());
            }
            return true;
        }

        new Throwable().printStackTrace();
        return false; // This should never happen!
    }

    /**
     * Built once under the listeners lock and reused, because stopLeScan only removes the same
     * callback object that was passed to startLeScan.
     */
    private BluetoothAdapter.LeScanCallback getLeCallback() {
        if (leCallback == null) {
            synchronized (listeners) {
                if (leCallback == null) {
                    // These results reach listeners directly on the thread that calls the
                    // callback, with no TaskScheduler hop, and a null record is still passed into
                    // BleAdvert.
                    leCallback = (dev, rssi, record) -> notifyScanResult(dev, rssi, record);
                }
            }
        }
        return leCallback;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback getScanCallback() {
        if (scanCallback == null) {
            synchronized (listeners) {
                if (scanCallback == null) {
                    // Unlike the pre-Lollipop path, results without a scan record are dropped, and
                    // each listener's BleAdvert is built and delivered later on TaskScheduler.
                    scanCallback = new ScanCallback() {
                        @Override public void onScanResult(int callbackType, final ScanResult result) {
                            byte[] adv = (result.getScanRecord() != null) ? result.getScanRecord().getBytes() : null;

                            listeners.dispatch((l) -> { relay(adv, result, l); });
                        }
                        @Override public void onBatchScanResults(List<ScanResult> results) {
                            // Batches are unrolled into single results through onScanResult.
                            for (final ScanResult result : results) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                        }
                        @Override public void onScanFailed(int errorCode) { }

                        private static void relay(byte[] adv, ScanResult result, BleScanListener l) {
                            if (adv != null)
                                TaskScheduler.getInstance().post(() -> emit(l, result, adv));
                        }
                        private static void emit(BleScanListener l,
                                                 ScanResult result,
                                                 byte[] adv) {
                            l.onResult(new BleAdvert(new BleDevice(result.getDevice()), adv, result.getRssi()));
                        }
                    };
                }
            }
        }
        return scanCallback;
    }

    private void notifyScanResult(BluetoothDevice device, int rssi, byte[] advert) {
        listeners.dispatch((l) -> { dispatchScanResult(device, advert, rssi, l); });
    }

    private static void dispatchScanResult(BluetoothDevice dev, byte[] advert, int rssi, BleScanListener result) {
        result.onResult(new BleAdvert(new BleDevice(dev), advert, rssi));
    }

    private boolean isScanning() { return (scanState == 3); }

    /**
     * onStart is posted whatever setScanEnabled returns.
     */
    private void scanCycle() {
        setScanEnabled(true);
        TaskScheduler.getInstance().post(this::notifyStart);
    }

    private void notifyStart() { listeners.dispatch(LanComm.Observer::onStart); }

    /**
     * Does nothing unless the state is 3. A period of 0 or less, or of 60 s or more, becomes 60
     * 000 ms: 12 000 stays, while 90 000 and -1 both become 60 000.
     */
    public synchronized void scheduleScan(long period) {
        if (!isScanning()) return;

        if (period <= 0 || period >= 60_000L)
            period = 60_000L; // Make sure a ceiling on the rescan period

        // Read before schedule() so it shows whether the timer was running before this call; if it
        // was, only the period changes and no new scan starts.
        final boolean stopped = !scheduler.isActive();
        scheduler.schedule(period);
        if (!stopped) return; // Just refresh timer period, the action will be postponed as expected.

        // If schedule has been stopped, re-start it.
        final Runnable action = this::scanCycle;
        // Restarts alternate: when posted is false, the cycle is posted to the main looper; the
        // next restart runs it inline on the caller's thread, and so on.
        if (posted)
            action.run();
        else new Handler(Looper.getMainLooper()).post(action);
        posted = !posted;
    }
    /**
     * Initialize BLE adapter.
     * @return true if the adapter is OK
     */
    @SuppressLint("InlinedApi")
    synchronized final boolean refreshAdapter() {
        // Check for a valid adapter
        if (adapter == null || adapterTimeout.tryPass()) {
            // Reached only when no adapter is cached or adapterTimeout passes; the other branch
            // returns true at once without rechecking that the cached adapter is still enabled.
            final Context ctx = CoreData.application;

            if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                setState(0);  // Indicate BLE hardware is not available.
            else if (ctx.getSystemService(Context.BLUETOOTH_SERVICE) == null)
                setState(0);  // Indicate BLE hardware is not available.
            else {
                final BluetoothManager mgr = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
                adapter = mgr.getAdapter();

                if (adapter == null || !adapter.isEnabled()) {
                    setState(2); // Indicate adapter missing or disabled
                } else {
                    setState(3); // Indicate adapter enabled
                    return true;
                }
            }
        }
        else return true;

        return false;
    }

    // Getter of BLE adapter's power state

    public int getState() { return scanState; }

    /**
     * Stops only the rescan timer; a platform scan that is already running keeps going until
     * stopScan.
     */
    public synchronized void stopSchedule() { if (scheduler.isActive()) scheduler.stop(); }

    /**
     * Turns the platform scan off, stops the timer only when that fails, and always tells
     * listeners onStop; it is also the timer's action, so each period ends the current scan.
     */
    public synchronized void stopScan() {
        if (!setScanEnabled(false)) {
            scheduler.stop();
        }
        listeners.dispatch(LanComm.Observer::onStop);
    }
}
