/*
 * Plain holder of a connected gatt, its control-points flag and two service UUID slots.
 */
package com.calterex.internal.mesh_le;

import java.util.UUID;

class GattServiceState {
        public UUID[] serviceUuids = new UUID[2];
        public boolean controlPoints;
        public GattWrapper gatt;
    }
