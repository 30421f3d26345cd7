/*
 * Converts one decoded request object into a MeshAction addressed to a single destination device,
 * choosing the encoding by testing the request's concrete class in one else-if chain. Each branch
 * builds the action under a model-call label, attaches the request, adds a two-byte opcode
 * parameter, and then adds the request's fields as named byte arrays written through
 * ByteArrayUtil.writeInt or copied byte by byte from integer lists. Enum fields are sent as their
 * ordinal, and scalar fields go into fixed one-, two- or four-byte arrays. Most branches finish
 * with a one-byte tid of zero. The class keeps no state, so each call is independent, and a
 * request that matches no branch yields null.
 */
package com.calterex.csrmesh2;

import com.calterex.internal.mesh.client.api.model.ActionDeleteRequest;
import com.calterex.internal.mesh.client.api.model.ActionGetActionStatusRequest;
import com.calterex.internal.mesh.client.api.model.ActionGetRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest;
import com.calterex.internal.mesh.client.api.model.AssetGetStateRequest;
import com.calterex.internal.mesh.client.api.model.AssetSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest;
import com.calterex.internal.mesh.client.api.model.BatteryGetStateRequest;
import com.calterex.internal.mesh.client.api.model.BeaconGetBeaconStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconGetPayloadRequest;
import com.calterex.internal.mesh.client.api.model.BeaconGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyAddRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyGetDevicesRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyGetStatusRequest;
import com.calterex.internal.mesh.client.api.model.BeaconProxyRemoveRequest;
import com.calterex.internal.mesh.client.api.model.BeaconSetStatusRequest;
import com.calterex.internal.mesh.client.api.model.BearerGetStateRequest;
import com.calterex.internal.mesh.client.api.model.BearerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.CSRModelMessage;
import com.calterex.internal.mesh.client.api.model.ConfigDiscoverDeviceRequest;
import com.calterex.internal.mesh.client.api.model.ConfigGetInfoRequest;
import com.calterex.internal.mesh.client.api.model.ConfigGetMessageParamsRequest;
import com.calterex.internal.mesh.client.api.model.ConfigGetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetDeviceIdentifierRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetMessageParamsRequest;
import com.calterex.internal.mesh.client.api.model.ConfigSetParametersRequest;
import com.calterex.internal.mesh.client.api.model.ExtensionRequestRequest;
import com.calterex.internal.mesh.client.api.model.FirmwareGetVersionRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest;
import com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.LightGetStateRequest;
import com.calterex.internal.mesh.client.api.model.LightGetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.LightSetColorTempRequest;
import com.calterex.internal.mesh.client.api.model.LightSetLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetPowerLevelRequest;
import com.calterex.internal.mesh.client.api.model.LightSetRgbRequest;
import com.calterex.internal.mesh.client.api.model.LightSetWhiteRequest;
import com.calterex.internal.mesh.client.api.model.PingRequestRequest;
import com.calterex.internal.mesh.client.api.model.PowerGetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.PowerToggleStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.SensorReadValueRequest;
import com.calterex.internal.mesh.client.api.model.SensorSetStateRequest;
import com.calterex.internal.mesh.client.api.model.SensorWriteValueRequest;
import com.calterex.internal.mesh.client.api.model.TimeGetStateRequest;
import com.calterex.internal.mesh.client.api.model.TimeSetStateRequest;
import com.calterex.internal.mesh.client.api.model.TrackerFindRequest;
import com.calterex.internal.mesh.client.api.model.TuningGetStatsRequest;
import com.calterex.internal.mesh.client.api.model.TuningSetConfigRequest;
import com.calterex.internal.mesh.client.api.model.WatchdogSetIntervalRequest;
import com.calterex.internal.mesh_le.ByteArrayUtil;

import java.util.List;

/**
 * An action factory for converting RestModelMessages to mesh actions.
 * 
 */
class MeshActionFactory2
{

