package com.calterex.internal.mesh_le;

public class DevicePackets
{
  public static int sendDeviceLevel( int devIdDest, int level)
  {
    /* Create a set level packet */
    final Packet packet= McpLayer.getInstance().createPacket(11, (byte) 68, McpLayer.getInstance().getSourceId(), devIdDest);
    
    /* Write level value to the packet */
    packet.writeInt(level, 8, 2, true);
    // 11 bytes: level as 2 bytes at offset 8, the nextTransactionId byte at 10.
    packet.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
    
    // send the packet
    return McpLayer.getInstance().sendRequest(packet, 69);
  }
  
  // sends a reset message to the device 
  public static void sendReset( int devIdDest)
  {
    // 8 bytes with no payload, sent once without awaiting a reply.
    final Packet packet= McpLayer.getInstance().createPacket(8, (byte) 71, McpLayer.getInstance().getSourceId(), devIdDest);
    
    McpLayer.getInstance().forwardPacket(packet);
  }

  public static void sendFullConfig(int dstDeviceID, int watchdogTimeout, int numRetries, int advertTimeout,
      int advertInterval, int meshInterval, int controlParams, int networkLoad)
  {
    final Packet packet= McpLayer.getInstance().createPacket(17, (byte) 72, McpLayer.getInstance().getSourceId(), dstDeviceID);
    
    //write config data to the packet 
    packet.writeByte((byte)watchdogTimeout, 8);
    // The byte casts keep only the low 8 bits, e.g. 300 becomes 44; only advertInterval and
    // networkLoad get 2 bytes.
    packet.writeByte((byte)numRetries, 9);
    packet.writeByte((byte)advertTimeout, 10);
    packet.writeInt(advertInterval, 11, 2, true);
    packet.writeByte((byte)meshInterval, 13);
    packet.writeByte((byte)controlParams, 14);
    packet.writeInt(networkLoad, 15, 2, true);
    
    McpLayer.getInstance().forwardPacket(packet);
  }
}
