package com.calterex.internal.mesh_le;

public final class ControlPackets
{
  public static int MODEL_NUMBER= 16;
  
  // send a time-broadcast interval */
  public static int setTimeInterval( int devIdDest, int timeInterval)
  {
    /* Create an control packet */
    final Packet packet = McpLayer.getInstance().createPacket(11, (byte) 117, McpLayer.getInstance().getSourceId(), devIdDest);
    
    /* write the interval to a packet */
    packet.writeInt(timeInterval, 8, 2, true);
    // 11 bytes: interval as 2 bytes at offset 8, the nextTransactionId byte at 10.
    packet.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
    
    /* send the packet */
    return McpLayer.getInstance().sendRequest(packet, 119);
  }
  
  // Broadcast the time to the devices
  public static void broadcastTime(long utcTime, byte timezoneOffset, boolean dst)
  {
    final Packet packet= McpLayer.getInstance().createPacket(16, (byte) 127, McpLayer.getInstance().getSourceId(), 0);
    packet.writeLong(utcTime, 8, 6, true);
    packet.writeByte(timezoneOffset, 14);
    packet.writeByte(dst?(byte)1:(byte)0, 15);
    // Addressed to device 0 with TTL 0 and sent once with no reply awaited; the 6-byte time,
    // timezone offset and DST flag fill bytes 8 to 15.
    packet.setTtl(0);
    McpLayer.getInstance().forwardPacket(packet);
  }
  
  // send a request to device for it's status 
  public static int requestStatus( int devIdDest)
  {
    final Packet packet= McpLayer.getInstance().createPacket(9, (byte) 118, McpLayer.getInstance().getSourceId(), devIdDest);
    
    packet.writeByte(McpLayer.getInstance().nextTransactionId(), 8);
    
    return McpLayer.getInstance().sendRequest(packet, 119);
  }
 
}
