package com.calterex.internal.mesh.client.impl;

import com.calterex.internal.mesh.client.api.ApiException;

/**
 * This interface acts as a means of internal communications for CEAuth
 *
 */
public interface AuthListenerInternal
{
    /**
     * Method is used for calculating hash of CEID
     * @param ceId CEId
     * @param params Parameters
     * @return byte[] CEIdHash
     */
    byte[] getCEIdHash(byte[] ceId, byte[] params) throws ApiException;

    /**
     * Method is used for getting MeshIdChallenge
     * @param meshID MeshID of the group
     * @param challenge challenge
     * @return  MeshIDChallenge
     */
    byte[] getMeshIdChallenge(byte[] meshID, byte[] challenge) throws ApiException;

    /**
     * Method is used to verify challenge response with ceIdHash
     * @param meshIdChallenge MeshIdChallenge
     * @param deviceChallenge Device Challenge
     * @param ceIdHash CEIdHash
     * @param deviceChallengeResponse DeviceChallengeReponse
     * @param ceId CEId
     * @return Boolean
     */
    Boolean computeChallengeResponse(byte[] meshIdChallenge, byte[] deviceChallenge,
                              byte[] ceIdHash, byte[] deviceChallengeResponse, String ceId)
            throws ApiException;

    /**
     * Method is used for getting SessionKey
     * @param meshIdHash MeshIDHash
     * @return sessionKey
     */
    byte[] getSessionKey(byte []meshIdHash) throws ApiException;
}
