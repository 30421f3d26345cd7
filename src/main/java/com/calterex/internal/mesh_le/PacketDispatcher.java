/*
 * Moves mesh packets between the bearer and the MCP and MASP layers through two bounded queues,
 * each drained by its own thread once start() runs. Outgoing packets are encrypted by their layer,
 * given an 8-byte MIC over the encrypted bytes and a trailing TTL byte, then written to the
 * bearer. Incoming frames are split into payload, MIC and TTL, and dropped if their MIC is in a
 * recent-MIC cache. Otherwise they go to MCP if the NETKEY MIC matches, or to MASP if the MASPKEY
 * MIC matches. stop() ends both threads and clears the singleton, so the next getInstance() builds
 * a fresh dispatcher.
 */
package com.calterex.internal.mesh_le;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * Handles all incoming and outgoing packets to and from the MeshServices/bearer
 *
*/
public final class PacketDispatcher
{
    private static PacketDispatcher instance;
    private ArrayBlockingQueue<Packet> outgoingQueue;
    private ArrayBlockingQueue<Packet> incomingQueue;
    private long timeout;
    private int maxPackets;
    private AtomicBoolean running;
    /**
     * Capacity of the MIC cache; the oldest entry is evicted once this many are held.
     */
    private static final int MAX_HASHES = 100;
    /**
     * Keeps insertion order, which rememberHash() relies on to evict the oldest MIC first.
     */
    private LinkedHashSet<Long> seenHashes;
    /**
     * Default TTL written into outgoing frames whose packet TTL is -1.
     */
    private int ttl;

    private Runnable decryptTask = new Runnable() {
        @Override
        public void run() {
            // take() blocks until a packet arrives; an interrupt from stop() either ends the wait
            // through InterruptedException or is seen by the loop test after the current packet.
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    Packet p = (Packet)incomingQueue.take();
					handleIncoming(p);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
        }
    };

