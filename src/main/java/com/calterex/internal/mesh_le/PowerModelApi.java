/*
 * Builds power-model packets through the McpLayer singleton, all with opcode byte -119, the local
 * source id, and an operation code at byte 8. Acknowledged forms end with a nextTransactionId()
 * byte and return what sendWithOpcode returns. Unacknowledged forms go to forwardPacket without a
 * transaction id and return 0.
 */
package com.calterex.internal.mesh_le;

import android.util.Log;

import com.calterex.csrmesh2.PowerState;

public final class PowerModelApi
{
  public PowerModelApi() {}
  
  public static int requestPowerState(int destination)
  {
    // Byte 8 selects the operation (4 here) and byte 9 carries nextTransactionId().
    Packet pkt = McpLayer.getInstance().createPacket(10, (byte)-119, McpLayer.getInstance().getSourceId(), destination);
    pkt.writeByte((byte)4, 8);
    pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
    return McpLayer.getInstance().sendWithOpcode(pkt, (byte)-119, (byte)5);
  }
  
  /**
   * With targetMode, the 11-byte packet carries operation 1, the state ordinal at byte 9 and a
   * transaction id at byte 10. Otherwise operation 0 and the ordinal go out unacknowledged in 10
   * bytes.
   */
  public static int setPowerState(int destination, PowerState state, boolean targetMode)
  {
    Log.d("PowerModelApi", String.format("deviceId: 0x%x, state:%s", new Object[] { Integer.valueOf(destination), state.toString() }));
    
    if (targetMode) {
      Packet pkt = McpLayer.getInstance().createPacket(11, (byte)-119, McpLayer.getInstance().getSourceId(), destination);
      pkt.writeByte((byte)1, 8);
      pkt.writeByte((byte)state.ordinal(), 9);
      pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 10);
      return McpLayer.getInstance().sendWithOpcode(pkt, (byte)-119, (byte)5);
    }
    
    Packet pkt = McpLayer.getInstance().createPacket(10, (byte)-119, McpLayer.getInstance().getSourceId(), destination);
    pkt.writeByte((byte)0, 8);
    pkt.writeByte((byte)state.ordinal(), 9);
    McpLayer.getInstance().forwardPacket(pkt);
    
    return 0;
  }
  
  /**
   * targetMode sends operation 3 followed by a transaction id; otherwise operation 2 goes out in a
   * 9-byte packet with nothing after byte 8.
   */
  public static int setPowerMode(int destination, boolean targetMode)
  {
    if (targetMode) {
      Packet pkt = McpLayer.getInstance().createPacket(10, (byte)-119, McpLayer.getInstance().getSourceId(), destination);
      pkt.writeByte((byte)3, 8);
      pkt.writeByte(McpLayer.getInstance().nextTransactionId(), 9);
      return McpLayer.getInstance().sendWithOpcode(pkt, (byte)-119, (byte)5);
    }
    
    Packet pkt = McpLayer.getInstance().createPacket(9, (byte)-119, McpLayer.getInstance().getSourceId(), destination);
    pkt.writeByte((byte)2, 8);
    McpLayer.getInstance().forwardPacket(pkt);
    
    return 0;
  }
}
