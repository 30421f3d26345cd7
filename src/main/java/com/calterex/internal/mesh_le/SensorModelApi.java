/*
 * Builds sensor-model packets through the McpLayer singleton, with fields written from byte 8
 * onward. Each method raises the packet's retry count to at least 20 before writing. Sensor types
 * are written as 2-byte ordinals. Acknowledged packets end with a nextTransactionId() byte and go
 * to sendRequest or sendRequestWithState, whose result is returned. Unacknowledged data goes to
 * forwardPacket and returns 0.
 */
package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.SensorValue;

public final class SensorModelApi
{
  public static int MODEL_NUMBER = 4;
  public static int valueFieldSize = 4;
  
  public SensorModelApi() {}
  
  public static int requestSensorValue(int destination, SensorValue.SensorType sensorType) { Packet pkt = McpLayer.getInstance().createPacket(11, (byte)32, McpLayer.getInstance().getSourceId(), destination);
    // This only raises the count; a packet already set above 20 keeps its value.
    if (pkt.getRetries() < 20)
    {
      pkt.setRetries(20);
    }
    pkt.writeInt(sensorType.ordinal(), 8, 2, true);
    pkt.writeInt(McpLayer.getInstance().nextTransactionId(), 10, 1, true);
    return McpLayer.getInstance().sendRequestWithState(pkt, 9, null, 218);
  }
  
  public static int setSensorConfig(int destination, SensorValue.SensorType sensorType, int state)
  {
    Packet pkt = McpLayer.getInstance().createPacket(12, (byte)34, McpLayer.getInstance().getSourceId(), destination);
    if (pkt.getRetries() < 20)
    {
      pkt.setRetries(20);
    }
    pkt.writeInt(sensorType.ordinal(), 8, 2, true);
    // The state takes the single byte between the type and the transaction id.
    pkt.writeInt(state, 10, 1, true);
    pkt.writeInt(McpLayer.getInstance().nextTransactionId(), 11, 1, true);
    return McpLayer.getInstance().sendRequest(pkt, 36);
  }
  
  public static int requestSensorValues(int destination, SensorValue.SensorType type, SensorValue.SensorType type2)
  {
    int type2Len = type2 == null ? 0 : 2;
    // One type gives 8+2+0+1 = 11 bytes and two types give 13; the nextTransactionId() byte is
    // always last.
    int size = 8 + 2 + type2Len + 1;
    Packet pkt = McpLayer.getInstance().createPacket(size, (byte)39, McpLayer.getInstance().getSourceId(), destination);
    if (pkt.getRetries() < 20)
    {
      pkt.setRetries(20);
    }
    pkt.writeInt(type.ordinal(), 8, 2, true);
    if (type2 != null)
    {
      pkt.writeInt(type2.ordinal(), 10, 2, true);
    }
    pkt.writeByte(McpLayer.getInstance().nextTransactionId(), size - 1);
    return McpLayer.getInstance().sendRequestWithState(pkt, 8, null, 217);
  }

  /**
   * Size is 8 + 2 + value1.length, plus 2 + value2.length when value2 is present, plus 1 when ack
   * is set; a 2-byte value1 with no second pair and ack gives 13 bytes. type2 is read only when
   * value2 is non-null. Opcode 37 carries a trailing transaction id; opcode 38 is forwarded
   * without one.
   */
  public static int sendSensorData(int destination, byte[] sensorType, byte[] value1, byte[] type2, byte[] value2, boolean ack)
  {
    int type2Len = value2 == null ? 0 : value2.length + 2;
    int ackLen = ack ? 1 : 0;
    int size = 8 + 2 + value1.length + type2Len + ackLen;
    Packet pkt = McpLayer.getInstance().createPacket(size, ack ? (byte)37 : (byte)38, McpLayer.getInstance().getSourceId(), destination);
    if (pkt.getRetries() < 20)
    {
      pkt.setRetries(20);
    }

    pkt.writeBytesFlagged(sensorType, 0, 8, 2, false);
    pkt.writeBytesFlagged(value1, 0, 10, value1.length, false);
    // pos tracks the next free byte, so the optional pair and the transaction id land after a
    // value1 of any length.
    int pos = 10 + value1.length;
    if (value2 != null)
    {
      pkt.writeBytesFlagged(type2, 0, pos, 2, false);
      pos += 2;
      pkt.writeBytesFlagged(value2, 0, pos, value2.length, false);
      pos += value2.length;
    }

    if (ack)
    {
      pkt.writeByte(McpLayer.getInstance().nextTransactionId(), pos);
      return McpLayer.getInstance().sendRequestWithState(pkt, 8, null, 217);
    }

    McpLayer.getInstance().forwardPacket(pkt);
    return 0;
  }

  /**
   * Same 11-byte layout as requestSensorValue but with opcode 35, sent through sendRequest with 36
   * like setSensorConfig.
   */
  public static int requestSensorHistory(int destination, SensorValue.SensorType sensorType) {
    Packet pkt = McpLayer.getInstance().createPacket(11, (byte)35, McpLayer.getInstance().getSourceId(), destination);
    if (pkt.getRetries() < 20)
    {
      pkt.setRetries(20);
    }

    pkt.writeInt(sensorType.ordinal(), 8, 2, true);
    pkt.writeInt(McpLayer.getInstance().nextTransactionId(), 10, 1, true);
    return McpLayer.getInstance().sendRequest(pkt, 36);
  }
}