    private Runnable sendTask = new Runnable()
    {
		@Override
		public void run()
		{
			// Same loop as the receive side, feeding handleOutgoing() one packet at a time in
			// queue order.
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					Packet p = (Packet)outgoingQueue.take();
					handleOutgoing(p);
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
    };
    private Thread decryptThread = null;
    private Thread sendThread = null;

    private PacketDispatcher()
    {
        this.outgoingQueue = new ArrayBlockingQueue<Packet>(10);
        this.incomingQueue = new ArrayBlockingQueue<Packet>(10);
        this.timeout = 1000;
        this.maxPackets = 20;
        this.running = new AtomicBoolean(false);
        this.seenHashes = new LinkedHashSet<Long>(MAX_HASHES);
        this.ttl = 255;
        Crypto.addKey("MASPKEY", "", "\0MASP");

        // NETKEY is added only when getKey() throws IndexOutOfBoundsException, so a network key
        // already registered is kept when a new dispatcher is created.
        try
        {
            Crypto.getKey("NETKEY");
        }
        catch (IndexOutOfBoundsException e)
        {
            Crypto.addKey("NETKEY", "PLACEHOLDER_KEY_", "\0MCP");
        }

        Crypto.generateKeyPair();
    }

    public static PacketDispatcher getInstance()
    {
        if (PacketDispatcher.instance == null)
            PacketDispatcher.instance = new PacketDispatcher();

        return PacketDispatcher.instance;
    }

    /**
     * rememberHash() Cache hashes to track those we have already seen.
     *               Least recently inserted is removed, do not require element to be inserted twice to keep the hash
     *         cached.
     * @param messageHash MessageHash to remember.
     */
    private synchronized void rememberHash(long messageHash)
    {
        // iterator().next() is the oldest MIC, so at 100 entries adding a new one drops the first
        // inserted; adding a MIC already held does not move it, so it still ages out from its
        // original place.
        if (this.seenHashes.size() >= MAX_HASHES)
            this.seenHashes.remove(this.seenHashes.iterator().next());

        this.seenHashes.add(messageHash);
    }

    /**
     * setMaxPackets() set the max packets value (stored as the given value plus one).
     * @param maxPackets int
     */
    public void setMaxPackets(int maxPackets)
    {
        // setMaxPackets(20) stores 21, which getMaxPackets() then returns.
        this.maxPackets = maxPackets + 1;
    }

    /**
     * setTimeout() set the timeout value.
     * @param timeout long
     */
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public void queueIncoming(Packet packet)
    {
        try
        {
            // put() blocks while 10 packets are waiting; if the caller is interrupted meanwhile,
            // the packet is dropped without notice. Null packets are ignored.
            if (incomingQueue != null && packet != null)
                incomingQueue.put(packet);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * getTimeout() returns the timeout value.
     * @return long
     */
    public long getTimeout()
    {
        return this.timeout;
    }

    public void setTtl(int ttl)
    {
        this.ttl = ttl;
    }

    /**
     * queueOutgoing() add packet to outgoing queue.
     * @param packet Packet
     */
    void queueOutgoing(Packet packet)
    {
        try
        {
            if (outgoingQueue != null && packet != null)
                outgoingQueue.put(packet);
        }
        catch (InterruptedException e){}
    }

    /**
     * getMaxPackets() returns the max packets value.
     * @return int
     */
    public int getMaxPackets()
    {
        return this.maxPackets;
    }

    /**
     * handleIncoming() event from the bearer something was received.
     * @param p Packet
     */
    void handleIncoming(Packet p)
    {
        byte[] targetMIC = null;
        byte[] targetMASPMIC = null;
        byte[] networkMIC = null;

        // A frame is payload, 8-byte MIC and 1 TTL byte, so only frames of 10 to 27 bytes pass,
        // giving 1 to 18 payload bytes; for 27 bytes the payload is bytes 0–17, the MIC 18–25 and
        // the TTL byte 26.
        int choice = p.getLength() - 9;
        if (choice <= 0)
             return;

        if (p.getLength() > 27)
            return;

    byte[] payL = p.readBytes(0, p.getLength() - 9, false);
    // The MIC bytes read as a long serve as the duplicate key, read the same way handleOutgoing()
    // stores them.
    long time = p.readLong(payL.length, 8, false);

    synchronized (this){
        if (this.seenHashes.contains(time))
            return;
    }

    rememberHash(time);

    targetMIC = p.readBytes(payL.length, 8, false);

    byte TTL2 = p.readByte(payL.length + 8);

    // The MIC is computed over the still-encrypted payload, matching handleOutgoing(), which takes
    // it after encryption.
    networkMIC = Crypto.computeMac("NETKEY", payL);

    if (networkMIC != null && Arrays.equals(targetMIC, networkMIC))
    {
        if (payL.length < 8){
            Log.e("Mesh:MTL", "Bad MCP packet received. Length is too short (length= " + payL.length + ")");
        }
        try
        {
        // Decrypts payL in place, so the packet posted below carries plaintext.
        McpLayer.getInstance().onDataReceived(payL);
        }
        catch (MeshException e)
        {
            Log.e("Mesh:MTL", "Failed to decrypt MCP packet. Dropped.");
            return;
        }
        McpLayer.getInstance().postReceivedPacket(new Packet(Packet.PacketType.MCP, payL, p.getRssi(), TTL2, p.getSequenceNumber()));
    }
    else
    {
    // Frames whose MIC matches neither key fall through and are dropped silently.
    targetMASPMIC = Crypto.computeMac("MASPKEY", payL);
    if (targetMASPMIC != null && Arrays.equals(targetMIC, targetMASPMIC)){
        MaspThread.getInstance().onDataReceived(payL);
    }

    if (targetMASPMIC != null && Arrays.equals(targetMIC, targetMASPMIC))
        MaspThread.getInstance().postReceivedPacket(new Packet(Packet.PacketType.MASP, payL, p.getRssi(), TTL2, p.getSequenceNumber()));
        }
        return;
    }

    void start(){
            // compareAndSet makes repeated start() calls create the two threads only once per
            // running period.
            if (running.compareAndSet(false, true))
            {
                decryptThread = new Thread(decryptTask);
                sendThread = new Thread(sendTask);

                decryptThread.start();
                sendThread.start();
            }
    }

    /**
     * handleOutgoing() handle all packages marked to be sent out through the bearer.
     * @param packet Packet
     */
    void handleOutgoing(Packet packet)
    {
        byte[] payload = null;
        byte[] tmpMic;
        byte[] p2 = null;
        int ttlValue = packet.getTtl();
        byte currentTtl;

        // A packet TTL of -1 means no per-packet value, so the dispatcher default applies; the
        // default 255 becomes byte 0xFF in the frame.
        currentTtl = (ttlValue == -1) ? (byte)this.ttl : (byte)ttlValue;
        currentTtl &= 0xFF;

        if(packet.getType() == Packet.PacketType.MASP)
        {
            p2 = MaspThread.getInstance().processOutgoing(packet.copyPayload());

            if (p2 != null)
            {
                tmpMic = Crypto.computeMac("MASPKEY", p2);
            }
            else{ tmpMic = null;}

            payload = p2;
        }
        else if (packet.getType() == Packet.PacketType.MCP)
        {
            // The 24-bit counter is written into bytes 0–2 before encryption, overwriting the
            // zeros createPacket() puts there.
            final long msgCount = McpLayer.getInstance().nextMessageCounter();
            byte[] encryptedPayload = null;

            packet.writeLong(msgCount, 0, 3, true);

            try
            {
                encryptedPayload = McpLayer.getInstance().processOutgoing(packet.copyPayload());
            }
            catch (MeshException e)
            { }

            if (encryptedPayload != null)
            {
                tmpMic = Crypto.computeMac("NETKEY", encryptedPayload);
            }
            else{ tmpMic = null;}

            payload = encryptedPayload;
        }
        else{ tmpMic = null;}

        // A failed encryption or MAC, or a packet type other than MASP or MCP, leaves one of these
        // null and the packet is discarded.
        if (payload == null || tmpMic == null)
        {
            Log.e("Mesh:MTL", "Encryption failed! Packet not sent.");
            return;
        }
        else {

        // Frame layout matches handleIncoming(): payload, then the first 8 MIC bytes, then the TTL
        // in the final byte.
        byte[] wholePacket = new byte[payload.length + 9];

        long hash = ByteArrayUtil.readLong(tmpMic, 0, 8, false);

        // Remembering the MIC makes handleIncoming() drop this frame if the bearer delivers it
        // back.
        rememberHash(hash);

        // add payload
        System.arraycopy(payload, 0, wholePacket, 0, payload.length);
        //add mic
        System.arraycopy(tmpMic, 0, wholePacket, payload.length, 8);
        //add ttl
        wholePacket[wholePacket.length -1 ] = currentTtl;
        BearerManager.getInstance().writeData(wholePacket);
        }
    }

    void stop()
    {
        // Only the first stop() after a start() acts; clearing the singleton means a later
        // getInstance() builds new queues and an empty MIC cache and reruns key setup.
        if (this.running.compareAndSet(true, false))
        {
			decryptThread.interrupt();
			sendThread.interrupt();
            decryptThread = null;
            sendThread = null;
            PacketDispatcher.instance = null;
        }
    }

    public int getTtl(){
        return this.ttl;
    }
}