    /**
     * Convert a RestModelMessage to a MeshAction.
     * 
     * @param deviceId
     *            Destination device ID.
     * @param restMsg
     *            The RestModelMessage.
     * @return A MeshAction, or null if the message type is not handled.
     */
    static MeshAction toMeshAction(final int deviceId,
            final CSRModelMessage restMsg)
    {

        // The first instanceof test that matches decides the encoding and returns at once. A null
        // restMsg fails every test and falls through to the final null return. An object whose
        // class extends a listed type takes the branch of whichever listed ancestor is tested
        // first.
        if (restMsg instanceof SensorWriteValueRequest)
        {
            // The cast is made before the action is built because the fields are read from it
            // below. Every other branch casts only after the opcode has been added.
            SensorWriteValueRequest msg = (SensorWriteValueRequest) restMsg;
            // The first argument labels the model call and deviceId is passed through unchanged.
            // Every branch passes the same (byte) 0 and null as the last two constructor
            // arguments.
            MeshAction action = new MeshAction("SensorModelApi.writeValue",
                    deviceId, (byte) 0, null);
            // The opcode always gets a two-byte array, even when its value fits in one byte. As a
            // result the opcode parameter has the same length in every branch.
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x25, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            // Here the request is attached after the opcode rather than before it. Either way it
            // is attached before any value parameter is added.
            action.setRestModelMessage(msg);
            // The sensor type travels as its enum ordinal in two bytes, so reordering the enum's
            // constants changes the value sent. A null type throws NullPointerException at
            // ordinal().
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(),
                    buff, 0, buff.length, false);
            List<Integer> values = msg.getValue();
            // The parameter holds the two type bytes followed by one byte per value. For type
            // ordinal 3 and values [10, 300], the array is four bytes: the two bytes for 3, then
            // 10, then 44, because 300 & 0xFF is 44. An empty value list leaves only the two type
            // bytes, and a null list throws at size().
            byte[] parambuff = new byte[values.size() + 2];
            // Only the first two bytes are copied from buff, which is exactly the two-byte type
            // field, so the value bytes start at index 2.
            System.arraycopy(buff, 0, parambuff, 0, 2);
            for (int i = 0; i < values.size(); i++)
            {
                // The mask keeps the low eight bits, so values above 255 wrap around instead of
                // failing. The byte cast turns 128 to 255 into negative Java bytes but leaves the
                // bit pattern unchanged.
                parambuff[i + 2] = (byte) (values.get(i) & 0xFF);
            }
            action.addParameter("SensorValue1", parambuff);
            // The second value is optional. When getType2 returns null, only SensorValue1 is added
            // and getValue2 is never read.
            if (msg.getType2() != null)
            {
                // New arrays hold the second pair, so SensorValue2's bytes stay apart from the
                // arrays already passed for SensorValue1.
                buff = new byte[2];
                ByteArrayUtil.writeInt(msg.getType2().ordinal(),
                        buff, 0, buff.length, false);
                // The second value list gets the same layout as the first: two type bytes, then
                // one masked byte per element, with the same wrap for values over 255.
                values = msg.getValue2();
                parambuff = new byte[values.size() + 2];
                System.arraycopy(buff, 0, parambuff, 0, 2);
                for (int i = 0; i < values.size(); i++)
                {
                    parambuff[i + 2] = (byte) (values.get(i) & 0xFF);
                }
                action.addParameter("SensorValue2", parambuff);
            }
            // The tid is always zero here because this class keeps no counter to vary it between
            // calls.
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActuatorSetValueRequest)
        {
            MeshAction action = new MeshAction("ActuatorModelApi.setValue",
                    deviceId, (byte) 0, null);
            // Unlike the sensor write, the request is attached before the opcode. The resulting
            // action carries the same kinds of parameters either way.
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x33, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActuatorSetValueRequest msg = (ActuatorSetValueRequest) restMsg;
            // The layout matches a single sensor write, two type-ordinal bytes and then one byte
            // per value, and it uses the same SensorValue1 parameter name. There is no second
            // value pair. With type ordinal 2 and values [1, 2, 3], the array is five bytes long.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(),
                    buff, 0, buff.length, false);
            List<Integer> values = msg.getValue();
            byte[] parambuff = new byte[values.size() + 2];
            System.arraycopy(buff, 0, parambuff, 0, 2);
            for (int i = 0; i < values.size(); i++)
            {
                // Values are masked to eight bits just as in the sensor branch, so 256 is sent as
                // 0 and 511 as 255.
                parambuff[i + 2] = (byte) (values.get(i) & 0xFF);
            }
            action.addParameter("SensorValue1", parambuff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActuatorGetTypesRequest)
        {
            MeshAction action = new MeshAction("ActuatorModelApi.getTypes",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x30, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActuatorGetTypesRequest msg = (ActuatorGetTypesRequest) restMsg;
            // FirstType is the enum ordinal written into two bytes, and a null first type throws
            // NullPointerException. Sensor getTypes uses the same two-byte width.
            byte[] param = new byte[2];
            ByteArrayUtil.writeInt(msg.getFirstType().ordinal(),
                    param, 0, param.length, false);
            action.addParameter("FirstType", param);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyAddRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.add",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x69, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconProxyAddRequest msg = (BeaconProxyAddRequest) restMsg;
            // NumDevices from the request is written into one byte. That byte is then read below
            // as a packed field, not used directly as a plain count.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumDevices(), buff, 0,
                    buff.length, false);
            // A null address list throws NullPointerException at size(). An empty list gives a
            // zero-length address array.
            List<Integer> devices = msg.getDeviceAddresses();
            // Two bytes are reserved per address, so three addresses make a six-byte array. The
            // array is sized by the list, not by the count bits decoded below, and the two can
            // disagree.
            byte[] parambuff = new byte[devices.size() * 2];
            for (int i = 0; i < devices.size(); i++)
            {
                // Each device address takes two bytes, low byte first, as getIntArray reads them.
                ByteArrayUtil.writeInt(devices.get(i), parambuff, i * 2, 2, true);
            }

            // Bits 0 to 2 hold the device count, bit 5 (0x20) the group-id flag and bit 6 (0x40)
            // the clear-queue flag. For NumDevices 0x63 this gives count 3 with HasGroupId and
            // ClearQueue both true. For 0x05 it gives count 5 with both flags false. Bits 3, 4 and
            // 7 are not read, and the largest count this field can express is 7.
            int numDevices = buff[0] & 0x7;
            boolean hasGroupId = (buff[0] & 0x20) > 0;
            boolean clearQueue = (buff[0] & 0x40) > 0;
            // Only the decoded three-bit count is sent as NumDevices, not the whole packed byte
            // from the request.
            action.addParameter("NumDevices", new byte[] { (byte) (numDevices & 0xFF) });
            // The 2 passed here matches the two bytes written per address above, and numDevices is
            // the decoded count rather than the list size.
            action.addParameter("DeviceAddresses", parambuff, 2, numDevices);
            // Each flag is sent as a separate byte holding 1 or 0, not as its bit position inside
            // the packed byte.
            action.addParameter("HasGroupId", new byte[] { (byte) (hasGroupId ? 1 : 0) });
            action.addParameter("ClearQueue", new byte[] { (byte) (clearQueue ? 1 : 0) });
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyRemoveRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.remove",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x6a, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconProxyRemoveRequest msg = (BeaconProxyRemoveRequest) restMsg;
            // NumDevices is packed the same way as in the add branch except that bit 6 is ignored.
            // So 0x63 gives count 3 and HasGroupId true, and no ClearQueue parameter is added.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumDevices(), buff, 0,
                    buff.length, false);
            List<Integer> devices = msg.getDeviceAddresses();
            // Like the add branch, the array is sized at two bytes per listed address, independent
            // of the count taken from the packed byte.
            byte[] parambuff = new byte[devices.size() * 2];
            for (int i = 0; i < devices.size(); i++)
            {
                // Addresses are written two bytes each with the final flag set to true, the same
                // as in the add branch.
                ByteArrayUtil.writeInt(devices.get(i), parambuff, i * 2, 2, true);
            }

