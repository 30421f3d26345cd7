package com.calterex.internal.mesh.client.api;

/**
 * Authentication Listener
 */
public interface AuthListener {
    /**
     * Notify Authentication state
     */
    void notifyAuthenticationState(MeshSecurityApi.AuthenticationState authenticationState);
}
