/*
 * Callback interface with one method that receives a ServiceInfo.
 */
package com.oe.platform.android.base;

import com.oe.platform.android.entity.ServiceInfo;

public interface ServiceInfoListener {
    void onServiceInfo(ServiceInfo serviceInfo);
}
