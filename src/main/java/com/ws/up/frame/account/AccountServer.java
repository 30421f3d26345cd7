/*
 * Keeps this account's server login state: login id, token, user id, current id, device token and
 * phone number. The constructor requires a login id and a user id; setters ignore null, except the
 * device token and phone setters. save and restore move the fields through a map with ISRUtil
 * under fixed keys.
 */
package com.ws.up.frame.account;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.frame.network.NetworkSync;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类用于管理用户服务器网络登录信息
 */
public class AccountServer implements ISaveRestore
{
    private static final String TAG = "a";
    /**
     * 当前登录ID
     */
    private String loginId = "";
    /**
     * 登录令牌
     */
    private String token = null;
    /**
     * 用户ID
     */
    private UniId userId = new UniId(0L, 0L);
    /**
     * 当前ID
     */
    private UniId currentId = new UniId(0L, 0L);
    private List<UniId> ids = new LinkedList<>();
    /**
     * 本机设备ID (登录时服务器给的设备令牌)
     */
    private UniId deviceId = null;
    /**
     * 手机号 (显示名)
     */
    private String phone = null;
    /**
     * 已加入的分享网络, 按网络ID
     */
    public final Map<UniId, NetworkShare.SharedNetwork> shareCache = new ConcurrentHashMap<>();
    /**
     * 数据同步模块
     */
    public final NetworkShare share = new NetworkShare();
    /**
     * {@link AccountServer}状态监听器
     */
    public final CallbackList<AccountListener> listeners;
    public final NetworkSync.Stub sync;
    /**
     * API请求回调
     */
    public final HttpApiPool.ApiCallback apiCallback;

    public AccountServer(String loginId, UniId userId) {
        // Fails fast on a null loginId, a null userId, or a userId whose hasValue() is false.
        if (null == loginId || null == userId || !userId.hasValue()) {
            throw new IllegalArgumentException("Please create AccountServer with valid: loginId / userId.");
        }
        share.listeners.add(new NetworkShare.NetworkListener() {

        });
        this.loginId = loginId;
        this.userId = userId;
        this.listeners = new CallbackList<>();
        this.sync = new NetworkSync.Stub() {

        };
        this.apiCallback = new HttpApiPool.ApiCallback() {
            @Override
            public void ApiReturned(HttpApiPool.ApiRequest req, HttpApiPool.ApiResponse resp, int msgId) {

            }
        };
    }
    /**
     * 获取当前ID ({@link UniId})
     */
    public UniId getCurrentId() { return currentId; }
    /**
     * 设置当前ID ({@link UniId})
     */
    public void setCurrentId(UniId id) { if (null != id) currentId = id; }
    /**
     * 设置登录ID
     */
    public void setLoginId(String id) {
        // A null id leaves the current login id unchanged.
        if (null != id) loginId = id;
    }
    /**
     * 获取用户ID ({@link UniId})
     */
    public UniId getUserId() { return userId; }
    /**
     * 设置用户ID ({@link UniId})
     */
    public void setUserId(UniId userId) {
        // A null id leaves the current user id unchanged.
        if (null != userId) this.userId = userId;
    }
    /**
     * 获取登录ID
     */
    public String getLoginId() { return loginId; }
    /**
     * 获取登录令牌
     */
    public String getToken() { return token; }
    /**
     * 本机在服务器上的ID: 用户ID (网络路径 network/users/{id} 与 NetworkInfo2 的所有者用它)
     */
    public UniId getDeviceId() { return userId; }
    /**
     * 设置本机设备ID, 即登录得到的设备令牌
     */
    public void setDeviceId(UniId id) { deviceId = id; }
    /**
     * 访问令牌: 登录得到的设备令牌
     */
    public UniId getAccessToken() { return deviceId; }
    /**
     * phone may be set to null, and getDisplayName then falls back to the login id.
     */
    public void setPhone(String phone) { this.phone = phone; }
    /**
     * 账号名: 登录ID
     */
    public String getAccountName() { return loginId; }
    /**
     * 显示名: 手机号, 没有时为登录ID
     */
    public String getDisplayName() { return phone != null ? phone : loginId; }

    @Override
    public void save(Map<String, Object> map) {
        ISRUtil.put(loginId, "loginId", map);
        ISRUtil.put(userId, "userId", map);
        ISRUtil.put(currentId, "currentId", map);
        // deviceId and phone are written only when set, so restore can tell a missing key from a
        // saved value.
        if (deviceId != null) ISRUtil.put(deviceId, "deviceId", map);
        if (phone != null) ISRUtil.put(phone, "phone", map);
    }

    @Override
    public Object restore(Map<String, Object> map) {
        // Only loginId takes the returned value. userId and currentId are restored through the
        // objects passed in, with their return values ignored.
        loginId = ISRUtil.restore(loginId, "loginId", map);
        ISRUtil.restore(userId, "userId", map);
        ISRUtil.restore(currentId, "currentId", map);
        // deviceId can be null, so it is given a fresh UniId to restore into, and only when the
        // map has the key. Otherwise it keeps its current value.
        if (map.containsKey("deviceId")) {
            deviceId = new UniId(0L, 0L);
            ISRUtil.restore(deviceId, "deviceId", map);
        }
        // When phone is null, an empty string is passed as the default. An empty result is then
        // turned back into null, so getDisplayName shows the login id.
        phone = ISRUtil.restore(phone != null ? phone : "", "phone", map);
        if (phone.isEmpty()) phone = null;
        // restore returns this same instance.
        return this;
    }

    /**
     * 会话状态监听器
     */
    public static class SessionListener
    {

    }

    public static class AccountListener
    {

    }
}
