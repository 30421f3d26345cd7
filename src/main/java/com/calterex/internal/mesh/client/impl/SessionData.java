package com.calterex.internal.mesh.client.impl;

/**
 * State of the secure session with the gateway: the session keys and IVs of each direction
 * (CE: client to gateway, GW: gateway to client), their sequence numbers, and the device UUID
 * the session was opened for.
 */
public class SessionData {

    private byte[] keyCE;
    private byte[] ivCE;
    private byte[] keyGW;
    private byte[] ivGW;
    private int seqNoCE;
    private int seqNoGW;
    private boolean authenticated;
    private String deviceUUID;

    /**
     * Drops the session: keys, IVs and device UUID are cleared and the session is no longer
     * authenticated.
     */
    public void reset() {
        keyCE = null;
        ivCE = null;
        keyGW = null;
        ivGW = null;
        seqNoCE = 0;
        seqNoGW = 0;
        authenticated = false;
        deviceUUID = null;
    }

    public byte[] getKeyCE() {
        return keyCE;
    }

    public void setKeyCE(byte[] keyCE) {
        this.keyCE = keyCE;
    }

    public byte[] getIvCE() {
        return ivCE;
    }

    public void setIvCE(byte[] ivCE) {
        this.ivCE = ivCE;
    }

    public byte[] getKeyGW() {
        return keyGW;
    }

    public void setKeyGW(byte[] keyGW) {
        this.keyGW = keyGW;
    }

    public byte[] getIvGW() {
        return ivGW;
    }

    public void setIvGW(byte[] ivGW) {
        this.ivGW = ivGW;
    }

    public int getSeqNoCE() {
        return seqNoCE;
    }

    public void setSeqNoCE(int seqNoCE) {
        this.seqNoCE = seqNoCE;
    }

    public int getSeqNoGW() {
        return seqNoGW;
    }

    public void setSeqNoGW(int seqNoGW) {
        this.seqNoGW = seqNoGW;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }
}
