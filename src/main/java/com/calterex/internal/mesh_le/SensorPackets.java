package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.SensorValue;

public final class SensorPackets
{

  public static int MODEL_NUMBER= 5;
  
  /**
   * sendSensorValue method to send a sensor value request
   **/
  public static int sendSensorValue(int devIdDest, SensorValue.SensorType sType)
  {
    // Sends an 11-byte request: sensor type ordinal as 2 bytes at offset 8, the nextTransactionId
    // byte at 10.
    int retVal;

    //create an SensValue packet 
    final Packet packet= McpLayer.getInstance().createPacket(11, (byte) 48, McpLayer.getInstance().getSourceId(), devIdDest);
    
    //raise the retry count to at least 20
    if(packet.getRetries()<20)
    {
    	// Raised to at least 20 retries; a higher count is kept.
    	packet.setRetries(20);
    }
    //write sensor type to the packet 
    packet.writeInt(sType.ordinal(), 8, 2, true);
    packet.writeInt(McpLayer.getInstance().nextTransactionId(), 10, 1, false);

    //queue the data packet with state machine for execution  
    retVal= McpLayer.getInstance().sendRequestWithState(packet, 11, null, 220);
    return retVal;
  }
  
  public static int sendEncrypted(int devIdDest, byte[] key, byte[] data, boolean showNotifications)
  {
    int retVal;
    // Key at offset 8, data from 10, plus one trailing byte with notifications; e.g. 16 data bytes
    // with notifications give 27.
    int payLoadSize= data.length+10+(showNotifications?1:0);
    
    //create an data packet 
    final Packet packet= McpLayer.getInstance().createPacket(payLoadSize, showNotifications?(byte) 51:(byte) 50, McpLayer.getInstance().getSourceId(), devIdDest);
    
    //raise the retry count to at least 20
    if(packet.getRetries()<20)
    {
    	packet.setRetries(20);
    }
    
    //write value to a packet
    packet.writeBytesFlagged(key, 0,8, key.length,false);

    packet.writeBytesFlagged(data, 0,10, data.length,false);
    if(showNotifications)
    {
       packet.writeByte(McpLayer.getInstance().nextTransactionId(), packet.getLength()-1);
    }
    
    if(showNotifications)
    {
      //send packet 
      retVal= McpLayer.getInstance().sendRequestWithState(packet, 10, null, 221);
    }
    else
    {
      // Just pass this packet to mesh_le for onward transmission and return
      McpLayer.getInstance().forwardPacket(packet);
      // Without notifications the packet is transmitted once and 0 is returned without awaiting a
      // reply.
      return 0;
    }
    
    return retVal;
  }


  public static int sendSensorSubscribe(int devIdDest,SensorValue.SensorType sType)
  {
    final Packet packet= McpLayer.getInstance().createPacket(11, (byte) 52, McpLayer.getInstance().getSourceId(), devIdDest);
    //set packet retries 
    if(packet.getRetries()<20)
    {
    	packet.setRetries(20);
    }
    //write sensor type to a packet 
    packet.writeInt(sType.ordinal(), 8, 2, true);
    packet.writeInt(McpLayer.getInstance().nextTransactionId(), 10, 1, false);

    //send packet with state machine 
    return McpLayer.getInstance().sendRequestWithState(packet, 10, null, 221);
  }

}
