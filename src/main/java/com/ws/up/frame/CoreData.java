/*
 * Acts as the process-wide hub of the app: one lazily created instance owns the comm state
 * machine, the network, device, group, account and config services, and wires them together.
 * Packets and address changes flow from CommNetManager into GlobalNetworkManager and are relayed
 * to the public observer slots and CoreListener callbacks. Incoming JSON messages go through a
 * UrlRouter whose filters and handlers are set up when initialize runs. Work is driven by
 * setState, which steps one state at a time through the stateActions table. The instance is
 * persisted and reloaded as keyed sub-entries through ISaveRestore.
 */
package com.ws.up.frame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.comm.CommDetectors.DeviceLowInfo;
import com.ws.up.base.comm.CommNetManager;
import com.ws.up.base.comm.LanComm.LanInfo;
import com.ws.up.base.packet.PacketListener;
import com.ws.up.base.protocol.ProtocolFields.ValueMap;
import com.ws.up.base.services.BugReportWriter;
import com.ws.up.base.services.TaskManager;
import com.ws.up.config.ConfigStore;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.account.AccountServer;
import com.ws.up.frame.devices.DeviceRegistry;
import com.ws.up.frame.devices.TypeZeroDevice;
import com.ws.up.frame.group.GroupRegistry;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.GlobalNetworkManager;
import com.ws.up.frame.network.NetSyncTrans.ShareOps.Permissions;
import com.ws.up.frame.network.NetSyncTrans.ShareOps.UserInfo;
import com.ws.up.frame.network.NetworkDispatcher.NetworkListener;
import com.ws.up.frame.network.NetworkDispatcher.NoOpDetectListener;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ChannelRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.NetMessage;
import com.ws.up.frame.network.NetworkModels.ScheduleRecord;
import com.ws.up.frame.network.NetworkModels.TagItem;
import com.ws.up.frame.network.NetworkSync;
import com.ws.up.frame.config.VendorManager;
import com.ws.up.ui.config.UIConfig;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;
import com.dalvetec.utils.ListenerSlot;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.UrlRouter;
import com.dalvetec.utils.Util;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CoreData implements ISaveRestore {
    private final static String TAG = "CoreData";

    /**
     * Set once, when the class is loaded, to the wall-clock time in milliseconds.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Static and null until other code assigns it; nothing shown here sets it.
     */
    public static Application application = null;

    /**
     * 打开错误日志输出流
     */
    public static final FileOutputStream openErrorLog(final Throwable e) {
        return BugReportWriter.logException(e);
    }

    /**
     * 删除错误报告
     */
    public static final void releaseServices() {
        BugReportWriter.deleteReport();
    }


    /**
     * 以下为语言配置相关函数
     */
    private static final String[] LANGUAGES = {Locale.ENGLISH.getLanguage(), Locale.CHINESE.getLanguage(), Locale.KOREAN.getLanguage()};
    /**
     * Index into LANGUAGES. The array is declared above the static block, so it already exists
     * when that block calls setLanguage; moving the block higher would run setLanguage against a
     * null array.
     */
    private static int language = 0;
    static {
        // Picks the index by prefix of the default locale's language: "zh" gives 1, "ko" gives 2,
        // and anything else, e.g. "fr", gives 0.
        String lang = Locale.getDefault().getLanguage();
        if (lang.startsWith(Locale.CHINESE.getLanguage())) {
            setLanguage(1);
        } else if (lang.startsWith(Locale.KOREAN.getLanguage())) {
            setLanguage(2);
        } else {
            setLanguage(0);
        }
    }
    public static void setLanguage(int lang) {
        // Out-of-range values such as -1 or 3 are ignored, so language always stays in 0..2.
        if (lang >= 0 && lang < LANGUAGES.length) {
            language = lang;
        }
    }
    public static int getLanguage() {
        return language;
    }
    public static String getLanguageCode() {
        // Returns "en", "zh" or "ko" as reported by the Locale constants for the current index.
        return LANGUAGES[getLanguage()];
    }


    /**
     * CoreData的单例实现
     */
    private final static Object lock = new Object();
    private static CoreData instance = null;
    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once the instance
     * exists, and the second test inside the lock keeps two racing first callers from each
     * building one.
     */
    public static final CoreData getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CoreData();
                }
            }
        }

        return instance;
    }


    /**
     * CoreData对外的主要通知接口
     */
    public static interface CoreListener {
        public void onReset();
        public void onStateChanged(int state);
        public void onErrorMessage(int pri, String title, String msg);
        public void onNotification(NoOpListener.Notification notification);

        public void onNetworkChanged(final GlobalNetwork net);
        public void onNetworkRemoved(final GlobalNetwork net);
        void onUserShared(final GlobalNetwork net, final UserInfo u, final Permissions p, long mids, long capabilities);
    }
    /**
     * Empty implementations of every CoreListener callback, so a subclass overrides only the
     * events it cares about.
     */
    public static class NoOpListener implements CoreListener {
        public static class Notification {
            public int type;
            public String title;
            public String message;
            public boolean vibrate;//表示是否需要震动
            public boolean sound;//表示是否需要声音消息
            public long occurUtc;//消息发生的日期时间
            public long pendingUtc;
            public long timeout;//消息超时时长
            public UniId target;

            public Notification() {
                // Defaults: type 2, sound on and no vibration; occurUtc and timeout stay 0 and
                // target stays null.
                type = 2;
                vibrate = false;
                sound = true;
                title = "Note";
                message = "";
                pendingUtc = System.currentTimeMillis();
                occurUtc = 0L;
                timeout = 0L;
            }

            public Notification(String title, String message, boolean vibrate, boolean sound) {
                // Type is derived from sound: true gives 0 and false gives 1. Both timestamps take
                // the same current time, and timeout is left at 0.
                type = sound ? 0 : 1;
                this.sound = sound;
                this.title = title;
                this.message = message;
                this.vibrate = vibrate;
                occurUtc = pendingUtc = System.currentTimeMillis();
            }

            @Override
            public String toString() {
                // Concatenates the fields into brace-delimited text; sound and target are not
                // included, and the values are inserted as they are, without quotes.
                String json = "{ type: " + type + ", vibrate: " + vibrate + ", title: " + title + ", message: " + message
                        + ", occurUtc:" + occurUtc + ", pendingUtc: " + pendingUtc + ", timeout: " + timeout + "}";
                return json;
            }
        }

        @Override
        public void onStateChanged(int state) {

        }
        @Override
        public void onErrorMessage(int pri, String title, String msg) {

        }
        @Override
        public void onNotification(Notification notification) {

        }
        @Override
        public void onNetworkChanged(GlobalNetwork net) {

        }
        @Override
        public void onReset() {

        }
        @Override
        public void onUserShared(GlobalNetwork net, UserInfo u, Permissions p, long mids, long capabilities) {

        }

        @Override
        public void onNetworkRemoved(GlobalNetwork net) {

        }
    }

    /**
     * Receives the state codes produced by stateCallback and the onReset call from the 20-minute
     * check in onStateLogin.
     */
    public final CallbackList<CoreListener> listeners = new CallbackList<>();


    /**
     * CommNetManager的本地回调实现
     */
    private CommNetManager.AddrTypeListener stateCallback = new CommNetManager.AddrTypeListener() {
        private void notifyCore(int state, CoreListener listener) {
            listener.onStateChanged(state);
        }

        //地址类型映射为通知给CoreListener的状态值
        private void handleType(int type) {
            // Maps address types to CoreListener states: 0→2, 1→1, 2→3, 3→0. Any other type
            // becomes -1, and nothing is dispatched for it.
            int state;
            switch (type) {
                case 0:
                    state = 2;
                    break;
                case 1:
                    state = 1;
                    break;
                case 2:
                    // Type 2 is dropped entirely while the local network exists and has LANs, so
                    // listeners never see state 3 in that case.
                    if (isNetworkOnline()) return;
                    state = 3;
                    break;
                case 3:
                    state = 0;
                    break;
                default:
                    state = -1;
                    break;
            }

            int curr = state;
            // The value is copied into the effectively final curr so that the lambda can capture
            // it.
            if (curr != -1) {
                listeners.dispatch(listener -> notifyCore(curr, listener));
            }
        }

        @Override
        public void onAddrTypeChanged(int type) {
            // Posts to the main looper, so handleType and every onStateChanged call run on the
            // Android main thread, whatever thread reported the change.
            new Handler(Looper.getMainLooper()).post(() -> handleType(type));
        }
    };
    /**
     * Built with stateCallback, which is declared above and so is already initialized when this
     * field initializer runs.
     */
    public final CommNetManager stateMachine = new CommNetManager(stateCallback, new UniId(0, 0));
    /**
     * The same object as stateMachine, exposed only through its PacketListener type.
     */
    public final PacketListener statusSource = stateMachine;


    //CoreData的辅助服务
    public final TaskManager taskManager = new TaskManager(this);
    public final SysConfig sysConfig = new SysConfig();
    //UI框架下的配置对象
    public final UIConfig uiConfig = new UIConfig();
    public final DeviceRegistry deviceManager = new DeviceRegistry();
    public final GroupRegistry groupRegistry = GroupRegistry.getInstance();
    public final GlobalNetworkManager networkManager = new GlobalNetworkManager();
    public final VendorManager appConfigStore = new VendorManager("appConfig.json", "appConfig.json");
    public final AccountServer accountServer = new AccountServer("No logined", new UniId(0, 1));
    public final NetworkSync networkRegistry = new NetworkSync(accountServer);
    public HttpApiPool keyStore = new HttpApiPool(new String[]{SysConfig.apiUrl});

    public final ConfigStore storage = new ConfigStore();

    //监听系统状态改变的接口
    public interface StateListener {
        public void StateChanged(CoreData core, int oldState, int newState);
    }
    public final CallbackList<StateListener> stateListeners = new CallbackList<>();

    /**
     * Expiry callback for the URL dedupe cache; it returns false for every entry.
     */
    private static Boolean rejectAll(String key, Boolean val, long time) {
        return false;
    }

    /**
     * Wraps sysConfig.phoneConfig, which works only because sysConfig is initialized earlier in
     * declaration order. restore replaces this object so it wraps the phoneConfig that was read
     * back.
     */
    private TypeZeroDevice thisPhone = new TypeZeroDevice(sysConfig.phoneConfig, null);
    private UrlRouter urlRouter = new UrlRouter();
    public final ListenerSlot<NoOpDetectListener> networkObservers = new ListenerSlot<>(new NoOpDetectListener());
    private NoOpDetectListener networkObserver = new NoOpDetectListener() {
        @Override
        public void onNetworkReady(final GlobalNetwork net) {
            networkObservers.dispatch(c -> c.onNetworkReady(net));
        }
        @Override
        public void onNetworkLost(final GlobalNetwork net) {
            networkObservers.dispatch(c -> c.onNetworkLost(net));
        }

        @Override
        public void onPhoneReady(DeviceInfo c) {
            networkObservers.dispatch(observer -> observer.onPhoneReady(c));
        }

        @Override
        public void onPhonePhone(DeviceInfo c, DeviceLowInfo dev) {
            // Asks appConfigStore for the device's config with the flag set to true first, then
            // forwards the event only when a config for the device exists or
            // SysConfig.supportNotValidDev is set; otherwise observers never hear of the phone.
            appConfigStore.getConfig(c.devId, true);
            if (appConfigStore.hasConfig(c.devId) || SysConfig.supportNotValidDev) {
                networkObservers.dispatch(observer -> observer.onPhonePhone(c, dev));
            }
        }
    };


    public final ListenerSlot<NetworkListener> networkEventObservers = new ListenerSlot<>(new com.ws.up.frame.network.NetworkDispatcher.NoOpListener());
    /**
     * Each callback is relayed unchanged to networkEventObservers. The object is registered last
     * in registerObservers, so these relays follow the core listeners for each event.
     */
    private NetworkListener networkEventObserver = new NetworkListener() {
        @Override
        public void onStarted() {
            networkEventObservers.dispatch(l -> l.onStarted());
        }

        @Override
        public void onInfoReceived(final GlobalNetwork net, final NetMessage msg, final NetMessage.NetStatus status) {
            networkEventObservers.dispatch(l -> l.onInfoReceived(net, msg, status));
        }

        @Override
        public void onCodeReceived(final GlobalNetwork net, final BatchRecord r, final int code) {
            networkEventObservers.dispatch(l -> l.onCodeReceived(net, r, code));
        }

        @Override
        public void onPhoneCodeChanged(final GlobalNetwork net, final DeviceInfo dev, final int type) {
            networkEventObservers.dispatch(l -> l.onPhoneCodeChanged(net, dev, type));
        }

        @Override
        public void onPhoneConnected(final GlobalNetwork net, final DeviceInfo dev) {
            networkEventObservers.dispatch(l -> l.onPhoneConnected(net, dev));
        }

        @Override
        public void onPhoneDataReceived(final GlobalNetwork net, final DeviceInfo dev, final ValueMap data) {
            networkEventObservers.dispatch(l -> l.onPhoneDataReceived(net, dev, data));
        }

        @Override
        public void onPhoneDisconnected(final GlobalNetwork net, final DeviceInfo dev) {
            networkEventObservers.dispatch(l -> l.onPhoneDisconnected(net, dev));
        }

        @Override
        public void onDisconnected(final GlobalNetwork net) {
            networkEventObservers.dispatch(l -> l.onDisconnected(net));
        }

        @Override
        public void onCaReceived(final GlobalNetwork net, final ChannelRecord r, final int code) {
            networkEventObservers.dispatch(l -> l.onCaReceived(net, r, code));
        }

        @Override
        public void onCeReceived(final GlobalNetwork net, final ConditionRecord r, final int code) {
            networkEventObservers.dispatch(l -> l.onCeReceived(net, r, code));
        }

        @Override
        public void onCfReceived(final GlobalNetwork net, final TagItem r, final int code) {
            networkEventObservers.dispatch(l -> l.onCfReceived(net, r, code));
        }

        @Override
        public void onOReceived(final GlobalNetwork net, final GroupItem r) {
            networkEventObservers.dispatch(l -> l.onOReceived(net, r));
        }

        @Override
        public void onPReceived(final GlobalNetwork net, final GroupItemConf r) {
            networkEventObservers.dispatch(l -> l.onPReceived(net, r));
        }

        @Override
        public void onOCodeReceived(final GlobalNetwork net, final GroupItem r, int code) {
            networkEventObservers.dispatch(l -> l.onOCodeReceived(net, r, code));
        }

        @Override
        public void onYReceived(final GlobalNetwork net, final DeviceRecordBase r) {
            networkEventObservers.dispatch(l -> l.onYReceived(net, r));
        }

        @Override
        public void onYDetailReceived(final GlobalNetwork net, final DeviceRecordBase r, final LanInfo dev) {
            networkEventObservers.dispatch(l -> l.onYDetailReceived(net, r, dev));
        }

        @Override
        public void onLanRemoved(final GlobalNetwork net, final HistoryQuery r) {
            networkEventObservers.dispatch(l -> l.onLanRemoved(net, r));
        }

        @Override
        public void onLanUpdated(final GlobalNetwork net, final HistoryQuery r) {
            networkEventObservers.dispatch(l -> l.onLanUpdated(net, r));
        }

        @Override
        public void onLanStatus(final GlobalNetwork net, final HistoryQuery r) {
            networkEventObservers.dispatch(l -> l.onLanStatus(net, r));
        }

        @Override
        public void onWanRemoved(final GlobalNetwork net, final ScheduleRecord r) {
            networkEventObservers.dispatch(l -> l.onWanRemoved(net, r));
        }

        @Override
        public void onWanUpdated(final GlobalNetwork net, final ScheduleRecord r) {
            networkEventObservers.dispatch(l -> l.onWanUpdated(net, r));
        }

        @Override
        public void onWanStatus(final GlobalNetwork net, final ScheduleRecord r) {
            networkEventObservers.dispatch(l -> l.onWanStatus(net, r));
        }

        @Override
        public void onReady(final GlobalNetwork net) {
            networkEventObservers.dispatch(l -> l.onReady(net));
        }

        @Override
        public void onGatewayChanged(final GlobalNetwork net) {
            networkEventObservers.dispatch(l -> l.onGatewayChanged(net));
        }

        @Override
        public void onGatewayReplaced(final GlobalNetwork net, final GlobalNetwork newOne) {
            networkEventObservers.dispatch(l -> l.onGatewayReplaced(net, newOne));
        }

        @Override
        public void onPRemoved(final GlobalNetwork net, final GroupItemConf r) {
            networkEventObservers.dispatch(l -> l.onPRemoved(net, r));
        }

        @Override
        public void onORemoved(final GlobalNetwork net, final GroupItem r) {
            networkEventObservers.dispatch(l -> l.onORemoved(net, r));
        }

        @Override
        public void onYRemoved(final GlobalNetwork net, final DeviceRecordBase r) {
            networkEventObservers.dispatch(l -> l.onYRemoved(net, r));
        }

        @Override
        public void onYDetailRemoved(final GlobalNetwork net, final DeviceRecordBase r, final LanInfo dev) {
            networkEventObservers.dispatch(l -> l.onYDetailRemoved(net, r, dev));
        }

        @Override
        public void onClosed(GlobalNetwork net) {
            networkEventObservers.dispatch(l -> l.onClosed(net));
        }

        @Override
        public void onStatusChanged(CommDetectors.NetInfo ni, boolean isLan) {
            networkEventObservers.dispatch(l -> l.onStatusChanged(ni, isLan));
        }
    };


    private int state = 0;//状态不保存
    /**
     * Stamped by onStateLogin; the delayed check there compares its own captured copy against this
     * field to tell whether a newer login step has happened since.
     */
    public long lastRefreshTime = 0;//不保存

    private static boolean ignoreMessage(JSONObject json) {
        return false;
    }
    private static boolean markIdOnce(Util.TimedCache cache, JSONObject json) {
        String Mid = json.optString("id", null);
        // Messages without an "id" always pass. Otherwise the result is true only when the id is
        // not yet marked in the cache, and the id is then marked, so a repeat of "abc" within the
        // cache lifetime gives false.
        boolean ret = Mid == null || !(boolean)(Boolean) cache.get(Mid);
        if (Mid != null) cache.put(Mid, true);
        return ret;
    }

    /**
     * Both forwarders hand the whole JSON to networkRegistry.handleSyncMessage and return false,
     * whatever that call does.
     */
    private static boolean forwardNetworkMessage(JSONObject json) {
        CoreData.getInstance().networkRegistry.handleSyncMessage(json);
        return false;
    }
    private static boolean forwardSyncNetworks(JSONObject json) {
        CoreData.getInstance().networkRegistry.handleSyncMessage(json);
        return false;
    }
    private boolean handleSecurityTrigger(JSONObject json) {
        if (json == null || !json.has("uri") ||
                !json.has("body")) return false;
        // Needs both "uri" and a non-null "body" object, and a uri of at least 62 characters,
        // before it parses the body into a trigger.
        String URI = json.optString("uri"), Mid;
        JSONObject body = json.optJSONObject("body");
        if (URI.length() < 62 ||
                body == null || body == JSONObject.NULL) return false;
        NetMessage.MessageTrigger trigger = NetMessage.MessageTrigger.parse(body);
        if (trigger == null) return false;
        // Characters 10 through 45 of the uri, 36 in all, are parsed as the network's UniId. A
        // parse exception is swallowed and ends in false, as does an id with no matching network
        // in networkManager.
        Mid = URI.substring(10, 46);//uuid长度为36

        UniId networkId = null;
        try { networkId= new UniId(Mid);} catch (Exception e) {}
        if (networkId == null) return false;
        GlobalNetwork net = networkManager.getNetwork(networkId);
        if (net == null) return false;
        net.handleTrigger(trigger);
        return true;
    }

    private boolean registerUrlRoutes() {
        // Dedupe cache shared by the filter lambda below, built with 3*60*1000 (180000), 512 and
        // the rejectAll callback. It is a local, so each call to this method creates a fresh
        // cache.
        Util.TimedCache<String, Boolean> urlCache = new Util.TimedCache<>(3 * 60 * 1000, 512, (key, val, time) -> CoreData.rejectAll(key, val, time));
        //注册消息过滤器
        urlRouter.register(Pattern.compile(".*"), (json) -> CoreData.markIdOnce(urlCache, json));//过滤重复消息

        //注册网络通信协议handler
        UrlRouter.Handler netHandler = (json) -> forwardNetworkMessage(json);
        // Registration order: the ".*" dedupe filter first, then the three path prefixes and the
        // securityTrigger pattern, then a ".*" fallback that returns false through ignoreMessage.
        // The network and share prefixes share one handler.
        urlRouter.register("/sync/networks/", (json) -> forwardSyncNetworks(json));
        urlRouter.register("/network/networks/", netHandler);
        urlRouter.register("/share/networks/", netHandler);
        urlRouter.register(Pattern.compile("/networks/.*/securityTrigger"), (json) -> handleSecurityTrigger(json));

        //注册默认处理
        urlRouter.register(Pattern.compile(".*"), (json) -> CoreData.ignoreMessage(json));//忽略其他全部消息
        return true;
    }
    /**
     * A null message is refused without touching the router; otherwise the router's result is
     * returned as is.
     */
    public boolean acceptMessage(JSONObject json) {
        if (json == null) return false;
        return urlRouter.handle(json);
    }

    public GlobalNetwork getNetwork() {
        return networkManager.getLocalNetwork();
    }
    /**
     * Online means a local network exists and reports LANs; a network with no LANs counts as
     * offline.
     */
    public boolean isNetworkOnline() {
        GlobalNetwork net = getNetwork();
        return (net != null && net.hasLans());
    }

    public TypeZeroDevice getThisPhone() {
        return thisPhone;
    }

    public  void setCurrentId(UniId userId) {
        sysConfig.phoneConfig.uniId = userId;
        // The storage wipe is posted to TaskScheduler rather than run here, so it happens after
        // this call returns; switchAccount clears storage synchronously instead.
        TaskScheduler.getInstance().post(CoreData.this::resetStorage);
    }

    public void switchAccount(final String phone, final String pwd, final String devToken, final String accountId) {
        // Each null argument yields a null UniId, and so clears the matching id. Note that userId
        // is built from the pwd argument and currId from accountId.
        UniId devId = devToken == null ? null : new UniId(devToken);
        UniId userId = pwd == null ? null : new UniId(pwd);
        UniId currId = accountId == null ? null : new UniId(accountId);
        // Storage is cleared after the new current id is set but before the account server, state
        // machine and managers receive the new ids.
        sysConfig.phoneConfig.uniId = currId;
        resetStorage();
        accountServer.setDeviceId(devId);
        accountServer.setPhone(phone);
        accountServer.setUserId(userId);
        stateMachine.setGlobalId(currId);
        networkManager.setLocalUserId(userId);
        networkRegistry.setLocalUserId(userId);
    }


    private static void onInitStep() { }
    private static void onIdleStep() { }
    private static void onStopStep() { }
    private void onStateReset() {
        resetStorage();
        taskManager.stopBackgroundTasks();
    }
    /**
     * Action for state 4. It stops the heartbeat that state 3 started and posts saveNow for the
     * local network, if there is one.
     */
    private void onStateLogin() {
        taskManager.stopHeartbeat();
        GlobalNetwork net = CoreData.getInstance().getNetwork();
        if (net != null) TaskScheduler.getInstance().post(net::saveNow);

        // Example: a login step at time T schedules a check for T + 1,200,000 ms. If another login
        // step runs before then, lastRefreshTime no longer equals T and the earlier check does
        // nothing.
        lastRefreshTime = System.currentTimeMillis();
        final long thisTime = lastRefreshTime;
        //20分钟后若仍是同一次刷新且未运行, 则通知重置
        Runnable rr = () -> {
            // The reset fires only when this is still the latest login step and state is anything
            // but 3.
            if (thisTime == lastRefreshTime && CoreData.this.isNotRunning()) {
                CoreData.this.listeners.dispatch(listener -> listener.onReset());
            }
        };
        TaskScheduler.getInstance().schedule(rr, 20 * 60 * 1000);
    }
    /**
     * Action for state 2. It runs on each step into that state, from either direction.
     */
    private void stopTasks() {
        taskManager.startBackgroundTasks();//启动后台任务定时器
    }
    private void initialize() {
        // Action for state 1. If reload throws, storage is deleted through a fresh ConfigStore and
        // the error rethrown, so setState stops before recording state 1.
        try {
            storage.reload();
        } catch (Throwable e) {//存储数据加载异常时删除存储内容并重新抛出
            new ConfigStore().deleteStorage();
            throw e;
        }

        // A user with no networks gets removeNetwork(null).
        if (networkManager.getUserNetworks(accountServer.getUserId()).isEmpty()) {//当前用户没有网络
            networkManager.removeNetwork(null);
        }

        // Both registration methods return true, so the network refresh always follows. Running
        // this step again registers the observers and routes again.
        if (registerObservers() && registerUrlRoutes()) {
            startNetworkServer();
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Targets outside 0..7, the bounds of stateActions, and the current state are ignored. The
     * method is synchronized with getState, so a transition runs under the instance lock.
     */
    public synchronized void setState(final int state) {
        if (!(state >= 0 && state < stateActions.length)) {
            return;
        }
        if (state == this.state) {//忽略状态相等的赋值
            return;
        }
        int curr = this.state;
        // The walk moves one index per step and runs the action at the index it arrives at. From 1
        // to 4 it runs actions 2, 3 and 4; from 4 to 2 it runs actions 3 and 2.
        while (curr != state) {//工作状态将逐步演进到指定工作状态
            int d = 0;
            if(curr < state) {
                d = 1;
            } else {
                d = -1;
            }

            curr += d;
            // this.state is assigned only after the action returns, so an action that throws
            // leaves state at the last completed step and the walk ends there.
            stateActions[curr].run();
            int previous = this.state;
            final int next = curr;
            this.state = curr;
            // Listeners are told later through TaskScheduler, once per step, with that step's
            // pair, e.g. (1,2), (2,3), (3,4).
            TaskScheduler.getInstance().post(() -> stateListeners.dispatch(listener -> listener.StateChanged(CoreData.this, previous, next)));
        }
    }

    public boolean isRunning() {
        // State 3 is the step that starts the heartbeat and the delayed sync.
        return state == 3;
    }
    public boolean isNotRunning() {
        return state != 3;
    }

    public void resetStorage() {
        storage.deleteStorage();
    }

    public void deleteStorage() {
        storage.deleteStorage();
    }


    //按状态序号排列, 状态切换时逐个执行
    private final Runnable stateActions[] = {
        CoreData::onInitStep,
        CoreData.this::initialize,//初始化服务
        CoreData.this::stopTasks,
        new Runnable() {
            // Held by the single runnable in the table, so the gate persists across repeated
            // entries into state 3, and trySync is skipped when tried again within 5*60*1000 ms.
            private Util.Gap stgy = new Util.Gap(5 * 60 * 1000);//5分钟内不重复拉取
            private void refresh() {
                if (stgy.tryPass()) {
                    CoreData.getInstance().networkRegistry.trySync();
                }
            }

            @Override
            public void run() {
                // Action for state 3. It starts the heartbeat now and tries the sync 20*1000 ms
                // later, through the gate above.
                taskManager.startHeartbeat();
                Runnable rr = () -> refresh();
                TaskScheduler.getInstance().schedule(rr, 20 * 1000);
            }
        },
        CoreData.this::onStateLogin,
        CoreData.this::onStateReset,
        CoreData::onStopStep,
        CoreData::onIdleStep,
    };

    private boolean registerObservers() {
        // Links the comm layer to networkManager first, then adds stateCallback to the
        // address-mapper events and networkObserver to the detect events. The core packet
        // listeners are added in a fixed order.
        stateMachine.addListener(networkManager.commListener);
        stateMachine.deviceEvents.add(networkManager.sessionListener);
        stateMachine.hubEvents.add(networkManager.addrListener);

        //网络地址变化注册自身相应事件
        stateMachine.mapperListeners.add(stateCallback);
        //注册UI层的网络配置监听接口
        networkManager.detectListeners.add(networkObserver);
        //对底层包解析的通知层处理对象
        networkManager.listeners.add(deviceManager.listener);
        networkManager.listeners.add(groupRegistry.networkListener);
        networkManager.listeners.add(stateMachine.networkListener);

        // Added last, so the deviceManager, groupRegistry and stateMachine listeners see each packet
        // before UI-level observers are told.
        networkManager.listeners.add(networkEventObserver);
        return true;
    }
    /**
     * Returns the result of refreshing every network; initialize does not check it.
     */
    private boolean startNetworkServer() {
        return networkManager.refreshAllNetworks();
    }

    /**
     * 持久化配置的标识名
     */
    private static final String DATA_CONF = "conf", DATA_UI_CONF = "uiConf", DATA_TASK_SERVER = "taskServer";
    private static final String DATA_NETWORK_SERVER = "networkServer", DATA_THIS_DEV = "thisPhone";
    private static final String DATA_ACCOUNT_SERVER = "accountServer", DATA_STORAGE = "storage";

    /**
     * Writes seven sub-entries under the key names above. The only check afterwards is that the
     * networkServer entry made it into the map, and its absence throws.
     */
    @Override
    public void save(Map<String, Object> opt) {
        ISRUtil.put(sysConfig, DATA_CONF, opt);
        ISRUtil.put(uiConfig, DATA_UI_CONF, opt);
        ISRUtil.put(taskManager, DATA_TASK_SERVER, opt);
        ISRUtil.put(storage, DATA_STORAGE, opt);
        ISRUtil.put(thisPhone, DATA_THIS_DEV, opt);
        ISRUtil.put(networkManager, DATA_NETWORK_SERVER, opt);
        ISRUtil.put(accountServer, DATA_ACCOUNT_SERVER, opt);
        if (!opt.containsKey(DATA_NETWORK_SERVER)) throw new IllegalArgumentException("Save network failed, networkServer not exist...");
    }
    @Override
    public Object restore(Map<String, Object> opt) {
        // Storage and sysConfig are restored before thisPhone is rebuilt from phoneConfig. The
        // method returns this instance rather than a new object.
        ISRUtil.restore(storage, DATA_STORAGE, opt);
        ISRUtil.restore(sysConfig, DATA_CONF, opt);
        ISRUtil.restore(uiConfig, DATA_UI_CONF, opt);
        // thisPhone is rebuilt before its own restore so it wraps the phoneConfig just read back, not the
        // one from before restore.
        thisPhone = new TypeZeroDevice(sysConfig.phoneConfig, null);
        ISRUtil.restore(thisPhone, DATA_THIS_DEV, opt);
        ISRUtil.restore(taskManager, DATA_TASK_SERVER, opt);
        ISRUtil.restore(networkManager, DATA_NETWORK_SERVER, opt);
        ISRUtil.restore(accountServer, DATA_ACCOUNT_SERVER, opt);
        return this;
    }
}
