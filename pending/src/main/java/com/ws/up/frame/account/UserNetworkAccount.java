package com.ws.up.frame.account;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkShare;
import com.ws.up.frame.network.NetworkSync;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HttpApiPool;

import java.util.LinkedList;
import java.util.List;

/**
 * 该类用于管理用户服务器网络登录信息
 */
public class UserNetworkAccount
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
     * 数据同步模块
     */
    public final NetworkShare share = new NetworkShare();
    /**
     * {@link UserNetworkAccount}状态监听器
     */
    public final CallbackList<AccountListener> listeners;
    public final NetworkSync.Stub sync;
    /**
     * API请求回调
     */
    public final HttpApiPool.ApiCallback apiCallback;

    public UserNetworkAccount(String loginId, UniId userId) {
        // A null login ID, a null user ID or a user ID without a value is refused at construction.
        if (null == loginId || null == userId || !userId.hasValue()) {
            throw new IllegalArgumentException("Please create UserNetworkAccount with valid: loginId / userId.");
        }
        // Registers an empty listener, so share always has at least this one entry.
        share.listeners.register(new NetworkShare.NetworkListener() {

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
        // Null is ignored, so the login ID keeps its last non-null value.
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
        // Null is ignored, so the user ID never becomes null after construction.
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

    public static class AccountListener
    {

    }
}
