/*
 * Connects to one remote address over a MeshLan by pairing two AsyncPorts, one for sends and one
 * for receives. Both are filtered by the LAN's shared ioPort and bound to this connection.
 * sendPacket and receivePacket queue on those ports, and the PortListener from getPortListener
 * routes completion reports back into them; shutdown cuts both links.
 */
package com.ws.up.base.comm;

import com.ws.up.base.packet.CommPacket;

/*
 * Connection to a peer reached through a MeshLan, using a send and a receive AsyncPort.
 */
public class MeshConn extends DualQueueComm {
	private static final String TAG = "p";
	
	private MeshLan meshLan = null;
	private MeshLan.MeshIoPort lanPort = null;
	
	private AsyncPort.PortListener ioListener = null;
	protected AsyncPort sendPort = null;
	protected AsyncPort recvPort = null;
	
	/**
	 * Both packet entry points pass only while this holds; after shutdown lanPort is null and it
	 * is false.
	 */
	private boolean isReady() { return (lanPort != null) && lanPort.isUnbound(); }

	public MeshConn(MeshLan lan, CommAddr remote) {
		super();
	    if ((lan == null) || (remote == null)) throw new IllegalArgumentException("MeshConn must init with non-null MeshLan & CommAddr...");
	    meshLan = lan;
	    remoteAddr = remote;
		
		lanPort = meshLan.ioPort;
		
		sendPort = new MeshPort(true, lanPort, this);
		recvPort = new MeshPort(false, lanPort, this);
		ioListener = new AsyncPort.PortListener(sendPort, recvPort) { };
		
		setStatus(1); }
	
	@Override public void shutdown() {
		lanPort = null;
		meshLan = null;
		ioListener = new AsyncPort.PortListener() { }; // frees the old, avoids null
		// Releasing clears each port's queue and unbinds it, so later sends on them return false.
		sendPort.release(); recvPort.release();
		super.shutdown(); }
	
	@Override public boolean sendPacket(CommPacket packet, StateListener listener, long timeoutMs) {
		return isReady() && sendPort.send(packet, listener, timeoutMs); }
	
	@Override public boolean receivePacket(CommPacket packet, StateListener listener, long timeoutMs) {
		return isReady() && recvPort.send(packet, listener, timeoutMs); }
	
	@Override @Deprecated protected void onQueueChanged() {}
	
	@Override protected CommAddr createHostAddr() {
		return remoteAddr; }
	
	@Override public AsyncPort.PortListener getPortListener() {
		return ioListener; }
	
	@Override public boolean isConnected() {
		return lanPort != null ? lanPort.allowSend(this) : false; }
	
	/**
	 * Gives the abstract AsyncPort a concrete type, with the LAN port as filter and this
	 * connection as machine.
	 */
	private static class MeshPort extends AsyncPort {
		public MeshPort(boolean send, MeshLan.MeshIoPort f, MeshConn caller) {
			super(send, f, caller); } }
	
}
