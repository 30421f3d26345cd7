/*
 * Relays action sends from one tag to every device the tag's items point at, and implements
 * ActionSender so a tag can be used in place of a single device. Each public send method hands off
 * to a protected helper. The helper fetches the target list through getDevices and calls the
 * matching method on each device in turn. The target list is cached in targets and rebuilt only
 * when refreshTimer lets a refresh pass, so devices added to or removed from the tag may take
 * effect only on a later send.
 */
package com.ws.up.frame.tag;

import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.sender.ActionSender;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag控制器<br>
 *
 * <h3>功能:</h3>
 * <pre style="color:red;">
 * 1, sendAndWait(ctx) : int
 * 2, send(ctx, callback) : void
 * 3, sendRaw(ctx, callback) : void
 * 4, sendWithMode(ctx, callback, options) : void
 * 5, sendAll(ctxArray, callback) : void
 * 6, sendAllWithMode(ctxArray, callback, options) : void
 * 7, toString() : String
 * </pre>
 */
public class TagController implements ActionSender {
    // 设备列表刷新间隔
    private final static long DETAIL_REFRESH_GAP = 30000L;

    // 网络对象
    public GlobalNetwork network;
    // Tag数据记录
    public NetworkModels.ConditionRecord tag;

    // 设备列表
    private List<ActionSender> targets = new ArrayList<>();
    // 设备列表刷新节拍(用于不频繁更新设备列表)
    private Util.Gap refreshTimer = new Util.Gap(DETAIL_REFRESH_GAP);

    /**
     * 构造器
     * @param network 网络对象
     * @param tag Tag数据记录
     *
     * @exception IllegalArgumentException network与tag有null引用!
     */
    public TagController(GlobalNetwork network, NetworkModels.ConditionRecord tag) {
        // 至少二者之一为null直接抛出异常
        if (tag == null || network == null)
            throw new IllegalArgumentException("Cannot create TagController from null Tag/GlobalNetwork!");

        // Both references are non-null from here on, which getDevices relies on when it reads
        // network and tag.tagId without checks.
        this.network = network;
        this.tag = tag;
    }

    @Override
    public int sendAndWait(ActContext.BaseContext ctx) {
        // Immediate mode: each device gets sendAndWait(ctx) with no callback; per-device return codes are
        // discarded.
        broadcast(ctx, null, true);
        // 返回success
        return 0;
    }

    /**
     * Waits on each device in turn via sendAllAndWait, and like sendAndWait it reports 0 even when
     * the target list is empty.
     */
    @Override
    public int sendAllAndWait(ActContext.BaseContext[] ctxArr) {
        broadcastAll(ctxArr, null, true);
        // 返回success
        return 0;
    }

    protected List<ActionSender> getDevices() {
        // Between refreshes the list built earlier is returned as is, so every send inside that
        // window reaches the same devices.
        if(refreshTimer.tryPass() == false) return targets;

        // 创建新列表
        List<ActionSender> newList = new ArrayList<>();
        // 遍历Item数组
        for(NetworkModels.TagItem item : network.getTagItems(tag.tagId)) {
            // 查找对应的作用设备
            ActionSender as = network.getDevice(item.targetId);
            // 若设备存在且符合条件则添加到列表
            if(as != null && NetworkModels.DeviceCatalog.accepts(as)) {
                // Items whose target device the network does not know, or that
                // DeviceCatalog.accepts rejects, are dropped; with no tag items the list ends up
                // empty and sends reach nobody.
                newList.add(as);
            }
        }

        // A fresh list replaces the old one instead of being filled in place, so a loop still
        // walking the previous list is not disturbed.
        targets = newList;
        return targets;
    }

    @Override
    public void send(ActContext.BaseContext ctx, ResultCallback resultCallback) {
        forward(ctx, resultCallback);
    }

    @Override
    public void sendWithMode(ActContext.BaseContext ctx, ResultCallback resultCallback, BaseDevice.SendOptions options) {
        relayWithFilter(ctx, resultCallback, options);
    }


    protected void broadcast(ActContext.BaseContext ctx, ResultCallback resultCallback, boolean immediate) {
        List<ActionSender> devices = getDevices();

        // immediate selects sendAndWait/sendAllAndWait delivery; otherwise sendRaw/sendAll with the
        // caller's callback, so the callback may fire once per device.
        if(immediate)
            for(ActionSender device : devices) device.sendAndWait(ctx);
        else
            for(ActionSender device : devices) device.sendRaw(ctx, resultCallback);
    }

    @Override
    public void sendAll(ActContext.BaseContext[] ctxArr, ResultCallback resultCallback) {
        broadcastAll(ctxArr, resultCallback, false);
    }

    @Override
    public void sendAllWithMode(ActContext.BaseContext[] ctxArr, ResultCallback resultCallback, BaseDevice.SendOptions options) {
        // Options are passed through untouched, so any filtering is left to each device's
        // sendAllWithMode.
        relayAllWithFilter(ctxArr, resultCallback, options);
    }

    /**
     * Same dispatch as broadcast, but each device receives the whole context array in one call
     * instead of a single context.
     */
    protected void broadcastAll(ActContext.BaseContext[] ctxArr, ResultCallback resultCallback, boolean immediate) {
        List<ActionSender> devices = getDevices();

        if(immediate)
            for(ActionSender device : devices) device.sendAllAndWait(ctxArr);
        else
            for(ActionSender device : devices) device.sendAll(ctxArr, resultCallback);
    }

    @Override
    public void sendRaw(ActContext.BaseContext ctx, ResultCallback resultCallback) {
        // Raw sends go out without waiting, and the same resultCallback is handed to every device,
        // so with three targets it may be invoked three times.
        broadcast(ctx, resultCallback, false);
    }

    protected void relayWithFilter(ActContext.BaseContext ctx, ResultCallback resultCallback, BaseDevice.SendOptions options) {
        // 获取设备列表
        List<ActionSender> devices = getDevices();
        // 遍历设备列表以进行转发
        for(ActionSender device : devices) {
            device.sendWithMode(ctx, resultCallback, options);
        }
    }

    protected void relayAllWithFilter(ActContext.BaseContext[] ctxArr, ResultCallback resultCallback, BaseDevice.SendOptions options) {
        // 获取设备列表
        List<ActionSender> devices = getDevices();
        // 遍历设备列表以进行转发
        for(ActionSender device : devices) {
            device.sendAllWithMode(ctxArr, resultCallback, options);
        }
    }

    /**
     * Unlike broadcast, this goes through each device's send, not sendRaw.
     */
    protected void forward(ActContext.BaseContext ctx, ResultCallback resultCallback) {
        // 获取设备列表
        List<ActionSender> devices = getDevices();
        // 遍历设备列表以进行转发
        for(ActionSender device : devices) {
            device.send(ctx, resultCallback);
        }
    }

    @Override
    public String toString() {
        // Only the tag record is printed; the cached target list is not.
        return "TagController: { tag: " + tag + " }";
    }
}
