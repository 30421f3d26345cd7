/*
 * Defines two listener interfaces, one for detection events and one for gateway events, and fans
 * each event out through a Broadcaster. For each interface there is a public static no-op
 * implementation with empty bodies, a Broadcaster constructed with that no-op instance, and a
 * public forwarding instance. Every forwarding method wraps its arguments, unchanged and in the
 * same order, in a lambda handed to the Broadcaster's dispatch. Event sources call detectListener
 * or listener. The class is abstract, so it exists only through subclasses, and it adds no logic
 * beyond this forwarding.
 */
package com.ws.up.frame.network;

import com.dalvetec.utils.Broadcaster;
import com.ws.up.base.comm.CommDetectors;
import com.ws.up.base.comm.LanComm;
import com.ws.up.base.protocol.ProtocolFields.ValueMap;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.ChannelRecord;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.NetMessage;
import com.ws.up.frame.network.NetworkModels.NetMessage.NetStatus;
import com.ws.up.frame.network.NetworkModels.ScheduleRecord;
import com.ws.up.frame.network.NetworkModels.TagItem;

/**
 * 网络调度者(抽象类)
 *
 */
public abstract class NetworkDispatcher {
    /**
     * 网络事件监听器
     */
    public interface DetectListener {
        /**
         * Every method declared here must also be implemented by NoOpDetectListener and by the
         * anonymous class in detectListener. Adding one without updating both stops them
         * compiling, because neither is abstract.
         */
        void onNetworkPhone(GlobalNetwork network, CommDetectors.DeviceLowInfo device);
        void onNetworkReady(GlobalNetwork network);
        void onNetworkClosed(GlobalNetwork network);
        void onPhoneReady(DeviceInfo device);
        void onPhonePhone(DeviceInfo device, CommDetectors.DeviceLowInfo lowDevice);
        void onNetworkLost(GlobalNetwork network);
        void onNetworkIdle(GlobalNetwork network);
    }