            int numDevices = buff[0] & 0x7;
            boolean hasGroupId = (buff[0] & 0x20) > 0;
            action.addParameter("NumDevices", new byte[] { (byte) (numDevices & 0xFF) });
            // The decoded count and the two-byte width go with the address bytes, so a list longer
            // than seven entries still fills the array while the count stays at most 7.
            action.addParameter("DeviceAddresses", parambuff, 2, numDevices);
            action.addParameter("HasGroupId", new byte[] { (byte) (hasGroupId ? 1 : 0) });
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActuatorGetTypesRequest)
        {
            MeshAction action = new MeshAction("ActuatorModelApi.getTypes",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x30, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActuatorGetTypesRequest msg = (ActuatorGetTypesRequest) restMsg;
            byte[] param = new byte[2];
            ByteArrayUtil.writeInt(msg.getFirstType().ordinal(),
                    param, 0, param.length, false);
            action.addParameter("FirstType", param);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyAddRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.add",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x69, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconProxyAddRequest msg = (BeaconProxyAddRequest) restMsg;
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumDevices(), uint8, 0,
                    uint8.length, false);
            action.addParameter("NumDevices", uint8);
            List<Integer> devices = msg.getDeviceAddresses();
            byte[] uint16Array = new byte[devices.size()];
            for (int i = 0; i < devices.size(); i++)
            {
                uint16Array[i] = (byte) (devices.get(i) & 0xFF);
            }
            action.addParameter("DeviceAddresses", uint16Array);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightGetWhiteRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.getWhite", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The white-level query has no fields of its own. Only the opcode and tid are added.
            ByteArrayUtil.writeInt(0x8A0C, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof PowerSetStateRequest)
        {
            MeshAction action = new MeshAction("PowerModelApi.setState", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8901, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            PowerSetStateRequest pssr = (PowerSetStateRequest) restMsg;
            // State is the power-state enum's ordinal in one byte, so its wire value follows the
            // enum's declaration order. A null state throws NullPointerException.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(pssr.getState().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("State", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigGetInfoRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.getInfo", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // This branch and the other configuration requests use single-digit hex opcodes, each
            // still written into the two-byte opcode array.
            ByteArrayUtil.writeInt(0x0b, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ConfigGetInfoRequest cgir = (ConfigGetInfoRequest) restMsg;
            // The Info enum is sent as its ordinal in one byte, so adding an enum constant before
            // an existing one shifts the value sent for it.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(cgir.getInfo().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("Info", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightGetStateRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.getState", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The state query carries no fields, only the opcode and a zero tid.
            ByteArrayUtil.writeInt(0x8A07, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof SensorReadValueRequest)
        {
            MeshAction action = new MeshAction("SensorModelApi.readValue",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x27, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            SensorReadValueRequest msg = (SensorReadValueRequest) restMsg;
            // Type and Type2 are each sent as a two-byte ordinal. getType2 is read here with no
            // null check, so both types must be set or ordinal() throws NullPointerException.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("Type", buff);
            // A fresh array holds Type2, so the array already passed as Type is not overwritten.
            buff = new byte[2];
            ByteArrayUtil.writeInt(((SensorReadValueRequest) msg).getType2().ordinal(),
                    buff, 0, buff.length, false);
            action.addParameter("Type2", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof GroupSetModelGroupidRequest)
        {
            MeshAction action = new MeshAction("GroupModelApi.setModelGroupid",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x0f, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            GroupSetModelGroupidRequest msg = (GroupSetModelGroupidRequest) restMsg;
            // Model, GroupIndex and Instance take one byte each and GroupID takes two, added in
            // that order. That makes five field bytes besides the opcode and tid. Values are
            // expected to fit their widths; how a larger one is written depends on
            // ByteArrayUtil.writeInt.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getModel(), buff, 0,
                    buff.length, false);
            action.addParameter("Model", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getGroupIndex(), buff, 0,
                    buff.length, false);
            action.addParameter("GroupIndex", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getInstance(), buff, 0, buff.length, false);
            action.addParameter("Instance", buff);
            buff = new byte[2];
            // GroupID is the only two-byte field in this request, so group ids above 255 fit here
            // but not in the one-byte fields above.
            ByteArrayUtil.writeInt(msg.getGroupId(), buff, 0, buff.length, false);
            action.addParameter("GroupID", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightSetWhiteRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.setWhite", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8A0A, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            LightSetWhiteRequest msg = (LightSetWhiteRequest) restMsg;
            // Level is a single byte and Duration is two, so a duration up to 65535 fits while the
            // level is limited to 0 to 255.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getLevel(), buff, 0,
                    buff.length, false);
            action.addParameter("Level", buff);
            buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getDuration(), buff, 0,
                    buff.length, false);
            action.addParameter("Duration", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActuatorGetValueAckRequest)
        {
            MeshAction action = new MeshAction("ActuatorModelApi.getValueAck",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x34, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActuatorGetValueAckRequest msg = (ActuatorGetValueAckRequest) restMsg;
            // The type goes out as a two-byte ordinal, the same width as the actuator setValue and
            // getTypes branches, so all three encode the type enum identically.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("Type", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigSetParametersRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.setParameters",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x06, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ConfigSetParametersRequest msg = (ConfigSetParametersRequest) restMsg;
            // TxInterval and TxDuration are two-byte fields, while RxDutyCycle, TxPower and
            // TimeToLive take one byte each. That gives seven field bytes in the order they are
            // added.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getTxInterval(), buff, 0,
                    buff.length, false);
            action.addParameter("TxInterval", buff);
            buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getTxDuration(), buff, 0,
                    buff.length, false);
            action.addParameter("TxDuration", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getRxDutyCycle(), buff, 0,
                    buff.length, false);
            action.addParameter("RxDutyCycle", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getTxPower(), buff, 0, buff.length, false);
            action.addParameter("TxPower", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getTimeToLive(), buff, 0,
                    buff.length, false);
            action.addParameter("TimeToLive", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof TimeGetStateRequest)
        {
            MeshAction action = new MeshAction("TimeModelApi.getState", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The time query sends no fields, only the opcode and tid.
            ByteArrayUtil.writeInt(0x76, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigSetDeviceIdentifierRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.setDeviceIdentifier",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x05, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ConfigSetDeviceIdentifierRequest msg = (ConfigSetDeviceIdentifierRequest) restMsg;
            // DeviceHash is copied one byte per list element, so the hash length on the wire
            // equals the list size. Each element is masked to its low eight bits. This branch
            // returns without adding a tid parameter.
            List<Integer> uint8Array = msg.getDeviceHash();
            byte[] parambuff = new byte[uint8Array.size()];
            for (int i = 0; i < uint8Array.size(); i++)
            {
                parambuff[i] = (byte) (uint8Array.get(i) & 0xFF);
            }
            action.addParameter("DeviceHash", parambuff);
            // DeviceID is written into two bytes after the hash, so the hash can be any length
            // while the id keeps a fixed width.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getDeviceId(), uint16, 0,
                    uint16.length, false);
            action.addParameter("DeviceID", uint16);
            return action;
        }
        else if (restMsg instanceof ExtensionRequestRequest)
        {
            MeshAction action = new MeshAction("ExtensionModelApi.request",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The opcode value needs both bytes of the opcode array, unlike the single-byte values
            // used by the configuration requests.
            ByteArrayUtil.writeInt(0xef10, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ExtensionRequestRequest msg = (ExtensionRequestRequest) restMsg;
            // ExtensionHash is copied byte by byte in the same way as the device hash. This
            // request adds no tid.
            List<Integer> uint8Array = msg.getExtensionHash();
            byte[] parambuff = new byte[uint8Array.size()];
            for (int i = 0; i < uint8Array.size(); i++)
            {
                parambuff[i] = (byte) (uint8Array.get(i) & 0xFF);
            }
            action.addParameter("ExtensionHash", parambuff);
            // ProposedOpCode takes two bytes, the same width as the opcode field itself, and Range
            // takes one.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getProposedOpCode(), uint16, 0,
                    uint16.length, false);
            action.addParameter("ProposedOpCode", uint16);
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getRange(), uint8, 0,
                    uint8.length, false);
            action.addParameter("Range", uint8);
            return action;
        }
        else if (restMsg instanceof ConfigDiscoverDeviceRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.discoverDevice",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // Discovery carries no fields. The target is given only by the deviceId passed to the
            // action.
            ByteArrayUtil.writeInt(0x09, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconGetPayloadRequest)
        {
            MeshAction action = new MeshAction("BeaconModelApi.getPayload",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x68, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconGetPayloadRequest msg = (BeaconGetPayloadRequest) restMsg;
            // PayloadType is sent as a one-byte ordinal, and this branch adds no tid parameter.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getPayloadType().ordinal(),
                    uint8, 0, uint8.length, false);
            action.addParameter("PayloadType", uint8);
            return action;
        }
        else if (restMsg instanceof LightSetRgbRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.setRgb",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8A03, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            LightSetRgbRequest msg = (LightSetRgbRequest) restMsg;
            // Level and the Red, Green and Blue channels take one byte each and ColorDuration
            // takes two, so the fields total six bytes besides the opcode and tid. For example,
            // level 255 with red 255, green 0 and blue 0 fills the four one-byte fields with 255,
            // 255, 0 and 0.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getLevel(), uint8,
                    0, uint8.length, false);
            action.addParameter("Level", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getRed(), uint8, 0,
                    uint8.length, false);
            action.addParameter("Red", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getGreen(), uint8,
                    0, uint8.length, false);
            action.addParameter("Green", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getBlue(), uint8, 0,
                    uint8.length, false);
            action.addParameter("Blue", uint8);
            // ColorDuration is the only two-byte field in the colour request.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getColorDuration(),
                    uint16, 0, uint16.length, false);
            action.addParameter("ColorDuration", uint16);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActionDeleteRequest)
        {
            MeshAction action = new MeshAction("ActionModelApi.delete",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x54, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActionDeleteRequest msg = (ActionDeleteRequest) restMsg;
            // ActionIDs is a single int written into four bytes, the full width of a Java int. It
            // is not a list, even though the parameter name is plural.
            byte[] uint32 = new byte[4];
            ByteArrayUtil.writeInt(msg.getActionIDs(), uint32, 0,
                    uint32.length, false);
            action.addParameter("ActionIDS", uint32);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof SensorGetTypesRequest)
        {
            MeshAction action = new MeshAction("SensorModelApi.getTypes",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x20, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            SensorGetTypesRequest msg = (SensorGetTypesRequest) restMsg;
            // FirstType is a two-byte ordinal, the same width used for sensor types in the read,
            // write and state branches.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getFirstType().ordinal(),
                    buff, 0, buff.length, false);
            action.addParameter("FirstType", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconGetBeaconStatusRequest)
        {
            MeshAction action = new MeshAction("BeaconModelApi.getBeaconStatus",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x62, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconGetBeaconStatusRequest msg = (BeaconGetBeaconStatusRequest) restMsg;
            // Beacon types are sent as one-byte ordinals, while sensor and actuator types use two
            // bytes.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getBeaconType().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("BeaconType", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightSetColorTempRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.setColorTemp",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8A06, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            LightSetColorTempRequest msg = (LightSetColorTempRequest) restMsg;
            // ColorTemperature and TempDuration are two bytes each, so a value such as 2700 fits
            // without loss.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getColorTemperature(),
                    buff, 0, buff.length, false);
            action.addParameter("ColorTemperature", buff);
            buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getTempDuration(),
                    buff, 0, buff.length, false);
            action.addParameter("TempDuration", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof GroupGetModelGroupidRequest)
        {
            MeshAction action = new MeshAction("GroupModelApi.getModelGroupid",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x10, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            GroupGetModelGroupidRequest msg = (GroupGetModelGroupidRequest) restMsg;
            // These are the same Model and GroupIndex bytes as in the set request, without
            // Instance and GroupID. The result can therefore be matched against a later set call.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getModel(), buff, 0,
                    buff.length, false);
            action.addParameter("Model", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getGroupIndex(), buff, 0,
                    buff.length, false);
            action.addParameter("GroupIndex", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActionGetActionStatusRequest)
        {
            MeshAction action = new MeshAction("ActionModelApi.getActionStatus",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The action-status query carries no fields, only the opcode and tid.
            ByteArrayUtil.writeInt(0x52, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigGetParametersRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.getParameters",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The parameter query carries no fields, only the opcode and tid.
            ByteArrayUtil.writeInt(0x07, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ActionGetRequest)
        {
            MeshAction action = new MeshAction("ActionModelApi.get",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x56, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ActionGetRequest msg = (ActionGetRequest) restMsg;
            // ActionID is one byte here, while the delete request sends ActionIDs in four bytes.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getActionId(), uint8,
                    0, uint8.length, false);
            action.addParameter("ActionID", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof PowerToggleStateRequest)
        {
            MeshAction action = new MeshAction("PowerModelApi.toggleState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // Toggling sends no state value, because the opcode alone names the operation.
            ByteArrayUtil.writeInt(0x8903, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BearerSetStateRequest)
        {
            MeshAction action = new MeshAction("BearerModelApi.setState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8100, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BearerSetStateRequest msg = (BearerSetStateRequest) restMsg;
            // Each of the three bearer fields is written as two bytes into its own fresh array, so
            // no parameter shares storage with another.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getBearerRelayActive(), uint16, 0, uint16.length, false);
            action.addParameter("BearerRelayActive", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getBearerEnabled(), uint16, 0, uint16.length, false);
            action.addParameter("BearerEnabled", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getBearerPromiscuous(), uint16, 0, uint16.length, false);
            action.addParameter("BearerPromiscuous", uint16);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof FirmwareGetVersionRequest)
        {
            MeshAction action = new MeshAction("FirmwareModelApi.getVersion",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The version query carries no fields, only the opcode and tid.
            ByteArrayUtil.writeInt(0x78, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof PingRequestRequest)
        {
            MeshAction action = new MeshAction("PingModelApi.request",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8200, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            PingRequestRequest msg = (PingRequestRequest) restMsg;
            // ArbitraryData is copied one masked byte per element, and no length limit is applied
            // in this method. RspTTL follows in one byte, and the ping adds no tid.
            List<Integer> uint8Array = msg.getArbitraryData();
            byte[] parambuff = new byte[uint8Array.size()];
            for (int i = 0; i < uint8Array.size(); i++)
            {
                parambuff[i] = (byte) (uint8Array.get(i) & 0xFF);
            }
            action.addParameter("ArbitraryData", parambuff);
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getRspTTl(), uint8, 0, uint8.length, false);
            action.addParameter("RspTTL", uint8);
            return action;
        }
        else if (restMsg instanceof AssetSetStateRequest)
        {
            MeshAction action = new MeshAction("AssetModelApi.setState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x40, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            AssetSetStateRequest msg = (AssetSetStateRequest) restMsg;
            // Interval, SideEffects and ToDestinationID are two bytes each, and TxPower,
            // NumAnnounces and AnnounceInterval are one byte each. That gives nine field bytes
            // added in this order.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getInterval(), uint16, 0, uint16.length, false);
            action.addParameter("Interval", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getSideEffects(), uint16, 0, uint16.length, false);
            action.addParameter("SideEffects", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getToDestinationId(), uint16, 0, uint16.length, false);
            action.addParameter("ToDestinationID", uint16);
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getTxPower(), uint8, 0, uint8.length, false);
            action.addParameter("TxPower", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumAnnounces(), uint8, 0, uint8.length, false);
            action.addParameter("NumAnnounces", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getAnnounceInterval(), uint8, 0, uint8.length, false);
            action.addParameter("AnnounceInterval", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof PowerGetStateRequest)
        {
            MeshAction action = new MeshAction("PowerModelApi.getState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The power-state query sends only the opcode and tid.
            ByteArrayUtil.writeInt(0x8904, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigGetMessageParamsRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.getMessageParams",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The message-parameter query sends only the opcode and tid.
            ByteArrayUtil.writeInt(0x13, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BearerGetStateRequest)
        {
            MeshAction action = new MeshAction("BearerModelApi.getState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The bearer-state query sends only the opcode and tid. Its opcode follows that of the
            // bearer set request.
            ByteArrayUtil.writeInt(0x8101, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof ConfigSetMessageParamsRequest)
        {
            MeshAction action = new MeshAction("ConfigModelApi.setMessageParams",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x12, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            ConfigSetMessageParamsRequest msg = (ConfigSetMessageParamsRequest) restMsg;
            // TxQueueSize, RelayRepeatCount and DeviceRepeatCount take one byte each, so each
            // value is expected to lie between 0 and 255.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getTxQueueSize(), uint8, 0,
                    uint8.length, false);
            action.addParameter("TxQueueSize", uint8);
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getRelayRepeatCount(), buff, 0,
                    buff.length, false);
            action.addParameter("RelayRepeatCount", buff);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getDeviceRepeatCount(), uint8,
                    0, uint8.length, false);
            action.addParameter("DeviceRepeatCount", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof TuningGetStatsRequest)
        {
            MeshAction action = new MeshAction("TuningModelApi.getStats",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0xef02, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            TuningGetStatsRequest msg = (TuningGetStatsRequest) restMsg;
            // MissingReplyParts is copied byte by byte and is the only field besides the opcode.
            // No tid is added.
            List<Integer> uint8Array = msg.getMissingReplyParts();
            byte[] parambuff = new byte[uint8Array.size()];
            for (int i = 0; i < uint8Array.size(); i++)
            {
                parambuff[i] = (byte) (uint8Array.get(i) & 0xFF);
            }
            action.addParameter("MissingReplyParts", parambuff);
            return action;
        }
        else if (restMsg instanceof BatteryGetStateRequest)
        {
            MeshAction action = new MeshAction("BatteryModelApi.getState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The battery query carries no fields, only the opcode and tid.
            ByteArrayUtil.writeInt(0x8300, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyRemoveRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.remove",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x6a, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconProxyRemoveRequest msg = (BeaconProxyRemoveRequest) restMsg;
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumDevices(), uint8, 0,
                    uint8.length, false);
            action.addParameter("NumDevices", uint8);
            List<Integer> uint16 = msg.getDeviceAddresses();
            byte[] parambuff = new byte[uint16.size()];
            for (int i = 0; i < uint16.size(); i++)
            {
                parambuff[i] = (byte) (uint16.get(i) & 0xFF);
            }
            action.addParameter("DeviceAddresses", parambuff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof SensorGetStateRequest)
        {
            MeshAction action = new MeshAction("SensorModelApi.getState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x23, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            SensorGetStateRequest msg = (SensorGetStateRequest) restMsg;
            // Type is a two-byte ordinal, and a null type throws NullPointerException.
            byte[] type = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(), type, 0,
                    type.length, false);
            action.addParameter("Type", type);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof TrackerFindRequest)
        {
            MeshAction action = new MeshAction("TrackerModelApi.find",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x44, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            TrackerFindRequest msg = (TrackerFindRequest) restMsg;
            // The asset's id goes into the DeviceID parameter, while the action itself is still
            // addressed to deviceId. The two ids can therefore differ, with one naming the tracker
            // asked and the other the asset sought.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getAssetDeviceId(), uint16, 0,
                    uint16.length, false);
            action.addParameter("DeviceID", uint16);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyGetStatusRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.getStatus",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // Only the opcode is added, with no tid.
            ByteArrayUtil.writeInt(0x6c, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            return action;
        }
        else if (restMsg instanceof AssetGetStateRequest)
        {
            MeshAction action = new MeshAction("AssetModelApi.getState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The asset-state query sends only the opcode and tid.
            ByteArrayUtil.writeInt(0x41, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconSetStatusRequest)
        {
            MeshAction action = new MeshAction("BeaconModelApi.setStatus",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x60, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            BeaconSetStatusRequest msg = (BeaconSetStatusRequest) restMsg;
            // BeaconType is a one-byte ordinal. BeaconInterval, MeshTime and TXPower are one byte
            // each, and MeshInterval is two, so the fields total six bytes.
            byte[] buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getBeaconType().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("BeaconType", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getBeaconInterval(), buff, 0,
                    buff.length, false);
            action.addParameter("BeaconInterval", buff);
            // MeshInterval is the only two-byte field in this request.
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getMeshInterval(), uint16, 0,
                    uint16.length, false);
            action.addParameter("MeshInterval", uint16);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getMeshTime(), buff, 0,
                    buff.length, false);
            action.addParameter("MeshTime", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getTXPower(), buff, 0, buff.length, false);
            action.addParameter("TXPower", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof TuningSetConfigRequest)
        {
            MeshAction action = new MeshAction("TuningModelApi.setConfig",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0xef05, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            TuningSetConfigRequest msg = (TuningSetConfigRequest) restMsg;
            // Six numeric tuning values and the AckRequest ordinal take one byte each, seven bytes
            // in all. A ratio such as 3 over 4 is sent as separate numerator and denominator
            // bytes, not as a fraction.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumeratorHighTrafficNeighRatio(),
                    uint8, 0, uint8.length, false);
            action.addParameter("NumeratorHighTrafficNeighRatio", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNumeratorNormalTrafficNeighRatio(),
                    uint8, 0, uint8.length, false);
            action.addParameter("NumeratorNormalTrafficNeighRatio", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getDenominatorTrafficNeighRatio(), uint8,
                    0, uint8.length, false);
            action.addParameter("DenominatorTrafficNeighRatio", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getNormalGoalValue(), uint8, 0,
                    uint8.length, false);
            action.addParameter("NormalGoalValue", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getHighGoalValue(), uint8, 0,
                    uint8.length, false);
            action.addParameter("HighGoalValue", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getCurrentScanDutyCycle(), uint8, 0,
                    uint8.length, false);
            action.addParameter("CurrentScanDutyCycle", uint8);
            uint8 = new byte[1];
            // AckRequest is sent as its ordinal, and a null value throws NullPointerException.
            ByteArrayUtil.writeInt(msg.getAckRequest().ordinal(), uint8, 0,
                    uint8.length, false);
            action.addParameter("AckRequest", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof GroupGetNumberOfModelGroupidsRequest)
        {
            MeshAction action = new MeshAction("GroupModelApi.getNumberOfModelGroupids",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x0d, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            GroupGetNumberOfModelGroupidsRequest msg = (GroupGetNumberOfModelGroupidsRequest) restMsg;
            // Model is the only field and takes one byte, matching the Model byte in the group get
            // and set requests.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getModel(), uint8, 0, uint8.length, false);
            action.addParameter("Model", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightSetLevelRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.setLevel", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8A01, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            LightSetLevelRequest msg = (LightSetLevelRequest) restMsg;
            // Level is one byte, so levels range from 0 to 255.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getLevel(),
                    uint8, 0, uint8.length, false);
            action.addParameter("Level", uint8);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof TimeSetStateRequest)
        {
            MeshAction action = new MeshAction("TimeModelApi.setState", deviceId,
                    (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x75, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            TimeSetStateRequest msg = (TimeSetStateRequest) restMsg;
            // Interval takes two bytes, the same width as the watchdog and asset intervals.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getInterval(), buff, 0,
                    buff.length, false);
            action.addParameter("Interval", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof LightSetPowerLevelRequest)
        {
            MeshAction action = new MeshAction("LightModelApi.setPowerLevel",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8A05, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            LightSetPowerLevelRequest msg = (LightSetPowerLevelRequest) restMsg;
            // Power is a one-byte ordinal and Level one byte, while LevelDuration, Sustain and
            // Decay are two bytes each, eight field bytes in all. For example, sustain 1000 fits
            // its two-byte field, but it would not fit one byte.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getPower().ordinal(), uint8, 0,
                    uint8.length, false);
            action.addParameter("Power", uint8);
            uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getLevel(), uint8, 0,
                    uint8.length, false);
            action.addParameter("Level", uint8);
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getLevelDuration(), uint16, 0,
                    uint16.length, false);
            action.addParameter("LevelDuration", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getSustain(), uint16, 0,
                    uint16.length, false);
            action.addParameter("Sustain", uint16);
            uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getDecay(), uint16, 0,
                    uint16.length, false);
            action.addParameter("Decay", uint16);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconProxyGetDevicesRequest)
        {
            MeshAction action = new MeshAction("BeaconProxyModelApi.getDevices",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // The device-list query carries only the opcode and a tid.
            ByteArrayUtil.writeInt(0x6E, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof SensorSetStateRequest)
        {
            MeshAction action = new MeshAction("SensorModelApi.setState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x22, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            SensorSetStateRequest msg = (SensorSetStateRequest) restMsg;
            // Type is a two-byte ordinal and RepeatInterval is one byte. A repeat interval is
            // therefore expected to lie between 0 and 255.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getType().ordinal(), buff, 0,
                    buff.length, false);
            action.addParameter("Type", buff);
            buff = new byte[1];
            ByteArrayUtil.writeInt(msg.getRepeatInterval(), buff, 0,
                    buff.length, false);
            action.addParameter("RepeatInterval", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof AttentionSetStateRequest)
        {
            MeshAction action = new MeshAction("AttentionModelApi.setState",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x8400, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            AttentionSetStateRequest msg = (AttentionSetStateRequest) restMsg;
            // AttractAttention is a one-byte ordinal and Duration takes two bytes. A null
            // AttractAttention throws NullPointerException.
            byte[] uint8 = new byte[1];
            ByteArrayUtil.writeInt(msg.getAttractAttention().ordinal(),
                    uint8, 0, uint8.length, false);
            action.addParameter("AttractAttention", uint8);
            byte[] uint16 = new byte[2];
            ByteArrayUtil.writeInt(msg.getDuration(), uint16, 0,
                    uint16.length, false);
            action.addParameter("Duration", uint16);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof WatchdogSetIntervalRequest)
        {
            MeshAction action = new MeshAction("WatchdogModelApi.setInterval",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            ByteArrayUtil.writeInt(0x01, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            WatchdogSetIntervalRequest msg = (WatchdogSetIntervalRequest) restMsg;
            // Interval and ActiveAfterTime are two bytes each, so each is expected to lie between
            // 0 and 65535.
            byte[] buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getInterval(), buff, 0,
                    buff.length, false);
            action.addParameter("Interval", buff);
            buff = new byte[2];
            ByteArrayUtil.writeInt(msg.getActiveAfterTime(), buff, 0,
                    buff.length, false);
            action.addParameter("ActiveAfterTime", buff);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        else if (restMsg instanceof BeaconGetTypesRequest)
        {
            MeshAction action = new MeshAction("BeaconModelApi.getTypes",
                    deviceId, (byte) 0, null);
            action.setRestModelMessage(restMsg);
            byte[] opcode = new byte[2];
            // Unlike sensor and actuator getTypes, the beacon type query sends no FirstType, only
            // the opcode and tid.
            ByteArrayUtil.writeInt(0x64, opcode, 0, opcode.length, false);
            action.addParameter("opcode", opcode);
            action.addParameter("tid", new byte[] { (byte) 0x00 });
            return action;
        }
        // This is reached for a null request or for any class the chain above does not test, so
        // callers must handle a null result.
        return null;
    }
}
