package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.impl.MeshSecurityApiImpl;

/**
 * Provides the API for authenticating with a mesh.
 */
public class MeshSecurityApi {

    /**
     * 
     * This enum indicates the state of authentication.
     *
     */
    public static enum AuthenticationState {
        NOT_AUTHENTICATED, AUTHENTICATION_INPROGRESS, AUTHENTICATION_FAILED, AUTHENTICATED, AUTHENTICATION_EXPIRED
    }

    /**
     * Created once when the class loads, so getInstance always returns this same object.
     */
    private static MeshSecurityApi instance = new MeshSecurityApi();

    private MeshSecurityApi() {
    }

    public static synchronized MeshSecurityApi getInstance() {
        return instance;
    }

    /**
     * This method will return the authentication state.
     * @return the current authentication state
     */
    public AuthenticationState getAuthenticationState() {
        // The state is held by MeshSecurityApiImpl. This class keeps none of its own.
        return MeshSecurityApiImpl.getInstance().getAuthenticationState();
    }

    /**
     * Starts authentication with a Mesh Network.
     *          
     * @param applicationCode the Application Code for which MESH authentication is done.
     * 
     * @param meshId The CSR MESH Id for which the authentication is done.
     * @param deviceUuid UUID of the mesh device.
     * @param keyData Key Data used for the authentication.
     * @param authData Data identifying the client device.
     * @param authListener The Authentication callback listener. 
     * @return the result of the authentication request
     * @throws ApiException
     */
    public synchronized int startAuthentication(String applicationCode, String meshId,
            String deviceUuid, byte[] keyData, byte[] authData, AuthListener authListener)
            throws ApiException {
        // Synchronized on the singleton, so callers going through this class start authentications
        // one at a time. The result, and any ApiException, comes from MeshSecurityApiImpl.
        return MeshSecurityApiImpl.getInstance().startAuthentication(applicationCode, meshId,
                deviceUuid, keyData, authData, authListener);
    }
}