    /**
     * 网关事件监听器
     */
    public interface NetworkListener {
        /**
         * As with DetectListener, each method here has a matching empty body in NoOpListener and a
         * forwarding body in the listener field. Both must change together when this interface
         * changes.
         */
        void onStarted();
        void onStatusChanged(CommDetectors.NetInfo newInfo, boolean netInfoChanged);
        void onGatewayChanged(GlobalNetwork network);
        /**
         * Only argument order matters through dispatch. The forwarder names the first parameter
         * oldNetwork, but it passes the first argument first and the second argument second,
         * exactly as received.
         */
        void onGatewayReplaced(GlobalNetwork network, GlobalNetwork newNetwork);
        /**
         * levelStatus has type NetMessage.NetStatus. The implementations below write it as
         * NetStatus through the direct import, and both spellings denote the same type.
         */
        void onInfoReceived(GlobalNetwork network, NetMessage message, NetMessage.NetStatus levelStatus);
        void onLanStatus(GlobalNetwork network, HistoryQuery info);
        void onWanStatus(GlobalNetwork network, ScheduleRecord info);
        void onCodeReceived(GlobalNetwork network, BatchRecord batch, int code);
        void onPhoneConnected(GlobalNetwork network, DeviceInfo device);
        void onPhoneDataReceived(GlobalNetwork network, DeviceInfo device, ValueMap data);
        void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo device, int code);
        void onCaReceived(GlobalNetwork network, ChannelRecord ac, int code);
        void onCeReceived(GlobalNetwork network, ConditionRecord ec, int code);
        void onCfReceived(GlobalNetwork network, TagItem cf, int code);
        void onOReceived(GlobalNetwork network, GroupItem o);
        void onOCodeReceived(GlobalNetwork network, GroupItem o, int code);
        void onPReceived(GlobalNetwork network, GroupItemConf p);
        void onYReceived(GlobalNetwork network, DeviceRecordBase y);
        void onYDetailReceived(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail);
        void onDisconnected(GlobalNetwork network);
        void onLanRemoved(GlobalNetwork network, HistoryQuery info);
        void onWanRemoved(GlobalNetwork network, ScheduleRecord info);
        void onPhoneDisconnected(GlobalNetwork network, DeviceInfo device);
        void onORemoved(GlobalNetwork network, GroupItem o);
        void onPRemoved(GlobalNetwork network, GroupItemConf p);
        void onYRemoved(GlobalNetwork network, DeviceRecordBase y);
        void onYDetailRemoved(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail);
        void onReady(GlobalNetwork network);
        void onLanUpdated(GlobalNetwork network, HistoryQuery info);
        void onWanUpdated(GlobalNetwork network, ScheduleRecord info);
        void onClosed(GlobalNetwork network);
    }

    /**
     * @class NoOpDetectListener NetworkDispatcher.java
     * 空操作的事件监听器
     *
     */
    public static class NoOpDetectListener implements DetectListener {

        /**
         * Each override has an empty body, so any event sent to this instance has no effect. The
         * class is public, static and non-final, so it can be created without a NetworkDispatcher,
         * or subclassed to override only the events of interest.
         */
        @Override
        public void onNetworkReady(GlobalNetwork network) {}

        @Override
        public void onNetworkPhone(GlobalNetwork network, CommDetectors.DeviceLowInfo device) {}

        @Override
        public void onPhoneReady(DeviceInfo device) {}

        @Override
        public void onPhonePhone(DeviceInfo device, CommDetectors.DeviceLowInfo lowDevice) {}

        @Override
        public void onNetworkLost(GlobalNetwork network) {}

        @Override
        public void onNetworkIdle(GlobalNetwork network) {}

        @Override
        public void onNetworkClosed(GlobalNetwork network) {}
    }

    /**
     * Final, so the lambdas in detectListener always reach this same Broadcaster. The
     * NoOpDetectListener is only passed to the Broadcaster constructor; how it is used there is up
     * to Broadcaster.
     */
    public final Broadcaster<DetectListener> detectListeners = new Broadcaster<>(new NoOpDetectListener());

    /**
     * Single entry point for detection events. Field initializers run in declaration order, so
     * detectListeners is already assigned when this anonymous object is created. Each method keeps
     * no state and only builds a lambda that repeats the same call on whatever listener dispatch
     * supplies.
     */
    public final DetectListener detectListener = new DetectListener() {
        @Override
        public void onNetworkReady(GlobalNetwork network) {
            // The lambda parameter listener hides the enclosing class's NetworkListener field of
            // the same name. The call therefore goes to the DetectListener that dispatch passes
            // in.
            detectListeners.dispatch((listener) -> {
                listener.onNetworkReady(network);
            });
        }

        @Override
        public void onNetworkPhone(GlobalNetwork network, CommDetectors.DeviceLowInfo lowDevice) {
            // Named lowDevice here and device in the interface. The same
            // CommDetectors.DeviceLowInfo object reaches each listener.
            detectListeners.dispatch((listener) -> {
                listener.onNetworkPhone(network, lowDevice);
            });
        }

        @Override
        public void onPhoneReady(DeviceInfo device) {
            detectListeners.dispatch((listener) -> {
                listener.onPhoneReady(device);
            });
        }

        @Override
        public void onPhonePhone(DeviceInfo device, CommDetectors.DeviceLowInfo lowDevice) {
            detectListeners.dispatch((listener) -> {
                listener.onPhonePhone(device, lowDevice);
            });
        }

        @Override
        public void onNetworkLost(GlobalNetwork network) {
            detectListeners.dispatch((listener) -> {
                listener.onNetworkLost(network);
            });
        }

        @Override
        public void onNetworkIdle(GlobalNetwork network) {
            detectListeners.dispatch((listener) -> {
                listener.onNetworkIdle(network);
            });
        }

        @Override
        public void onNetworkClosed(GlobalNetwork network) {
            // Closing is forwarded like any other event. This forwarder holds no open or closed
            // state, so later calls after onNetworkClosed are still dispatched.
            detectListeners.dispatch((listener) -> {
                listener.onNetworkClosed(network);
            });
        }
    };

    /**
     * @class NoOpListener NetworkDispatcher.java
     * 空操作的网关事件监听器
     *
     */
    public static class NoOpListener implements NetworkListener {

        /**
         * Counterpart of NoOpDetectListener for NetworkListener. Every method has an empty body,
         * so a subclass overrides just the events it handles.
         */
        @Override
        public void onStarted() {}

        @Override
        public void onStatusChanged(CommDetectors.NetInfo newInfo, boolean netInfoChanged) {}

        @Override
        public void onGatewayChanged(GlobalNetwork network) {}

        @Override
        public void onGatewayReplaced(GlobalNetwork oldNetwork, GlobalNetwork newNetwork) {}

        @Override
        public void onInfoReceived(GlobalNetwork network, NetMessage message, NetStatus levelStatus) {}

        @Override
        public void onLanStatus(GlobalNetwork network, HistoryQuery info) {}

        @Override
        public void onWanStatus(GlobalNetwork network, ScheduleRecord info) {}

        @Override
        public void onCodeReceived(GlobalNetwork network, BatchRecord batch, int code) {}

        @Override
        public void onPhoneConnected(GlobalNetwork network, DeviceInfo device) {}

        @Override
        public void onPhoneDataReceived(GlobalNetwork network, DeviceInfo device, ValueMap data) {}

        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo device, int code) {}

        @Override
        public void onCaReceived(GlobalNetwork network, ChannelRecord ac, int code) {}

        @Override
        public void onCeReceived(GlobalNetwork network, ConditionRecord ec, int code) {}

        @Override
        public void onCfReceived(GlobalNetwork network, TagItem cf, int code) {}

        @Override
        public void onOReceived(GlobalNetwork network, GroupItem o) {}

        @Override
        public void onOCodeReceived(GlobalNetwork network, GroupItem o, int code) {}

        @Override
        public void onPReceived(GlobalNetwork network, GroupItemConf p) {}

        @Override
        public void onYReceived(GlobalNetwork network, DeviceRecordBase y) {}

        @Override
        public void onYDetailReceived(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail) {}

        @Override
        public void onDisconnected(GlobalNetwork network) {}

        @Override
        public void onLanRemoved(GlobalNetwork network, HistoryQuery info) {}

        @Override
        public void onWanRemoved(GlobalNetwork network, ScheduleRecord info) {}

        @Override
        public void onPhoneDisconnected(GlobalNetwork network, DeviceInfo device) {}

        @Override
        public void onORemoved(GlobalNetwork network, GroupItem o) {}

        @Override
        public void onPRemoved(GlobalNetwork network, GroupItemConf p) {}

        @Override
        public void onYRemoved(GlobalNetwork network, DeviceRecordBase y) {}

        @Override
        public void onYDetailRemoved(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail) {}

        @Override
        public void onReady(GlobalNetwork network) {}

        @Override
        public void onLanUpdated(GlobalNetwork network, HistoryQuery info) {}

        @Override
        public void onWanUpdated(GlobalNetwork network, ScheduleRecord info) {}

        @Override
        public void onClosed(GlobalNetwork network) {}
    }

    /**
     * Final Broadcaster for gateway events, constructed with a NoOpListener. The lambdas in
     * listener always reach this instance.
     */
    public final Broadcaster<NetworkListener> listeners = new Broadcaster<>(new NoOpListener());

    /**
     * Single entry point for gateway events. Like detectListener, it relies on the Broadcaster
     * field above it having been initialised first. It passes every argument, including int codes
     * and nullable objects, through without checking or changing it.
     */
    public final NetworkListener listener = new NetworkListener() {
        @Override
        public void onStarted() {
            // Here listener is the lambda parameter, which hides this field. If the parameter were
            // renamed but the body still called listener.onStarted(), the call would go back into
            // this forwarder instead of the listener that dispatch supplies.
            listeners.dispatch((listener) -> {
                listener.onStarted();
            });
        }

        @Override
        public void onStatusChanged(CommDetectors.NetInfo newInfo, boolean netInfoChanged) {
            listeners.dispatch((listener) -> {
                listener.onStatusChanged(newInfo, netInfoChanged);
            });
        }

        @Override
        public void onGatewayChanged(GlobalNetwork network) {
            listeners.dispatch((listener) -> {
                listener.onGatewayChanged(network);
            });
        }

        @Override
        public void onGatewayReplaced(GlobalNetwork oldNetwork, GlobalNetwork newNetwork) {
            // Both networks are captured by the lambda in the order received, so each listener
            // sees the same pair in the same order.
            listeners.dispatch((listener) -> {
                listener.onGatewayReplaced(oldNetwork, newNetwork);
            });
        }

        @Override
        public void onInfoReceived(GlobalNetwork network, NetMessage message, NetStatus levelStatus) {
            listeners.dispatch((listener) -> {
                listener.onInfoReceived(network, message, levelStatus);
            });
        }

        @Override
        public void onLanStatus(GlobalNetwork network, HistoryQuery history) {
            // The interface calls this parameter info. Here it is history, and the HistoryQuery
            // object is passed on as is.
            listeners.dispatch((listener) -> {
                listener.onLanStatus(network, history);
            });
        }

        @Override
        public void onWanStatus(GlobalNetwork network, ScheduleRecord schedule) {
            // Likewise schedule here and info in the interface. The ScheduleRecord is forwarded
            // unchanged.
            listeners.dispatch((listener) -> {
                listener.onWanStatus(network, schedule);
            });
        }

        @Override
        public void onCodeReceived(GlobalNetwork network, BatchRecord batch, int code) {
            // The int code is captured by value, so every listener receives the same number,
            // whatever the caller does afterwards.
            listeners.dispatch((listener) -> {
                listener.onCodeReceived(network, batch, code);
            });
        }

        @Override
        public void onPhoneConnected(GlobalNetwork network, DeviceInfo device) {
            listeners.dispatch((listener) -> {
                listener.onPhoneConnected(network, device);
            });
        }

        @Override
        public void onPhoneDataReceived(GlobalNetwork network, DeviceInfo device, ValueMap data) {
            listeners.dispatch((listener) -> {
                listener.onPhoneDataReceived(network, device, data);
            });
        }

        @Override
        public void onPhoneCodeChanged(GlobalNetwork network, DeviceInfo device, int code) {
            listeners.dispatch((listener) -> {
                listener.onPhoneCodeChanged(network, device, code);
            });
        }

        @Override
        public void onCaReceived(GlobalNetwork network, ChannelRecord ac, int code) {
            // The record and the code are captured together, so a listener always gets the code
            // alongside the record it was reported with.
            listeners.dispatch((listener) -> {
                listener.onCaReceived(network, ac, code);
            });
        }

        @Override
        public void onCeReceived(GlobalNetwork network, ConditionRecord ec, int code) {
            listeners.dispatch((listener) -> {
                listener.onCeReceived(network, ec, code);
            });
        }

        @Override
        public void onCfReceived(GlobalNetwork network, TagItem cf, int code) {
            listeners.dispatch((listener) -> {
                listener.onCfReceived(network, cf, code);
            });
        }

        @Override
        public void onOReceived(GlobalNetwork network, GroupItem o) {
            listeners.dispatch((listener) -> {
                listener.onOReceived(network, o);
            });
        }

        @Override
        public void onOCodeReceived(GlobalNetwork network, GroupItem o, int code) {
            listeners.dispatch((listener) -> {
                listener.onOCodeReceived(network, o, code);
            });
        }

        @Override
        public void onPReceived(GlobalNetwork network, GroupItemConf p) {
            listeners.dispatch((listener) -> {
                listener.onPReceived(network, p);
            });
        }

        @Override
        public void onYReceived(GlobalNetwork network, DeviceRecordBase y) {
            listeners.dispatch((listener) -> {
                listener.onYReceived(network, y);
            });
        }

        @Override
        public void onYDetailReceived(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail) {
            listeners.dispatch((listener) -> {
                // The LanComm.LanInfo detail travels with its DeviceRecordBase, and the pair is
                // preserved for each listener.
                listener.onYDetailReceived(network, y, detail);
            });
        }

        @Override
        public void onDisconnected(GlobalNetwork network) {
            listeners.dispatch((listener) -> {
                // Disconnection is forwarded without any state change here. Any bookkeeping
                // belongs to the listeners that dispatch reaches.
                listener.onDisconnected(network);
            });
        }

        @Override
        public void onLanRemoved(GlobalNetwork network, HistoryQuery info) {
            listeners.dispatch((listener) -> {
                listener.onLanRemoved(network, info);
            });
        }

        @Override
        public void onWanRemoved(GlobalNetwork network, ScheduleRecord info) {
            listeners.dispatch((listener) -> {
                listener.onWanRemoved(network, info);
            });
        }

        @Override
        public void onPhoneDisconnected(GlobalNetwork network, DeviceInfo device) {
            listeners.dispatch((listener) -> {
                listener.onPhoneDisconnected(network, device);
            });
        }

        @Override
        public void onORemoved(GlobalNetwork network, GroupItem o) {
            listeners.dispatch((listener) -> {
                listener.onORemoved(network, o);
            });
        }

        @Override
        public void onPRemoved(GlobalNetwork network, GroupItemConf p) {
            listeners.dispatch((listener) -> {
                listener.onPRemoved(network, p);
            });
        }

        @Override
        public void onYRemoved(GlobalNetwork network, DeviceRecordBase y) {
            listeners.dispatch((listener) -> {
                listener.onYRemoved(network, y);
            });
        }

        @Override
        public void onYDetailRemoved(GlobalNetwork network, DeviceRecordBase y, LanComm.LanInfo detail) {
            listeners.dispatch((listener) -> {
                listener.onYDetailRemoved(network, y, detail);
            });
        }

        @Override
        public void onReady(GlobalNetwork network) {
            listeners.dispatch((listener) -> {
                // onReady only forwards the network object. This class does not track readiness or
                // filter repeated calls.
                listener.onReady(network);
            });
        }

        @Override
        public void onLanUpdated(GlobalNetwork network, HistoryQuery info) {
            listeners.dispatch((listener) -> {
                listener.onLanUpdated(network, info);
            });
        }

        @Override
        public void onWanUpdated(GlobalNetwork network, ScheduleRecord info) {
            listeners.dispatch((listener) -> {
                listener.onWanUpdated(network, info);
            });
        }

        @Override
        public void onClosed(GlobalNetwork network) {
            listeners.dispatch((listener) -> {
                // The last forwarding method; it follows the same pattern, and this forwarder
                // keeps no closed state, so events arriving after onClosed are still dispatched.
                listener.onClosed(network);
            });
        }
    };
}
