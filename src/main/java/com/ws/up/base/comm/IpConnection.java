/*
 * Binds a remote IP address and a port filter into two AsyncPort halves, one created as inbound
 * and one as outbound, and exposes them together as one PortListener. sendPacket goes through the
 * inbound half and receivePacket through the outbound half, and both work only while the filter
 * reports unbound. shutdown resets, releases both halves and clears the transport, so later sends
 * return false. Status 4 is set on creation and by markActive, and checkIdle moves it to 6 after
 * 30 seconds without activity.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;

public class IpConnection extends CommEndpointBase {
	private static class ChannelHalf extends AsyncPort {

		public ChannelHalf(boolean inbound, AsyncPort.PortFilter binder, IpConnection connection) {
			super(inbound, binder, connection);
		}
	}

	private static final String TAG = "s";

	private AsyncPort.PortFilter transport = null;
	private AsyncPort.PortListener combinedChannel = null;
	private long lastActive = 0;

	private ChannelHalf inboundChannel = null;
	private ChannelHalf outboundChannel = null;

	public IpConnection(CommAddr addr, AsyncPort.PortFilter transport) {
		super();
		// Null arguments are rejected before any channel exists, while the address type is checked
		// only after the halves are built.
		if (transport == null || addr == null) {
			throw new RuntimeException("remote address & port can not be null!");
		}
		remoteAddr = addr;

		this.transport = transport;
		inboundChannel = new ChannelHalf(true, this.transport, this);
		outboundChannel = new ChannelHalf(false, this.transport, this);

		combinedChannel = new AsyncPort.PortListener(inboundChannel, outboundChannel) {
		};

		if (!(remoteAddr.getAddr() instanceof CommAddr.IpAddr)) {
			throw new RuntimeException("Remote address(" + remoteAddr + ") is not an ip address!");
		}

		setStatus(4);
	}

	@Override
	public void shutdown() {
		// Reset runs while the transport is still set, so both halves are completed before they
		// are released.
		reset();

		transport = null;
		inboundChannel.release();
		outboundChannel.release();
		combinedChannel = null;
		
		super.shutdown();
	}

	@Override
	public boolean sendPacket(CommPacket packet, CommDevice.StateListener callback, long timeout) {
		if (transport == null || !transport.isUnbound()) {
			return false;
		}
		return inboundChannel.send(packet, callback, timeout);
	}

	@Override
	public void reset() {
		isWritable();
		// Pending work on both halves is completed with code 2 before the base reset.
		inboundChannel.complete(null, 2);
		outboundChannel.complete(null, 2);

		super.reset();
	}

	@Override
	public boolean receivePacket(CommPacket packet, CommDevice.StateListener callback, long timeout) {
		if (transport == null || !transport.isUnbound()) {
			return false;
		}
		return outboundChannel.send(packet, callback, timeout);
	}

	@Override
	protected CommAddr createHostAddr() {
		return remoteAddr;
	}

	@Override
	public AsyncPort.PortListener getPortListener() {
		return combinedChannel;
	}

	@Override
	public boolean isConnected() {
		return transport != null && transport.allowSend(this);
	}

	@Override
	@Deprecated
	protected void onQueueChanged() {
	}

	public void checkIdle() {
		// lastActive starts at 0, so a connection never marked active is treated as idle on its
		// first check.
		if (System.currentTimeMillis() - lastActive >= 30000) {
			if (super.getStatus() != 6) {
				setStatus(6);
			}
		}
	}

	public void markActive() {
		lastActive = System.currentTimeMillis();
		setStatus(4);
	}

	public boolean isWritable() {
		return transport == null || transport.allowRecv(this);
	}
}
