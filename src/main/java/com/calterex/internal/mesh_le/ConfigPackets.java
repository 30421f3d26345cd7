package com.calterex.internal.mesh_le;

public final class ConfigPackets
{
  public static int MODEL_NUMBER=28;
  
  /** send a configuration to the device */
  public static int sendConfig( int devIdDest, int boundModel, int groupid, int devtype, int meshGroup, int refreshInterval, int productID, boolean showNotifications)
  {
    int returnStatus;
    // 17 bytes: sub-command 5 at offset 8, seven one-byte fields at 9 to 15, and the
    // nextTransactionId byte at 16 only with notifications.
    final Packet packet= McpLayer.getInstance().createPacket(17, (byte) -17, McpLayer.getInstance().getSourceId(),devIdDest);
    
    //write the configuration fields to the packet 
    packet.writeByte((byte)5, 8);
    packet.writeInt(boundModel, 9, 1, true);
    packet.writeInt(groupid, 10, 1, true);
    packet.writeInt(devtype, 11, 1, true);
    packet.writeInt(meshGroup, 12, 1, true);
    packet.writeInt(refreshInterval, 13, 1, true);
    packet.writeInt(productID, 14, 1, true);
    packet.writeInt(showNotifications?1:0, 15, 1, true);
    if(showNotifications)
    {
      // set notifications
      packet.writeByte(McpLayer.getInstance().nextTransactionId(), 16);
      
      int statusCode= McpLayer.getInstance().sendWithOpcode(packet, (byte) -17, (byte) 4);
      returnStatus= statusCode;
    }
    else
    {
      McpLayer.getInstance().forwardPacket(packet);
     
      // Without notifications the packet is sent once and 0 is returned.
      returnStatus= 0;
    }
  
    return returnStatus;
  }

  /*  send a timeout setting to the device */
  public static void sendSetTimeout(int dstDeviceId, int auth_watchdog_timeout)
  {
    final Packet packet= McpLayer.getInstance().createPacket(13, (byte) -17, McpLayer.getInstance().getSourceId(), dstDeviceId);
    packet.writeByte((byte)2, 8);
    // 13 bytes: sub-command 2 at offset 8, then the timeout as 4 bytes at 9 to 12.
    packet.writeInt(auth_watchdog_timeout, 9, 4, true);
    McpLayer.getInstance().forwardPacket(packet);
  }
}
