/*
 * Lazily created singleton that reads, caches and edits the timer entries held on devices, and
 * reports progress to registered listeners. load calls readTimerPair. onSingleResult stores the
 * device's support value, and onBatchResult collects one entry per callback until an end marker
 * arrives. A read with no failed entry is then cached by device key and reused for two minutes.
 * pendingIds allows one read per device at a time. execute and cancel send a timer back with
 * sendTimerCmd and patch the cached Result's items from the reply, while isPositionFree and
 * findFreePosition pick unused slots from the cached support value and items.
 */
package com.oe.platform.android.recent;

import android.util.LruCache;

import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.base.protocol.ProtocolMessages.MessageBase.EasyLocalTimerProt;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.dalvetec.utils.PairKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimerManager {
    public static final String TAG = "g";

    private static volatile TimerManager instance;

    private TimerManager() {
    }

    /**
     * Double-checked locking. The volatile field makes the instance created inside the lock
     * visible to threads that skip the lock.
     */
    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by BaseDevice.getKey(). It holds up to 1024 results, each counted as one, and evicts
     * the least recently used result first.
     */
    private final LruCache<String, Result> resultCache = new LruCache<>(1024);
    /**
     * Keys of devices with a read in flight. It is always accessed inside synchronized
     * (pendingIds).
     */
    private final HashSet<String> pendingIds = new HashSet<>();

    /**
     * The notify loops iterate this list directly, so listeners must not be added or removed from
     * inside a callback.
     */
    private final List<Listener> listeners = new ArrayList<>();

    private void notifyResult(Result result) {
        for (Listener l : listeners) {
            l.onResult(result);
        }
    }

    private void removePending(String key) {
        synchronized (pendingIds) {
            pendingIds.remove(key);
        }
    }

    /**
     * Called once per entry, then once more with SUCC and a null entry to mark the end of the
     * read. Each entry or failure is first sent to listeners as a single-entry Result. A failure
     * sets code to -2, clears the success flag and returns. At the end, the whole Result is
     * announced, it is cached only if success still holds, and the pending mark is cleared either
     * way.
     */
    private void onBatchResult(Result result, AtomicBoolean success,
                               BaseDevice bd, String key,
                               int pc, String reason, EasyLocalTimerProt entry) {

        result.codes.add(pc);

        if (pc != ProcCodes.SUCC || entry != null) {
            ++result.readCount;
            notifyResult(new Result(bd, pc , reason, entry));

            if (pc != ProcCodes.SUCC) {
                ++result.failedCount;
                success.set(false);

                result.code = -2;
                result.reason = reason;

                return;
            }

            //过期定时器不处理
            if (entry.isNotFlagSet() && entry.toTimeLong() * 1000L < System.currentTimeMillis()) {
                return;
            }

            ++result.effectiveCount;

            DeviceInfo info = bd.getInfo();
            result.items.add(new TimerItem(info.networkId, info.devId, entry, info.getValue()));
        } else {
            notifyResult(result);

            if (success.get()) {
                result.refreshTime();

                resultCache.put(key, result);
            }

            removePending(key);
        }
    }

    /**
     * Always records SUCC in codes, whatever pc is. On failure, the code is -1 with an offline
     * message when ensureConnected() returns false, and the device's own code otherwise. The
     * Result is then announced and the pending mark is cleared so that a later load can retry. On
     * success, only support is set, and the batch end clears the pending mark.
     */
    private void onSingleResult(Result result, BaseDevice bd, String key, int pc, String reason, PairKey data) {
        result.codes.add(ProcCodes.SUCC);

        if (pc != ProcCodes.SUCC) {
            if (!bd.ensureConnected()) {
                result.assign(bd, -1, AppHelper.getString(R.string.device_offline));
            } else {
                result.assign(bd, pc, reason);
            }

            notifyResult(result);

            removePending(key);
        } else {
            //pos
            result.support = (Integer) data.first;
        }
    }

    /**
     * Passes enable = false, so the enabled bit already in item.prot is sent unchanged and
     * listeners receive onItemFinished.
     */
    public void execute(BaseDevice bd, TimerItem item) {
        boolean state = true;

        sendItem(false, state, bd, item);
    }

    public interface Listener {
        void onResult(Result result);

        void onItemFinished(BaseDevice device, TimerItem item, int pc, String reason);

        void onItemChanged(boolean enable, BaseDevice device, TimerItem item, int pc, String reason);

        void onItemRemoved(BaseDevice bd, TimerItem item, int pc, String reason);
    }

    public static class EmptyListener implements Listener {
        @Override
        public void onResult(Result result) {

        }

        @Override
        public void onItemFinished(BaseDevice device, TimerItem item, int pc, String reason) {

        }

        @Override
        public void onItemChanged(boolean enable, BaseDevice device, TimerItem item, int pc, String reason) {

        }

        @Override
        public void onItemRemoved(BaseDevice bd, TimerItem item, int pc, String reason) {

        }
    }

    /**
     * When enable is true, listeners get onItemChanged with the disableAction argument, which
     * onItemUpdate fills with its enableAction. Otherwise they get onItemFinished.
     */
    private void notifyItemChanged(boolean enable, boolean disableAction, BaseDevice bd, TimerItem item, int pc, String reason) {
        for (Listener l : listeners) {
            if (enable) {
                l.onItemChanged(disableAction, bd, item, pc, reason);
                continue;
            }

            l.onItemFinished(bd, item, pc, reason);
        }
    }

    /**
     * Despite its name, this fires onItemRemoved. It is the reply path of cancel through
     * removeItem.
     */
    private void notifyItemFinished(BaseDevice bd, TimerItem item, int pc, String reason) {
        for (Listener l : listeners) {
            l.onItemRemoved(bd, item, pc, reason);
        }
    }

    /**
     * One timer slot on one device. position is copied from prot when the item is built. flags
     * holds the device info value and is read by describeAction.
     */
    public static class TimerItem {
        //NtId+devId
        public UniId networkId;
        public UniId devId;

        /**
         * 位置,第0位,第一个定时器
         */
        public int position;

        public EasyLocalTimerProt prot;

        /**
         * {@link DeviceInfo#getValue()}
         */
        public int flags;

        public TimerItem(UniId networkId, UniId devId, EasyLocalTimerProt prot, int flags) {
            this.networkId = networkId;
            this.devId = devId;
            this.position = prot.getPosition();
            this.prot = prot;

            this.flags = flags;
        }

        /**
         * Bit 0 stands for Monday through bit 6 for Sunday, and each set day is appended with a
         * trailing space. For example, flags 0b0000101 yield the Monday and Wednesday strings with
         * a space after each. The loop runs seven times, so bit 7 is ignored.
         */
        public static String describeWeekdays(EasyLocalTimerProt entity) {
            if (entity == null) {
                return "";
            }

            byte dayFlags = entity.getWeekRepeat();
            StringBuilder sb = new StringBuilder();

            int day = 0;
            for (int bit = 0b1; bit <= 0b100_0000; bit <<= 1) {
                if ((dayFlags & bit) != 0) {
                    String dayText;
                    switch (day) {
                        case 0:
                            dayText = AppHelper.getString(R.string.monday);
                            break;
                        case 1:
                            dayText = AppHelper.getString(R.string.tuesday);
                            break;
                        case 2:
                            dayText = AppHelper.getString(R.string.wednesday);
                            break;
                        case 3:
                            dayText = AppHelper.getString(R.string.thursday);
                            break;
                        case 4:
                            dayText = AppHelper.getString(R.string.friday);
                            break;
                        case 5:
                            dayText = AppHelper.getString(R.string.saturday);
                            break;
                        default:
                            dayText = AppHelper.getString(R.string.sunday);
                            break;
                    }
                    sb.append(dayText).append(" ");
                }
                ++day;
            }

            return sb.toString();
        }

        public static String describe(EasyLocalTimerProt entity) {
            if (entity == null) {
                return "";
            }

            // Date-based timers (isNotFlagSet) show their date, and the rest show their repeat
            // weekdays.
            return entity.isNotFlagSet() ? describeDate(entity) : describeWeekdays(entity);
        }

        private static String describeDate(EasyLocalTimerProt entity) {
            if (entity == null) {
                return "";
            }

            // The stored time is in seconds and is converted to milliseconds for formatting.
            return AppHelper.formatDate(entity.toTimeLong() * 1000l);
        }

        public String describeAction(EasyLocalTimerProt entity) {
            String actionType;
            // Command 1 means on and 0 means off. Command 3 means cool-warm when the device flags
            // report a cold channel, and brightness otherwise. Any other command is described as
            // colour. The result is prefixed with the "execute" string.
            switch (entity.getCmd()) {
                case 1:
                    actionType = AppHelper.getString(R.string.on);
                    break;
                case 0:
                    actionType = AppHelper.getString(R.string.off);
                    break;
                case 3:
                    actionType = NetworkModels.DeviceCatalog.LightTypes.hasColdChannel(flags) ? AppHelper.getString(R.string.cool_warm_light) : AppHelper.getString(R.string.adjust_brightness);
                    break;
                default:
                    actionType = AppHelper.getString(R.string.color_light);
                    break;
            }
            return String.format(Locale.getDefault(), "%s %s", AppHelper.getString(R.string.execute), actionType);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            TimerItem item = (TimerItem) obj;

            if (position != item.position) {
                return false;
            }
            if (networkId != null ? !networkId.equals(item.networkId) : item.networkId != null) {
                return false;
            }
            if (devId != null ? !devId.equals(item.devId) : item.devId != null) {
                return false;
            }
            // Items match on network, device and slot position. onItemUpdate and removeItem rely
            // on this through indexOf to find the cached copy of a timer.
            return !(prot != null ? prot.getPosition() != item.prot.getPosition() : item.prot != null);
        }

        @Override
        public int hashCode() {
            int result = networkId != null ? networkId.hashCode() : 0;
            result = 31 * result + (devId != null ? devId.hashCode() : 0);
            result = 31 * result + position;
            result = 31 * result + (prot != null ? prot.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TimerItem{" +
                    "networkId=" + networkId +
                    ", devId=" + devId +
                    ", position=" + position +
                    ", prot=" + prot +
                    '}';
        }
    }

    /**
     * Outcome of one read, or of one entry when single is true. code is -2 when any entry failed
     * and -1 when the device is offline. startTime drives the two-minute cache freshness, and
     * cached marks a result that was served from cache.
     */
    public static class Result {
        public BaseDevice device;
        public int code = ProcCodes.SUCC;
        public String reason;
        public List<Integer> codes = new ArrayList<>();
        public int support = 0;
        public int readCount = 0;
        public int effectiveCount = 0;
        public int failedCount = 0;
        public long startTime = System.currentTimeMillis();
        public boolean cached = false;

        public List<TimerItem> items = new ArrayList<>();

        public boolean single = false;

        public Result() {
        }

        /**
         * Builds a per-entry Result: it copies device, code and reason, and holds at most the one
         * given entry.
         */
        public Result(BaseDevice bd, int code, String reason, EasyLocalTimerProt entry) {
            assign(bd, code, reason);

            if (entry != null) {
                DeviceInfo info = bd.getInfo();
                items.add(new TimerItem(info.networkId, info.devId, entry, info.getValue()));
            }

            single = true;
        }

        public void refreshTime() {
            this.startTime = System.currentTimeMillis();
        }

        public void assign(BaseDevice bd, int pc, String reason) {
            this.device = bd;
            this.code = pc;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "bd=" + device.getName() +
                    ", code=" + code +
                    ", codes=" + codes +
                    ", reason='" + reason + '\'' +
                    ", support=" + support +
                    ", readCount=" + readCount +
                    ", effectiveCount=" + effectiveCount +
                    ", failedCount=" + failedCount +
                    ", items=" + items +
                    ", isSingle=" + single +
                    '}';
        }
    }

    private void onItemUpdate(boolean enable, TimerItem item, boolean enableAction, BaseDevice bd, int pc, String reason) {
        if (enable) {
            // Parses as (pc == SUCC) == enableAction. On success the bit becomes enableAction, and
            // on failure it becomes its opposite. For example, a failed enable leaves the bit
            // false.
            item.prot.setEnabledBit(pc == ProcCodes.SUCC == enableAction);
        }
        notifyItemChanged(enable, enableAction, bd, item, pc, reason);


        // Patches only a cached read. If none is cached, listeners were told and nothing else
        // changes.
        Result result = getResult(bd.getKey());
        if (result == null) {
            return;
        }

        List<TimerItem> items = result.items;
        int index = items.indexOf(item);

        if (pc == ProcCodes.SUCC) {
            if (index == -1) {
                items.add(item);
            } else {
                // Replaces the cached copy's prot when the item is found, or adds the item to the
                // list when it is not.
                items.get(index).prot = item.prot;
            }
        } else {
            //失败回退
            if (enable && index != -1) {
                // Reverts the cached copy when it is a different object from the item that was
                // already reverted above.
                items.get(index).prot.setEnabledBit(!enableAction);
            }
        }
    }

    /**
     * Sets the enabled bit before sending. onItemUpdate then confirms the bit or reverts it from
     * the device's reply.
     */
    private void sendItem(final boolean enable, final boolean enableAction, final BaseDevice bd, final TimerItem item) {
        if (enable) {
            item.prot.setEnabledBit(enableAction);
        }

        bd.sendTimerCmd(item.position
                , item.prot
                , (pc, reason) -> onItemUpdate(enable, item, enableAction, bd, pc, reason));
    }

    /**
     * Listeners hear the outcome first. The cached list loses the item only when the device
     * reported success and the item is found.
     */
    private void removeItem(BaseDevice bd, TimerItem item, int pc, String reason) {
        notifyItemFinished(bd, item, pc, reason);

        Result result = getResult(bd.getKey());
        if (result == null) {
            return;
        }

        List<TimerItem> items = result.items;
        int index = items.indexOf(item);

        if (pc == ProcCodes.SUCC && index != -1) {
            items.remove(item);
        }
    }

    public Result getResult(String key) {
        return resultCache.get(key);
    }

    public void load(BaseDevice bd) {
        load(bd, false);
    }

    /**
     * force skips the cache check. Without force, a cached Result younger than 120,000 ms is
     * marked cached, announced, and returned with no device traffic.
     */
    public void load(BaseDevice bd, boolean force) {
        String key = bd.getKey();

        if (!force) {
            Result result = resultCache.get(bd.getKey());
            if (result != null && System.currentTimeMillis() - result.startTime < 2 * 60 * 1_000) {
                result.cached = true;

                notifyResult(result);
                return;
            }
        }

        // A second load for a device that is already being read returns silently, because the read
        // in flight will notify listeners when it finishes.
        synchronized (pendingIds) {
            if (pendingIds.contains(key)) {
                return;
            }

            pendingIds.add(key);
        }

        // Both callbacks share this Result. The AtomicBoolean is a final holder that the lambdas
        // can update.
        Result result = new Result();
        result.device = bd;

        AtomicBoolean success = new AtomicBoolean(true);

        bd.readTimerPair(
                (pc, reason, data) -> onSingleResult(result, bd, key, pc, reason, data)
                , (pc, reason, entry)
                        -> onBatchResult(result, success, bd, key, pc, reason, entry));
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public void cancel(BaseDevice bd, TimerManager.TimerItem item) {
        if (bd == null || item == null) {
            return;
        }

        // Disables the timer and moves its time to one second before now, in seconds. The reply
        // then goes to removeItem.
        item.prot.setEnabledBit(false);
        item.prot.setTimeLong(System.currentTimeMillis() / 1000 - 1);

        bd.sendTimerCmd(item.position
                , item.prot
                , (pc, reason) -> removeItem(bd, item, pc, reason));
    }

    /**
     * A slot is free when it lies in the range 0 to support-1 and no item occupies it. For
     * example, with support 4 and items at positions 0 and 1, slot 2 is free and slot 4 is not.
     */
    public boolean isPositionFree(Result result, int selectPosition) {
        if (selectPosition < 0 || selectPosition >= result.support) {
            return false;
        }

        boolean selectable = true;

        for (int i = 0; i < result.items.size(); i++) {
            if (result.items.get(i).position == selectPosition) {
                selectable = false;
                break;
            }
        }

        return selectable;
    }

    /**
     * 找到一个空闲的定时器编号
     *
     * @param ref 网络内的唯一设备编号
     */
    public int findFreePosition(UniId ref) {
        // Returns -1 when the id, the network, the device or a cached read is missing. Only reads
        // with no failed entry are cached, so a successful load must come first.
        if (ref == null) {
            return -1;
        }
        GlobalNetwork nt = CoreData.getInstance().getNetwork();
        if (nt == null) {
            return -1;
        }
        BaseDevice bd = nt.getDeviceHandler(ref);
        if (bd == null) {
            return -1;
        }

        Result result = resultCache.get(bd.getKey());
        if (result == null) {
            return -1;
        }

        // All slots are taken when the item count has reached support. For example, 4 items with
        // support 4 give -1 without scanning.
        if (result.items.size() >= result.support) {
            return -1;
        }

        // Returns the lowest free slot. For example, with support 3 and items at positions 0 and
        // 2, it returns 1.
        for (int i = 0; i < result.support; i++) {
            if (isPositionFree(result, i)) {
                return i;
            }
        }

        return -1;
    }
}
