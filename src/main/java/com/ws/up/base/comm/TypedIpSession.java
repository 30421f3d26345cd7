/*
 * Specialises WanNet to TimedIpConnection and passes the server record, manager and target
 * straight to the base class.
 */
package com.ws.up.base.comm;

import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;

public class TypedIpSession extends WanNet<TimedIpConnection> {
	private static final String TAG = "t";

	public TypedIpSession(DeviceRecordBase server, NetManager netManager, CommAddr.IpAddr target){
		super(server, netManager, target);
	}
	
}
