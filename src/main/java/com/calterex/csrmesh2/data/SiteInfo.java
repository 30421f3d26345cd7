package com.calterex.csrmesh2.data;

import java.util.List;

/**
 * One mesh of a site as ConfigCloudApi.createSite/updateSite send it: the mesh id and the UUIDs of
 * the gateways that serve it.
 */
public class SiteInfo {
    public final String meshId;
    public final List<String> gatewayUuids;

    public SiteInfo(String meshId, List<String> gatewayUuids) {
        this.meshId = meshId;
        this.gatewayUuids = gatewayUuids;
    }
}
