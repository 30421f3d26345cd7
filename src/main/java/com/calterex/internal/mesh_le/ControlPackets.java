package com.calterex.internal.mesh_le;

public final class ControlPackets
{
  public static int MODEL_NUMBER= 16;
  
  // send a control value */
  public static int sendControlValue( int devIdDest, int value)
  {
    /* Create an control packet */
    final Packet packet = McpLayer.getInstance().createPacket(11, (byte) 117, McpLayer.getInstance().getSourceId(), devIdDest);
    
    /* write control value to a packet */
    packet.writeInt(value, 8, 2, true);
    // 11 bytes: value as 2 bytes at offset 8, the nextTransactionId byte at 10.
    packet.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
    
    /* send the packet */
    return McpLayer.getInstance().sendRequest(packet, 119);
  }
  
  // Set control group for the device 
  public static void setControlParams(long groupId, byte noofchannels, boolean modone)
  {
    final Packet packet= McpLayer.getInstance().createPacket(16, (byte) 127, McpLayer.getInstance().getSourceId(), 0);
    packet.writeLong(groupId, 8, 6, true);
    packet.writeByte(noofchannels, 14);
    packet.writeByte(modone?(byte)1:(byte)0, 15);
    // Addressed to device 0 with TTL 0 and sent once with no reply awaited; the 6-byte group id,
    // channel count and flag fill bytes 8 to 15.
    packet.setTtl(0);
    McpLayer.getInstance().forwardPacket(packet);
  }
  
  // send a request to device for it's status 
  public static int requestStatus( int devIdDest)
  {
    final Packet packet= McpLayer.getInstance().createPacket(9, (byte) 118, McpLayer.getInstance().getSourceId(), devIdDest);
    
    packet.writeByte(McpLayer.getInstance().nextTransactionId(), 8);
    
    int statusCode= McpLayer.getInstance().sendRequest(packet, 119);
  
    return statusCode;
  }
 
}
