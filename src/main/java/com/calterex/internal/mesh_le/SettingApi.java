/*
 * Sends one setting packet: zero at byte 8, at most four setting ids at bytes 9 to 12, and one
 * value byte at 13.
 */
package com.calterex.internal.mesh_le;

public final class SettingApi
{
  public SettingApi() {}
  
  public static int sendSetting(int destinationId, byte[] settingIds, byte values)
  {
    Packet pkt = McpLayer.getInstance().createPacket(14, (byte)-126, McpLayer.getInstance().getSourceId(), destinationId);
    pkt.writeByte((byte)0, 8);
    pkt.writeBytesFlagged(settingIds, 0, 9, Math.min(settingIds.length, 4), true);
    pkt.writeByte(values, 13);
    return McpLayer.getInstance().sendWithOpcode(pkt, (byte)-126, (byte)1);
  }
}
