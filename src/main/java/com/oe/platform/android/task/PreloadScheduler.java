/*
 * Polls the status of devices in a list's visible range, one item per tick. The scroll listener
 * passes the visible range to start, which schedules this runnable on the shared TaskScheduler
 * with a 618 ms delay and period. Each run advances a cursor, resolves the item to a device and
 * asks its handler for status, or for bridges a state sync. After the range is done it reschedules
 * with a 45 second period and runs onFinished. The list is held weakly, and stop or an empty or
 * collected list cancels the task.
 */
package com.oe.platform.android.task;

import android.support.v7.widget.RecyclerView;

import com.oe.platform.android.entity.Target;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.dalvetec.utils.TaskScheduler;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 按列表的可见范围，逐个轮询其中设备的状态。
 */
public class PreloadScheduler implements Runnable {

    public static RecyclerView.OnScrollListener attachScrollPreloader(RecyclerView v, List<?> items, PreloadScheduler task) {

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a settled list is measured; ranges are not taken while scrolling.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only the project's own LinearLayoutManager is handled; other layout managers are
                // skipped.
                if (!(layoutManager instanceof LinearLayoutManager)) return;
                LinearLayoutManager lm = (LinearLayoutManager) layoutManager;

                int firstIndex = lm.findFirstVisibleItemPosition();
                int lastIndex = lm.findLastVisibleItemPosition();
                // When the last index is negative a retry is queued in 500 ms, and the start call
                // below then returns early because endIndex is negative.
                if (lastIndex < 0) {
                    // 如果数据加载有延迟，只显示了头部视图，然后立即执行滚动时，无法获取有效的末尾索引，需要延迟执行
                    dispatchScrollState(recyclerView, newState);
                }
                if (task != null) task.start(items, firstIndex, lastIndex);
            }

            private void dispatchScrollState(RecyclerView recyclerView, int newState) {
                recyclerView.postDelayed(() -> onScrollStateChanged(recyclerView, newState), 500L);
            }

        };
        v.addOnScrollListener(listener);
        return listener;
    }

    private static final String TAG = "b";

    /**
     * Weak, so a dropped list can be collected and run then cancels the task.
     */
    private WeakReference<List<?>> items = new WeakReference<>(null);
    private int startIndex;
    private int endIndex;
    private int cursor;
    /**
     * changeCount is bumped by each start after the first; run compares it with lastChangeCount to
     * detect a new range.
     */
    private int changeCount = 0;
    private int lastChangeCount = 0;
    private final Object lock = new Object();
    private boolean firstRun = true;

    /**
     * intervalMs is both the first delay and the period between items within a round.
     */
    private long intervalMs = 618L, lastRunMs = 0L;    // 执行间隔

    /** 一轮执行完成后的回调 */
    private Runnable onFinished = null;

    public void stop() {
        // A null reference is the signal run uses to cancel the task.
        items = null;
        TaskScheduler.getInstance().cancel(this);
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    public void start(List<?> items, int startIndex, int endIndex) {
        this.items = new WeakReference<>(items);
        // An invalid range still updates the list reference but leaves the schedule unchanged.
        if (startIndex > endIndex) return;
        if (startIndex < 0 || startIndex >= items.size()) return;
        if (endIndex < 0 || endIndex >= items.size()) return;

        this.startIndex = startIndex;
        // The cursor begins one before the range because run pre-increments it; start(list, 3, 5)
        // polls 3, 4 and 5, then ends the round on the next tick.
        this.cursor = startIndex - 1;
        this.endIndex = endIndex;
        if (!firstRun) changeCount++;

        firstRun = false;
        // Cancelling first keeps a single schedule for this runnable.
        TaskScheduler.getInstance().cancel(this);
        TaskScheduler.getInstance().schedule(this, intervalMs, intervalMs);
    }

    @Override
    public void run() {
        boolean callRun = false;

        synchronized (lock) {
            if (items == null) { // 此时说明已经被停用
                TaskScheduler.getInstance().cancel(this);
                return;
            }

            List list = items.get();
            if (list == null || list.isEmpty()) {
                TaskScheduler.getInstance().cancel(this);
                return;
            }

            // After a restart, the cursor resets and run calls itself again once the lock is
            // released, so the first item of the new range is polled right away.
            if (lastChangeCount != changeCount) {
                // 变化过后，回到循环前的计数位置
                cursor = startIndex - 1;
                lastChangeCount = changeCount;
                callRun = true;

            // 执行一轮之后，等待45秒再开始下一轮
            } else if (++cursor > endIndex || cursor >= list.size()) {
                cursor = startIndex - 1;
                TaskScheduler.getInstance().cancel(this);
                TaskScheduler.getInstance().schedule(this, intervalMs, 45000L);
                if (this.onFinished != null) onFinished.run();
                return;

            } else {
                Object item = list.get(cursor);
                NetworkModels.Device device = null;

                GlobalNetwork network = CoreData.getInstance().getNetwork();
                if (network == null) {
                    TaskScheduler.getInstance().cancel(this);
                    return;
                }

                // List items may be devices, tag items, group entries or Targets; each is resolved
                // to a device when possible.
                if (item instanceof NetworkModels.Device) {
                    device = (NetworkModels.Device) item;

                } else if (item instanceof NetworkModels.TagItem) {
                    UniId uid = ((NetworkModels.TagItem) item).targetId;
                    device = network.findDevice(uid);

                } else if (item instanceof NetworkModels.GroupItemConf) {
                    UniId uid = ((NetworkModels.GroupItemConf) item).devId;
                    device = network.findDevice(uid);

                } else if (item instanceof Target) {
                    Target t = (Target) item;
                    if (t.isDevice()) {
                        device = (NetworkModels.Device) t.getSubject();
                    }
                }

                // Items that resolve to no device or to a non-device-like type use up their tick
                // without a request.
                if (device != null && NetworkUiHelper.isDeviceLike(device.type)) {
                    UniId uid = device.devId;
                    BaseDevice proxy = network.getDeviceHandler(uid);
                    // A device without a handler is skipped for this tick.
                    if (proxy == null) return;

                    if (device.type != NetworkModels.DeviceCatalog.Kind.BRIDGE) {
                        proxy.getStatus();
                    } else {
                        proxy.syncState(true);
                    }
                }
            }
        }

        if (callRun) run();
    }

}
