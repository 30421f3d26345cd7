/*
 * Holds a copyable snapshot of network state: received byte counts, a phone-to-server status code
 * defaulting to HTTP_OK (200), three reachability values starting at DETECTING, and gateway and
 * data flags. The reachability values and flags are package-private, so only code in this package
 * sets them. Other code reads them through isReachable, hasGateway, isDetecting,
 * getPhoneToServerStatus and toString. clone yields an independent copy because every field is a
 * primitive or an enum constant.
 */
package com.ws.up.frame.network;

import java.net.HttpURLConnection;

/**
 * 网络状态
 *
 */
public class NetworkStatus implements Cloneable {
    /**
     * 可达状态
     */
    public enum Reachability {
        DETECTING, UNREACHABLE, REACHABLE
    }

    /**
     * 局域网已收数据字节
     */
    public long lanBytes = 0;

    /**
     * 广域网已收数据字节
     */
    public long wanBytes = 0;

    /**
     * 手机到公网服务端的状态码
     */
    public int phoneToServerStatusCode = HttpURLConnection.HTTP_OK;

    /**
     * 公网服务端到网关连接状态
     */
    Reachability serverToGateway = Reachability.DETECTING;

    /**
     * 手机到网关连接状态
     */
    Reachability phoneToGateway = Reachability.DETECTING;

    /**
     * 手机到服务端连接状态
     */
    Reachability phoneToServer = Reachability.DETECTING;

    /**
     * 网关是否就绪
     */
    boolean readyGateway = false;

    /**
     * 本地网关
     */
    boolean lanGateway = false;

    /**
     * 服务器网关
     */
    boolean wanGateway = false;

    /**
     * 有无局域网数据
     */
    boolean hasLan = false;

    /**
     * 有无广域网数据
     */
    boolean hasWan = false;

    /**
     * @return 网络是否可达
     */
    public boolean isReachable() {
        // With neither a LAN nor a WAN gateway, the result is false regardless of the three
        // reachability values.
        if (!lanGateway && !wanGateway)return false;

        // DETECTING counts as reachable; only UNREACHABLE fails. For example, with wanGateway
        // true, serverToGateway UNREACHABLE, lanGateway true and phoneToGateway DETECTING, this
        // check fails, but the next returns true.
        if (wanGateway && (serverToGateway != Reachability.UNREACHABLE))return true;

        return (lanGateway && (phoneToGateway != Reachability.UNREACHABLE));
    }

    public boolean hasGateway() {
        return lanGateway || wanGateway;
    }

    public boolean isDetecting() {
        // phoneToServer is not consulted, so a phoneToServer of DETECTING on its own leaves this
        // false.
        return ((serverToGateway == Reachability.DETECTING) || (phoneToGateway == Reachability.DETECTING));
    }

    /**
     * 复制网络状态
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneState();
    }

    /**
     * @return 复制对象
     * @throws CloneNotSupportedException
     */
    protected NetworkStatus cloneState() throws CloneNotSupportedException {
        // super.clone does not throw here because the class implements Cloneable. Its
        // field-by-field copy is complete, since no field refers to a mutable object.
        return (NetworkStatus) super.clone();
    }

    public Reachability getPhoneToServerStatus() {
        return phoneToServer;
    }

    /**
     * @return 网络状态内容
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // reachable and detecting are computed at call time, while the rest are raw field values.
        // lanBytes and wanBytes are not included in the output.
        builder.append("{ reachable: ");builder.append(isReachable());

        builder.append(", detecting: ");builder.append(isDetecting());

        builder.append(", readyGateway: ");builder.append(readyGateway);

        builder.append(", wanGateway: ");builder.append(wanGateway);

        builder.append(", lanGateway: ");builder.append(lanGateway);

        builder.append(", hasLan: ");builder.append(hasLan);
        builder.append(", hasWan: ");builder.append(hasWan);

        builder.append(", serverToGateway: ");builder.append(serverToGateway);

        builder.append(", phoneToServerStatusCode: ");builder.append(phoneToServerStatusCode);
        builder.append(", phoneToServer: ");builder.append(phoneToServer);

        builder.append(", phoneToGateway: ");builder.append(phoneToGateway);
        builder.append(" }");
        return builder.toString();
    }
}
