/*
 * Adds expiry to IpConnection: the connection counts as expired after any recorded failure, or
 * once timeoutMillis passes without refresh. The sixth failure in a row sets status 6 and restarts
 * the count, while refresh clears it and sets status 4.
 */
package com.ws.up.base.comm;

public class TimedIpConnection extends IpConnection {
	private static final String TAG = IpConnection.class.getSimpleName();
	public long timeoutMillis = 30000L; 
	public long lastActivity = 0L;
	private int failureCount = 0;

	public TimedIpConnection(CommAddr addr, AsyncPort.PortFilter binder) {
		super(addr, binder);
	}

	public boolean isExpired() {
		return failureCount != 0 || 
				(System.currentTimeMillis() - lastActivity) >= timeoutMillis;
	}
	
	public void refresh() {
		lastActivity = System.currentTimeMillis();
		failureCount = 0;
		setStatus(4);
	}

	public void countFailure() {
		if (++failureCount > 5) {
			failureCount = 0;
			setStatus(6);
		}
	}
}
