/*
 * Tracks Wi-Fi and general connectivity through two Android broadcast receivers on the application
 * context and caches three flags for the getters. Listeners are notified only when a cached flag
 * actually changes. While Wi-Fi is connected, the Wi-Fi receiver also holds a multicast lock and
 * releases it on disconnect. The constructor registers at once, so CoreData.application must be
 * set before an instance is created.
 */
package com.ws.up.base.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ws.up.frame.CoreData;
import com.dalvetec.utils.CallbackList;

/** 网络状态监视器
 *
 */
public class NetworkStateMonitor {
    private static final String TAG = "f";
    /**
     * All flags read false until the first matching broadcast arrives.
     */
    private boolean wifiConnected = false;
    private boolean networkConnected = false;
    private boolean mobileConnected = false;

    private BroadcastReceiver wifiReceiver = null;
    private BroadcastReceiver connectivityReceiver = null;

    public NetworkStateMonitor() {
        registerReceivers();
    }

    public boolean isWifiConnected() { return wifiConnected; }
    public boolean isNetworkConnected() { return networkConnected; }
    public boolean isMobileConnected() { return mobileConnected; }

    /** 监听器
     *
     */
    public static class StateListener {
        public void onWifiStateChanged(boolean connected) {}
        public void onNetworkStateChanged(boolean networkConnected, boolean mobileConnected) {}
    }
    /**
     * Listeners added here receive callbacks from both receivers.
     */
    public final CallbackList<StateListener> listeners = new CallbackList<>();

    /** 根据网络类型，判断是否属于移动网络类型
     *
     * @param type 网络类型
     * @return 是否移动网络类型
     */
    private static boolean isNonWifiType(int type) {
        // Only the mobile subtypes count; Wi-Fi and every other type fall to false.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return true;
            default:
                return false;
        }
    }

    public synchronized void registerReceivers() {
        // 先反注册所有广播接收器
        if (wifiReceiver != null) CoreData.application.unregisterReceiver(wifiReceiver);
        // Old receivers are unregistered first, so calling this again replaces them instead of
        // stacking duplicates.
        if (connectivityReceiver != null) CoreData.application.unregisterReceiver(connectivityReceiver);
        // 注册并添加监听网络变化的广播接收器
        wifiReceiver = new BroadcastReceiver() {
            // Each receiver instance keeps its own lock.
            WifiManager.MulticastLock multicastLock = null;

            /** 从状态更新中，提取Wifi连接状态
             *
             * @param intent Wifi更新状态
             * @return 是否已连接状态
             */
            private boolean collectWifiState(Intent intent) {
                // The broadcast must carry the network-info extra; a missing one would fail at
                // getState below.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                boolean wifiConnected = (NetworkInfo.State.CONNECTED == networkInfo.getState());
                WifiManager wifiManager = (WifiManager) CoreData.application.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // A lock that is no longer held is forgotten, so a fresh one is acquired on
                    // the next connected event.
                    if (multicastLock != null && !multicastLock.isHeld()) multicastLock = null;
                    if (wifiConnected && multicastLock == null) {
                        // 有Wifi连接，但未获取共享访问Wifi资源权限，申请权限
                        multicastLock = wifiManager.createMulticastLock(TAG);
                        // The lock is created with TAG as its label and acquired only while Wi-Fi
                        // reports CONNECTED.
                        multicastLock.acquire();
                    }
                    else if (!wifiConnected && multicastLock != null) {
                        // 无Wifi连接，但仍持有共享访问Wifi资源权限，释放权限
                        multicastLock.release(); multicastLock = null;
                    }
                }
                return wifiConnected;
            }

            /** 根据Wifi状态调整运行状态
             *
             * @param stateListener 监听器
             */
            private void notifyListener(StateListener stateListener) {
                // This reads the monitor's field, which has already been updated when the dispatch
                // runs.
                stateListener.onWifiStateChanged(wifiConnected);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean wifiConnected;
                // 如果是网络状态变化事件
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    wifiConnected = collectWifiState(intent);
                    // A repeated broadcast with the same state does not notify anyone.
                    if (NetworkStateMonitor.this.wifiConnected != wifiConnected) {
                        NetworkStateMonitor.this.wifiConnected = wifiConnected;
                        listeners.dispatch(this::notifyListener);
                    }
                }
            }
        };
        CoreData.application.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        connectivityReceiver = new BroadcastReceiver() {

            /** 根据网络状态调整运行状态
             *
             * @param stateListener 监听器
             */
            private void notifyListener(StateListener stateListener) {
                stateListener.onNetworkStateChanged(networkConnected, mobileConnected);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // With no extra present, the default false means the broadcast is read as
                    // connected.
                    boolean connectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    // The mobile flag starts from the cached value and is recomputed only when
                    // connected. For example, when a mobile link drops, networkConnected becomes
                    // false while mobileConnected stays true.
                    boolean mobile = mobileConnected;
                    if (connectivity) {
                        // 当前有连接，提取连接信息
                        ConnectivityManager connectivityManager = (ConnectivityManager) CoreData.application.getSystemService(CoreData.application.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            // 连接类型属于移动网络类型时置位
                            mobile = isNonWifiType(networkInfo.getType());
                        } else {
                            // A missing or unconnected active network counts as disconnected,
                            // whatever the extra said.
                            connectivity = false;
                        }
                    }
                    // Listeners are notified when either flag changes, and they receive both flags
                    // together.
                    if (connectivity != networkConnected || mobile != mobileConnected) {
                        networkConnected = connectivity;
                        mobileConnected = mobile;
                        listeners.dispatch(this::notifyListener);
                    }
                }
            }
        };
        CoreData.application.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
