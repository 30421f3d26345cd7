/*
 * Decodes one decrypted mesh packet into a MeshAction. The packet starts with a two-byte device
 * ID, followed by a one- or two-byte opcode and then the fields that opcode defines, in a fixed
 * order. parseAction is the entry point and wraps parseFields. It turns a null array, an unknown
 * opcode, a packet too short for its fields, or a negative computed array size into a null result.
 * parseFields keeps one running offset that each case moves forward field by field, copying every
 * field into its own array and attaching it to the action by name after recording the opcode.
 * Field widths are fixed per opcode with two exceptions: sensor values are sized from their type,
 * and proxy address lists are sized from a config byte.
 */
package com.calterex.internal.mesh_le;

import com.calterex.csrmesh2.MeshAction;
import com.calterex.csrmesh2.SensorValue;

/**
 * Has no fields and only static methods, so each decode builds its result only from the array
 * passed in and the objects it creates.
 */
class MeshActionParser {
	/**
	 * Returns the populated action, or null for null input, for an opcode with no matching case,
	 * or for a packet that runs out before its opcode's last field. Callers cannot tell these null
	 * cases apart.
	 */
	static MeshAction parseAction(byte[] unencryptedData) {
		if (unencryptedData == null) {
			return null;
		}
		// The try covers the whole decode, so a failure partway through any case discards the
		// half-built action instead of returning it with parameters missing.
		try {
			return parseFields(unencryptedData);
		} catch (IndexOutOfBoundsException e) {
			// packet shorter than its opcode requires
			return null;
		} catch (NegativeArraySizeException e) {
			// A negative array size can only arise in the sensor-value cases, where the length is
			// 2 plus a size looked up for the sensor type. Every other array here has a constant
			// length or, for proxy address lists, at most 7 * 2 = 14 bytes.
			return null;
		}
	}

	/**
	 * Expects the layout [device ID: 2 bytes][opcode: 1 or 2 bytes][opcode fields]. Every case
	 * returns from inside the switch, so reaching the end of the method means the opcode matched
	 * nothing.
	 */
	private static MeshAction parseFields(byte[] unencryptedData) {
		// Reads bytes 0 and 1 before the opcode is looked at. A packet with only these two bytes
		// then fails at the index-2 read below, which parseAction turns into null.
		int deviceId = (int) ByteArrayUtil.readInt(unencryptedData, 0, 2, true);
		
		// Starting at 3 skips the two device ID bytes and the single opcode byte; an extended
		// opcode moves this to 4.
		int offset=3;
		
		// Java bytes are signed, so a lone opcode byte of 0x80 or above reads as a negative int
		// here. All single-byte case labels below are positive.
		int opcode=unencryptedData[2];
		
		//extended (two-byte) opcode
		if (McpLayer.isExtended(unencryptedData[2])){
			// Shifting a byte with its top bit set sign-extends it to a negative int, and the
			// 0xFFFF mask trims those upper bits. Example: bytes 0x8A then 0x01 give 0xFFFF8A00 |
			// 0x01 = 0xFFFF8A01, which is masked to 0x8A01 and selects LightModelApi.setLevel.
			opcode=((unencryptedData[2]<<8)|unencryptedData[3])&0xFFFF;
			// With a two-byte opcode, the fields begin one byte later, at index 4.
			offset=4;
		}
		
		// Each case follows the same pattern: create the action under its name, store the case's
		// own opcode constant as the first parameter, then copy fields in wire order. The case
		// label and the constant written into "opcode" must stay equal.
		switch (opcode) {
		case 0x01:	// WatchdogModelApi.setInterval
		{
			// The name string here is what identifies the action. The other constructor arguments
			// are the same fixed byte and null in every case of this switch.
			MeshAction action = new MeshAction("WatchdogModelApi.setInterval", deviceId, (byte) 0x00, null);	
			byte[] opcodeArray=new byte[1];
			// The stored opcode comes from the case constant rather than from the packet bytes. It
			// is one byte wide for single-byte opcodes and two bytes for extended ones.
			ByteArrayUtil.writeInt(0x01, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			byte[] intervalArray=new byte[2];
			// Interval takes bytes 3-4 and ActiveAfterTime bytes 5-6, so this opcode needs a
			// packet of at least 7 bytes; a shorter one ends in parseAction's exception path.
			ByteArrayUtil.copyBytes(unencryptedData, offset, intervalArray, 0, 2, false);
			offset+=2;
			action.addParameter("Interval",intervalArray);

			byte[] afterArray=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, afterArray, 0, 2, false);
			offset+=2;
			action.addParameter("ActiveAfterTime",afterArray);
			// The tid parameter is a single zero byte added by the parser, not read from the
			// packet. Some cases add it and some, such as the next three, do not.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x03:	// ConfigModelApi.lastSequenceNumber
		{
			MeshAction action = new MeshAction("ConfigModelApi.lastSequenceNumber", deviceId, (byte) 0x00, null);	
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x03, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			// The three sequence-number bytes are kept raw rather than combined into an int, so
			// the consumer decides their byte order.
			byte[] sNumberArray=new byte[3];
			ByteArrayUtil.copyBytes(unencryptedData, offset, sNumberArray, 0, 3, false);
			offset+=3;
			action.addParameter("LastSequenceNumber",sNumberArray);

			return action;
		}
		
		case 0x04:	// ConfigModelApi.resetDevice
		{
			MeshAction action = new MeshAction("ConfigModelApi.resetDevice", deviceId, (byte) 0x00, null);	
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x04, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			byte[] signatureArray=new byte[8];
			// The eight signature bytes at 3-10 are stored as they appear; the packet needs at
			// least 11 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, signatureArray, 0, 8, false);
			offset+=8;
			action.addParameter("Signature",signatureArray);

			return action;
		}

		case 0x05:	// ConfigModelApi.setDeviceIdentifier
		{		
			MeshAction action = new MeshAction("ConfigModelApi.setDeviceIdentifier", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x05, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			byte[] deviceHashArray=new byte[8];
			// DeviceHash is bytes 3-10 and the payload DeviceID follows at 11-12, so the packet
			// needs at least 13 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, deviceHashArray, 0, 8, false);
			offset+=8;
			action.addParameter("DeviceHash",deviceHashArray);
			
			byte[] deviceIdArray=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, deviceIdArray, 0, 2, false);
			// This payload DeviceID is separate from the deviceId read from bytes 0-1. The offset
			// is not moved past it because it is the last field.
			action.addParameter("DeviceID",deviceIdArray);

			return action;
		}

		case 0x06:	// ConfigModelApi.setParameters
		{
			MeshAction action = new MeshAction("ConfigModelApi.setParameters", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x06, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] txIntervalArray=new byte[2];
			// The five fields fill bytes 3-4, 5-6, 7, 8 and 9 in the order they are read, so the
			// packet needs at least 10 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, txIntervalArray, 0, 2, false);
			offset+=2;
			action.addParameter("TxInterval",txIntervalArray);
				
			byte[] txDurationArray=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, txDurationArray, 0, 2, false);
			offset+=2;
			action.addParameter("TxDuration",txDurationArray);
				
			byte[] rxDutyCycleArray=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, rxDutyCycleArray, 0, 1, false);
			offset+=1;
			action.addParameter("RxDutyCycle",rxDutyCycleArray);
				
			byte[] txPowerArray=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, txPowerArray, 0, 1, false);
			offset+=1;
			action.addParameter("TxPower",txPowerArray);
				
			byte[] timeToLiveArray=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, timeToLiveArray, 0, 1, false);
			offset+=1;
			action.addParameter("TimeToLive",timeToLiveArray);
			action.addParameter("tid", new byte[]{0});
				
			return action;

		}
		
		case 0x07:	// ConfigModelApi.getParameters
		{
			// This case stores only the opcode and tid; any bytes after the opcode are not read.
			MeshAction action = new MeshAction("ConfigModelApi.getParameters", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x07, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			action.addParameter("tid", new byte[]{0});
			
			return action;

		}
		
		case 0x09:	// ConfigModelApi.discoverDevice
		{
			
			// Like getParameters, this stores only the opcode and tid, whatever follows in the
			// packet.
			MeshAction action = new MeshAction("ConfigModelApi.discoverDevice", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x09, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			action.addParameter("tid", new byte[]{0});
			
			return action;


		}
		
		case 0x0B:	// ConfigModelApi.getInfo
		{
			MeshAction action = new MeshAction("ConfigModelApi.getInfo", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x0B, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] infoModelArray=new byte[1];
			// A single byte at index 3 names which info is requested; a packet of exactly 4 bytes
			// is enough.
			ByteArrayUtil.copyBytes(unencryptedData, offset, infoModelArray, 0, 1, false);
			offset+=1;
			action.addParameter("Info",infoModelArray);
			action.addParameter("tid", new byte[]{0});
			
			return action;


		}
		
		case 0x0D:	// GroupModelApi.getNumberOfModelGroupids
		{
			MeshAction action = new MeshAction("GroupModelApi.getNumberOfModelGroupids", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x0D, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] modelIdArray=new byte[1];
			// The one-byte Model field at index 3 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, modelIdArray, 0, 1, false);
			offset+=1;
			action.addParameter("Model",modelIdArray);
			action.addParameter("tid", new byte[]{0});
			
			return action;


		}
		
		case 0x0F:	// GroupModelApi.setModelGroupid
		{
			MeshAction action = new MeshAction("GroupModelApi.setModelGroupid", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x0F, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] model=new byte[1];
			// Model, GroupIndex and Instance take one byte each at 3, 4 and 5, followed by the
			// two-byte GroupID at 6-7.
			ByteArrayUtil.copyBytes(unencryptedData, offset, model, 0, 1, false);
			offset+=1;
			action.addParameter("Model",model);
				
			byte[] groupIndex=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, groupIndex, 0, 1, false);
			offset+=1;
			action.addParameter("GroupIndex",groupIndex);
				
			byte[] instance=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, instance, 0, 1, false);
			offset+=1;
			action.addParameter("Instance",instance);
	
			byte[] groupId=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, groupId, 0, 2, false);
			offset+=2;
			action.addParameter("GroupID",groupId);		
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x10:	// GroupModelApi.getModelGroupid
		{
			MeshAction action = new MeshAction("GroupModelApi.getModelGroupid", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x10, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] model=new byte[1];
			// This reads the same first two fields as setModelGroupid, Model at 3 and GroupIndex
			// at 4, without Instance or GroupID.
			ByteArrayUtil.copyBytes(unencryptedData, offset, model, 0, 1, false);
			offset+=1;
			action.addParameter("Model",model);
				
			byte[] groupIndex=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, groupIndex, 0, 1, false);
			offset+=1;
			action.addParameter("GroupIndex",groupIndex);
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x12:	// ConfigModelApi.setMessageParams
		{
			MeshAction action = new MeshAction("ConfigModelApi.setMessageParams", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x12, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] queueSize=new byte[1];
			// The three one-byte counts sit at 3, 4 and 5 in the order they are read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, queueSize, 0, 1, false);
			offset+=1;
			action.addParameter("TxQueueSize",queueSize);
				
			byte[] rRepeat=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, rRepeat, 0, 1, false);
			offset+=1;
			action.addParameter("RelayRepeatCount",rRepeat);
				
			byte[] dRepeat=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, dRepeat, 0, 1, false);
			offset+=1;
			action.addParameter("DeviceRepeatCount",dRepeat);
				
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
			
		case 0x13:	// ConfigModelApi.getMessageParams
		{
			// Only the opcode and tid are stored; the payload is not read.
			MeshAction action = new MeshAction("ConfigModelApi.getMessageParams", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x13, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x1A:	// Large_Object_TransferModelApi.announce
		{
			MeshAction action = new MeshAction("Large_Object_TransferModelApi.announce", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x1A, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] companyCode=new byte[2];
			// The announce fields span bytes 3-12: 2 + 2 + 1 + 3 + 2 = 10 bytes after the opcode.
			// No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, companyCode, 0, 2, false);
			offset+=2;
			action.addParameter("CompanyCode",companyCode);
				
			byte[] typeEncoding=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, typeEncoding, 0, 2, false);
			offset+=2;
			action.addParameter("TypeEncoding",typeEncoding);

			byte[] size=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, size, 0, 1, false);
			offset+=1;
			action.addParameter("Size",size);
				
			byte[] objectVersion=new byte[3];
			// ObjectVersion keeps its three bytes raw, like the sequence number in
			// ConfigModelApi.lastSequenceNumber.
			ByteArrayUtil.copyBytes(unencryptedData, offset, objectVersion, 0, 3, false);
			offset+=3;
			action.addParameter("ObjectVersion",objectVersion);
				
			byte[] targetDestination=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, targetDestination, 0, 2, false);
			offset+=2;
			action.addParameter("TargetDestination",targetDestination);
			
			return action;

		}

		case 0x20:	// SensorModelApi.getTypes
		{
			MeshAction action = new MeshAction("SensorModelApi.getTypes", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x20, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] type=new byte[2];
			// FirstType is the two bytes at 3-4, kept raw rather than decoded into a sensor type
			// number.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			offset+=2;
			action.addParameter("FirstType",type);	
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x22:	// SensorModelApi.setState
		{
			MeshAction action = new MeshAction("SensorModelApi.setState", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x22, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] type=new byte[2];
			// Type takes bytes 3-4. Because the offset then moves by 2, RepeatInterval is read at
			// index 5.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			offset+=2;
			action.addParameter("Type",type);	
			
			byte[] repeatInterval=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, repeatInterval, 0, 1, false);
			// The offset is not advanced after RepeatInterval because it is the last field.
			action.addParameter("RepeatInterval",repeatInterval);	
			
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x23:	// SensorModelApi.getState
		{
			MeshAction action = new MeshAction("SensorModelApi.getState", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x23, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] type=new byte[2];
			// Only the two-byte Type at 3-4 is read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			offset+=2;
			action.addParameter("Type",type);	
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x25:	// SensorModelApi.writeValue
		{
			MeshAction action = new MeshAction("SensorModelApi.writeValue", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x25, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			//value size follows from the sensor type
			byte[] type=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			// The array is sized as 2 type bytes plus the encoded value size that SensorValue
			// reports for this type. The type is read with the same flag as the device ID.
			// Example: if the type's value size is 2, val1 is 4 bytes, with the type in 0-1 and
			// the value copied from packet bytes 5-6.
			byte[] val1=new byte[2+SensorValue.getEncodedValueSize((int)ByteArrayUtil.readInt(type, 0, 2, true))];
			
			//put sensortype in val1 array
			System.arraycopy(type, 0, val1, 0, 2);
			
			//put sensor value in the val1 array
			ByteArrayUtil.copyBytes(unencryptedData, offset+2, val1, 2, val1.length-2, false);
			// The type and its value travel together in one parameter, with the type in the first
			// two bytes of the array.
			action.addParameter("SensorValue1",val1);	
			
			//if more
			offset+=val1.length;
			// A second value is parsed only if at least two bytes remain after the first one,
			// enough for another type. Example: starting at 3 with a 2-byte value, offset becomes
			// 3 + 4 = 7, so a 9-byte packet has bytes 7-8 for a second type, while an 8-byte
			// packet has only one spare byte and skips it.
			if (unencryptedData.length>offset+1){
				byte[] type2=new byte[2];
				ByteArrayUtil.copyBytes(unencryptedData, offset, type2, 0, 2, false);
				// The second value is sized from its own type in the same way. If the packet ends
				// before that value does, the copy fails and the whole action becomes null,
				// including the first value.
				byte[] val2=new byte[2+SensorValue.getEncodedValueSize((int) ByteArrayUtil.readInt(type2, 0, 2, true))];
				
				//put sensortype in val2 array
				System.arraycopy(type2, 0, val2, 0, 2);
				
				//put sensor value in the val2 array
				ByteArrayUtil.copyBytes(unencryptedData, offset+2, val2, 2, val2.length-2, false);				
				
				action.addParameter("SensorValue2",val2);	
			}
			
			// The tid is added after the optional second value, whether or not that value was
			// present.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x27:	// SensorModelApi.readValue
		{
			MeshAction action = new MeshAction("SensorModelApi.readValue", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x27, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			//Get original type from unencryptedData
			byte[] type=new byte[2];
			// Type is read at 3-4 and Type2 at 5-6. Unlike writeValue, no value sizes are looked
			// up, so this layout is fixed at 4 field bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			action.addParameter("Type",type);	
			
			offset+=2;
			byte[] type2=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, type2, 0, 2, false);

			action.addParameter("Type2",type2);	
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x30:	// ActuatorModelApi.getTypes
		{
			MeshAction action = new MeshAction("ActuatorModelApi.getTypes", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x30, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] type=new byte[2];
			// FirstType at 3-4 is the only payload read, as in SensorModelApi.getTypes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			offset+=2;
			action.addParameter("FirstType",type);	
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x33:	// ActuatorModelApi.setValue
		{
			MeshAction action = new MeshAction("ActuatorModelApi.setValue", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x33, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			//value size follows from the sensor type
			byte[] type=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			// Sized exactly as in SensorModelApi.writeValue, with the type prefix kept in the
			// parameter. Only one value is taken, and any bytes after it are not read.
			byte[] val1=new byte[2+SensorValue.getEncodedValueSize((int)ByteArrayUtil.readInt(type, 0, 2, true))];
			
			//put sensortype in val1 array
			System.arraycopy(type, 0, val1, 0, 2);
			
			//put sensor value in the val1 array
			ByteArrayUtil.copyBytes(unencryptedData, offset+2, val1, 2, val1.length-2, false);
			action.addParameter("SensorValue1",val1);	
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x34:	// ActuatorModelApi.getValueAck
		{
			MeshAction action = new MeshAction("ActuatorModelApi.getValueAck", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x34, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] type=new byte[2];
			// The two-byte Type at 3-4 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, type, 0, 2, false);
			offset+=2;
			action.addParameter("Type",type);	
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		case 0x40:	// AssetModelApi.setState
		{
			MeshAction action = new MeshAction("AssetModelApi.setState", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x40, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] interval=new byte[2];
			// The fields run 3-4, 5-6, 7-8, 9, 10 and 11, so the packet needs at least 12 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, interval, 0, 2, false);
			offset+=2;
			action.addParameter("Interval",interval);
				
			byte[] sideEffects=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, sideEffects, 0, 2, false);
			offset+=2;
			action.addParameter("SideEffects",sideEffects);
				
			byte[] toDestinationID=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, toDestinationID, 0, 2, false);
			offset+=2;
			action.addParameter("ToDestinationID",toDestinationID);
			
			byte[] txPower=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, txPower, 0, 1, false);
			offset+=1;
			action.addParameter("TxPower",txPower);
				
			byte[] numAnnounces=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, numAnnounces, 0, 1, false);
			offset+=1;
			action.addParameter("NumAnnounces",numAnnounces);
				
			byte[] announceInterval=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, announceInterval, 0, 1, false);
			offset+=1;
			action.addParameter("AnnounceInterval",announceInterval);
				
			
			action.addParameter("tid", new byte[]{0});
			
			return action;

		}	
		
		case 0x41:	// AssetModelApi.getState
		{
			MeshAction action = new MeshAction("AssetModelApi.getState", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x41, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;

		}	

		case 0x44:	// TrackerModelApi.find
		{
			MeshAction action = new MeshAction("TrackerModelApi.find", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x44, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] devId=new byte[2];
			// The DeviceID read here is a payload field at 3-4, separate from the sender's
			// deviceId taken from bytes 0-1.
			ByteArrayUtil.copyBytes(unencryptedData, offset, devId, 0, 2, false);
			offset+=2;
			action.addParameter("DeviceID",devId);
				
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x47:	// TrackerModelApi.clearCache
		{
			MeshAction action = new MeshAction("TrackerModelApi.clearCache", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x47, opcodeArray, 0, 1, false);
			// Only the opcode is stored; this case adds no tid.
			action.addParameter("opcode",opcodeArray);
				
			
			
			return action;
		}	
				
		case 0x48:	// TrackerModelApi.setProximityConfig
		{
			MeshAction action = new MeshAction("TrackerModelApi.setProximityConfig", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x48, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] zone0Threshold=new byte[1];
			// The three one-byte thresholds are at 3, 4 and 5, then CacheDeleteInterval at 6-7,
			// the two delay bytes at 8 and 9, and ReportDest at 10-11. No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, zone0Threshold, 0, 1, false);
			offset+=1;
			action.addParameter("Zone0RssiThreshold",zone0Threshold);
				
			byte[] zone1Threshold=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, zone1Threshold, 0, 1, false);
			offset+=1;
			action.addParameter("Zone1RssiThreshold",zone1Threshold);
				
			byte[] zone2Threshold=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, zone2Threshold, 0, 1, false);
			offset+=1;
			action.addParameter("Zone2RssiThreshold",zone2Threshold);
				
			byte[] cacheDeleteInterval=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, cacheDeleteInterval, 0, 2, false);
			offset+=2;
			action.addParameter("CacheDeleteInterval",cacheDeleteInterval);
				
			byte[] delayOffset=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, delayOffset, 0, 1, false);
			offset+=1;
			action.addParameter("DelayOffset",delayOffset);
				
			byte[] delayFactor=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, delayFactor, 0, 1, false);
			offset+=1;
			action.addParameter("DelayFactor",delayFactor);
				
			byte[] reportDest=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, reportDest, 0, 2, false);
			offset+=2;
			action.addParameter("ReportDest",reportDest);
				
			return action;
		}	

		case 0x52:	// ActionModelApi.getActionStatus
		{
			MeshAction action = new MeshAction("ActionModelApi.getActionStatus", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x52, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			// Only the opcode and tid are stored; the payload is not read.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x54:	// ActionModelApi.delete
		{
			MeshAction action = new MeshAction("ActionModelApi.delete", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x54, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] actionId=new byte[4];
			// Four action-ID bytes at 3-6 are kept raw. By contrast, ActionModelApi.get below
			// takes a single ID byte.
			ByteArrayUtil.copyBytes(unencryptedData, offset, actionId, 0, 4, false);
			offset+=4;
			action.addParameter("ActionIDS",actionId);
				
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
				
		case 0x56:	// ActionModelApi.get
		{
			MeshAction action = new MeshAction("ActionModelApi.get", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x56, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] actionId=new byte[1];
			// One ActionID byte at index 3.
			ByteArrayUtil.copyBytes(unencryptedData, offset, actionId, 0, 1, false);
			offset+=1;
			action.addParameter("ActionID",actionId);
				
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	

		case 0x60:	// BeaconModelApi.setStatus
		{
			MeshAction action = new MeshAction("BeaconModelApi.setStatus", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x60, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] beaconType=new byte[1];
			// The fields run BeaconType 3, BeaconInterval 4, MeshInterval 5-6, MeshTime 7 and
			// TXPower 8, so the packet needs at least 9 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, beaconType, 0, 1, false);
			offset+=1;
			action.addParameter("BeaconType",beaconType);
			
			byte[] beaconInterval=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, beaconInterval, 0, 1, false);
			offset+=1;
			action.addParameter("BeaconInterval",beaconInterval);
				
			byte[] meshInterval=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, meshInterval, 0, 2, false);
			offset+=2;
			action.addParameter("MeshInterval",meshInterval);
				
			byte[] meshTime=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, meshTime, 0, 1, false);
			offset+=1;
			action.addParameter("MeshTime",meshTime);

			byte[] txpower=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, txpower, 0, 1, false);
			offset+=1;
			action.addParameter("TXPower",txpower);
				
			
			action.addParameter("tid", new byte[]{0});
			
			return action;

		}	
		
		case 0x62:	// BeaconModelApi.getBeaconStatus
		{
			MeshAction action = new MeshAction("BeaconModelApi.getBeaconStatus", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x62, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] beaconType=new byte[1];
			// The single BeaconType byte at 3 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, beaconType, 0, 1, false);
			offset+=1;
			action.addParameter("BeaconType",beaconType);
							
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		
		case 0x64:	// BeaconModelApi.getTypes
		{
			MeshAction action = new MeshAction("BeaconModelApi.getTypes", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x64, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}	
		
		case 0x68:	// BeaconModelApi.getPayload
		{
			MeshAction action = new MeshAction("BeaconModelApi.getPayload", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x68, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] payloadType=new byte[1];
			// One PayloadType byte at 3 is read, and no tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, payloadType, 0, 1, false);
			offset+=1;
			action.addParameter("PayloadType",payloadType);
				
			return action;
		}	

		case 0x69:	// Beacon_ProxyModelApi.add
		{
			MeshAction action = new MeshAction("Beacon_ProxyModelApi.add", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x69, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] config=new byte[1];
			// The config byte at index 3 packs a device count and flags, which are unpacked below
			// and stored as separate one-byte parameters.
			ByteArrayUtil.copyBytes(unencryptedData, offset, config, 0, 1, false);
			offset+=1;
			
			// The low three bits give the count, from 0 to 7. Example: config 0x63 gives 0x63 &
			// 0x07 = 3 devices.
			int numDevices = (int)(config[0] & 0x07);
			// Bit 0x20 is stored as 1 or 0; for 0x63, 0x63 & 0x20 = 0x20, so hasGroup is 1.
			int hasGroup = ((config[0] & 0x20) > 0) ? 1 : 0;
			// Bit 0x40 gives ClearQueue; for 0x63, 0x63 & 0x40 = 0x40, so doClearQueue is 1.
			int doClearQueue = ((config[0] & 0x40) > 0) ? 1 : 0;
			
			// Each address takes two bytes, so the list is at most 14 bytes, and a count of 0
			// gives an empty array. With 3 devices, the addresses come from bytes 4-9.
			byte[] addrList=new byte[numDevices*2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, addrList, 0, numDevices*2, false);
			
			
			
			action.addParameter("NumDevices",new byte[]{(byte)(numDevices)});
			// The addresses are passed with an element width of 2 and the device count, using the
			// longer addParameter form.
			action.addParameter("DeviceAddresses",addrList,2,numDevices);
			action.addParameter("HasGroupId",new byte[]{(byte)(hasGroup)});
			action.addParameter("ClearQueue",new byte[]{(byte)(doClearQueue)});
				
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x6A:	// Beacon_ProxyModelApi.remove
		{
			MeshAction action = new MeshAction("Beacon_ProxyModelApi.remove", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x6A, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			byte[] config=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, config, 0, 1, false);
			offset+=1;
			
			// The same low-three-bit count as in Beacon_ProxyModelApi.add. This case reads only
			// the 0x20 group bit and not the 0x40 bit.
			int numDevices = (int)(config[0] & 0x07);
			int hasGroup = ((config[0] & 0x20) > 0) ? 1 : 0;
			
			byte[] addrList=new byte[numDevices*2];
			
			// The addresses start right after the config byte, at index 4, and end the payload, so
			// the offset is not advanced.
			ByteArrayUtil.copyBytes(unencryptedData, offset, addrList, 0, numDevices*2, false);
			
			action.addParameter("NumDevices",new byte[]{(byte)(numDevices)});
			action.addParameter("DeviceAddresses",addrList,2,numDevices);
			action.addParameter("HasGroupId",new byte[]{(byte)(hasGroup)});
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x6C:	// Beacon_ProxyModelApi.getStatus
		{
			MeshAction action = new MeshAction("Beacon_ProxyModelApi.getStatus", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x6C, opcodeArray, 0, 1, false);
			// Only the opcode is stored, with no tid.
			action.addParameter("opcode",opcodeArray);

			return action;
		}
		
		case 0x6E:	// Beacon_ProxyModelApi.getDevices
		{
			MeshAction action = new MeshAction("Beacon_ProxyModelApi.getDevices", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x6E, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
			
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x75:	// TimeModelApi.setState
		{
			MeshAction action = new MeshAction("TimeModelApi.setState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x75, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] interval=new byte[2];
			// The two-byte Interval at 3-4 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, interval, 0, 2, false);
			offset+=2;
			action.addParameter("Interval",interval);

			action.addParameter("tid", new byte[]{0});
			return action;
		}

		case 0x76:	// TimeModelApi.getState
		{
			MeshAction action = new MeshAction("TimeModelApi.getState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x76, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			return action;
		}

		case 0x78:	// FirmwareModelApi.getVersion
		{
			MeshAction action = new MeshAction("FirmwareModelApi.getVersion", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x78, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0x7A:	// FirmwareModelApi.updateRequired
		{
			MeshAction action = new MeshAction("FirmwareModelApi.updateRequired", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[1];
			ByteArrayUtil.writeInt(0x7A, opcodeArray, 0, 1, false);
			action.addParameter("opcode",opcodeArray);

			// Only the opcode and tid are stored; any payload is not read.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		
		case 0x8100:	// BearerModelApi.setState
		{
			MeshAction action = new MeshAction("BearerModelApi.setState", deviceId, (byte) 0x00, null);
			
			// Extended opcodes are stored as two bytes, and their fields start at index 4.
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8100, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] relayActive=new byte[2];
			// The three two-byte fields take bytes 4-5, 6-7 and 8-9 in the order they are read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, relayActive, 0, 2, false);
			offset+=2;
			action.addParameter("BearerRelayActive",relayActive);
				
			byte[] bearerEn=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, bearerEn, 0, 2, false);
			offset+=2;
			action.addParameter("BearerEnabled",bearerEn);

			byte[] bearerProm=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, bearerProm, 0, 2, false);
			offset+=2;
			action.addParameter("BearerPromiscuous",bearerProm);
				
			action.addParameter("tid", new byte[]{0});
			
			return action;

		}

		case 0x8101:	// BearerModelApi.getState
		{
			MeshAction action = new MeshAction("BearerModelApi.getState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8101, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);

			
			// Only the two-byte opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			return action;

		}
		
		case 0x8200:	// PingModelApi.request
		{
			MeshAction action = new MeshAction("PingModelApi.request", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8200, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);

			byte[] ArbitraryData=new byte[4];
			// ArbitraryData takes bytes 4-7 and RspTTL byte 8, so the packet needs at least 9
			// bytes. No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, ArbitraryData, 0, 4, false);
			offset+=4;
			action.addParameter("ArbitraryData",ArbitraryData);

			byte[] RspTTL=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, RspTTL, 0, 1, false);
			action.addParameter("RspTTL",RspTTL);

			return action;

		}
		
		case 0x8300:	// BatteryModelApi.getState
		{
			MeshAction action = new MeshAction("BatteryModelApi.getState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8300, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			// Only the two-byte opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			return action;
		}
		
		case 0x8400:	// AttentionModelApi.setState
		{
			MeshAction action = new MeshAction("AttentionModelApi.setState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8400, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);

			byte[] attractedAttention=new byte[1];
			// The offset is not moved after this byte. Instead, Duration is read at offset+1 just
			// below.
			ByteArrayUtil.copyBytes(unencryptedData, offset, attractedAttention, 0, 1, false);
			action.addParameter("AttractAttention",attractedAttention);

			byte[] duration=new byte[2];
			// With a two-byte opcode, AttractAttention is byte 4 and Duration is bytes 5-6, so the
			// packet needs at least 7 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset+1, duration, 0, 2, false);
			offset+=2;
			action.addParameter("Duration",duration);

			action.addParameter("tid", new byte[]{0});
			
			return action;

		}
		
		case 0x8901:	// PowerModelApi.setState
		{
			MeshAction action = new MeshAction("PowerModelApi.setState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8901, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] state=new byte[1];
			// The one-byte State at index 4 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, state, 0, 1, false);
			offset+=1;
			action.addParameter("State",state);
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x8903:	// PowerModelApi.toggleState
		{
			MeshAction action = new MeshAction("PowerModelApi.toggleState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8903, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			// Toggling stores no payload, just the opcode and tid.
			action.addParameter("tid", new byte[]{0});

			return action;
		}
		
		case 0x8904:	// PowerModelApi.getState
		{
			MeshAction action = new MeshAction("PowerModelApi.getState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8904, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			return action;
		}

		case 0x8A01:	// LightModelApi.setLevel
		{
			MeshAction action = new MeshAction("LightModelApi.setLevel", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A01, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] level=new byte[1];
			// The one-byte Level at index 4 is the only payload read.
			ByteArrayUtil.copyBytes(unencryptedData, offset, level, 0, 1, false);
			offset+=1;
			action.addParameter("Level",level);
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x8A03:	// LightModelApi.setRgb
		{			
			MeshAction action = new MeshAction("LightModelApi.setRgb", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A03, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
    	
			byte[] level=new byte[1];
			// Level, Red, Green and Blue take bytes 4 to 7, and ColorDuration takes 8-9, so the
			// packet needs at least 10 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, level, 0, 1, false);
			offset+=1;
			action.addParameter("Level",level);
			
			byte[] red=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, red, 0, 1, false);
			offset+=1;
			action.addParameter("Red",red);
			
			byte[] green=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, green, 0, 1, false);
			offset+=1;
			action.addParameter("Green",green);
			
			byte[] blue=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, blue, 0, 1, false);
			offset+=1;
			action.addParameter("Blue",blue);
			
			byte[] colorDuration=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, colorDuration, 0, 2, false);
			offset+=2;
			action.addParameter("ColorDuration",colorDuration);
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
			
		case 0x8A05:	// LightModelApi.setPowerLevel
		{
			MeshAction action = new MeshAction("LightModelApi.setPowerLevel", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A05, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] power=new byte[1];
			// The fields run Power 4, Level 5, LevelDuration 6-7, Sustain 8-9 and Decay 10-11, so
			// the packet needs at least 12 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, power, 0, 1, false);
			offset+=1;
			action.addParameter("Power",power);
			
			byte[] level=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, level, 0, 1, false);
			offset+=1;
			action.addParameter("Level",level);
			
			byte[] levelDuration=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, levelDuration, 0, 2, false);
			offset+=2;
			action.addParameter("LevelDuration",levelDuration);
			
			byte[] sustain=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, sustain, 0, 2, false);
			offset+=2;
			action.addParameter("Sustain",sustain);
			
			byte[] decay=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, decay, 0, 2, false);
			offset+=2;
			action.addParameter("Decay",decay);
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x8A06:	// LightModelApi.setColorTemp
		{
			MeshAction action = new MeshAction("LightModelApi.setColorTemp", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A06, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] colorTemperature=new byte[2];
			// ColorTemperature takes bytes 4-5 and TempDuration bytes 6-7.
			ByteArrayUtil.copyBytes(unencryptedData, offset, colorTemperature, 0, 2, false);
			offset+=2;
			action.addParameter("ColorTemperature",colorTemperature);
			
			byte[] tempDuration=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, tempDuration, 0, 2, false);
			offset+=2;
			action.addParameter("TempDuration",tempDuration);
			
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		
		case 0x8A07:	// LightModelApi.getState
		{
			MeshAction action = new MeshAction("LightModelApi.getState", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A07, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}		

		case 0x8A0A:	// LightModelApi.setWhite
		{
			MeshAction action = new MeshAction("LightModelApi.setWhite", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A0A, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			byte[] level=new byte[1];
			// Level is byte 4 and Duration bytes 5-6. Unlike AttentionModelApi.setState, this case
			// advances the offset after each field.
			ByteArrayUtil.copyBytes(unencryptedData, offset, level, 0, 1, false);
			offset+=1;
			action.addParameter("Level",level);
			
			byte[] duration=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, duration, 0, 2, false);
			offset+=2;
			action.addParameter("Duration",duration);
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}
		case 0x8A0C:	// LightModelApi.getWhite
		{
			MeshAction action = new MeshAction("LightModelApi.getWhite", deviceId, (byte) 0x00, null);
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0x8A0C, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
			
			// Only the opcode and tid are stored.
			action.addParameter("tid", new byte[]{0});
			
			return action;
		}

		case 0xEF01:	// TuningModelApi.probe
		{
			MeshAction action = new MeshAction("TuningModelApi.probe", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF01, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] txRateAndPower=new byte[2];
			// The fields span bytes 4-9: a two-byte rate-and-power field followed by four one-byte
			// values. No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, txRateAndPower, 0, 2, false);
			offset+=2;
			action.addParameter("TransmissionRateAndTxPower",txRateAndPower);
				
			byte[] audibleNeigh=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, audibleNeigh, 0, 1, false);
			offset+=1;
			action.addParameter("NumAudibleNeighbours",audibleNeigh);
			
			byte[] numNeigh=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, numNeigh, 0, 1, false);
			offset+=1;
			action.addParameter("AverageNumNeighbours",numNeigh);	
		

			byte[] scanDutyCycle=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, scanDutyCycle, 0, 1, false);
			offset+=1;
			action.addParameter("ScanDutyCycle",scanDutyCycle);
				
			byte[] batteryState=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, batteryState, 0, 1, false);
			offset+=1;
			action.addParameter("BatteryState",batteryState);

			return action;

		}
		case 0xEF02:	// TuningModelApi.getStats
		{
			MeshAction action = new MeshAction("TuningModelApi.getStats", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF02, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] missingReplyParts=new byte[4];
			// The four MissingReplyParts bytes at 4-7 are kept raw, and no tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, missingReplyParts, 0, 4, false);
			offset+=4;
			action.addParameter("MissingReplyParts",missingReplyParts);
			
			return action;
		}	
		
		case 0xEF05:	// TuningModelApi.setConfig
		{
			MeshAction action = new MeshAction("TuningModelApi.setConfig", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF05, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);

			byte[] numeratorHighTrafficNeighRatio=new byte[1];
			// The seven one-byte fields occupy bytes 4 to 10 in the order they are read, so the
			// packet needs at least 11 bytes.
			ByteArrayUtil.copyBytes(unencryptedData, offset, numeratorHighTrafficNeighRatio, 0, 1, false);
			offset+=1;
			action.addParameter("NumeratorHighTrafficNeighRatio",numeratorHighTrafficNeighRatio);
				
			byte[] numeratorNormalTrafficNeighRatio=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, numeratorNormalTrafficNeighRatio, 0, 1, false);
			offset+=1;
			action.addParameter("NumeratorNormalTrafficNeighRatio",numeratorNormalTrafficNeighRatio);
				
			byte[] denominatorTrafficNeighRatio=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, denominatorTrafficNeighRatio, 0, 1, false);
			offset+=1;
			action.addParameter("DenominatorTrafficNeighRatio",denominatorTrafficNeighRatio);
					
			byte[] normalGoalValue=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, normalGoalValue, 0, 1, false);
			offset+=1;
			action.addParameter("NormalGoalValue",normalGoalValue);
			
			
			byte[] highGoalValue=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, highGoalValue, 0, 1, false);
			offset+=1;
			action.addParameter("HighGoalValue",highGoalValue);

			byte[] currentScanDutyCycle=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, currentScanDutyCycle, 0, 1, false);
			offset+=1;
			action.addParameter("CurrentScanDutyCycle",currentScanDutyCycle);
			
			byte[] ackRequest=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, ackRequest, 0, 1, false);
			offset+=1;
			action.addParameter("AckRequest",ackRequest);

			// A tid is added here, unlike the other TuningModelApi cases above.
			action.addParameter("tid", new byte[]{0});

			return action;
		}	
		
		case 0xEF10:	// ExtensionModelApi.request
		{
			MeshAction action = new MeshAction("ExtensionModelApi.request", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF10, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] extensionHash=new byte[6];
			// ExtensionHash takes bytes 4-9, ProposedOpCode 10-11 (kept raw, not matched against
			// this switch) and Range byte 12. No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, extensionHash, 0, 6, false);
			offset+=6;
			action.addParameter("ExtensionHash",extensionHash);
				
			byte[] proposedOpCode=new byte[2];
			ByteArrayUtil.copyBytes(unencryptedData, offset, proposedOpCode, 0, 2, false);
			offset+=2;
			action.addParameter("ProposedOpCode",proposedOpCode);

			byte[] range=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, range, 0, 1, false);
			offset+=1;
			action.addParameter("Range",range);
	
			return action;

		}
		
		case 0xEF40:	// DiagnosticModelApi.state
		{
			MeshAction action = new MeshAction("DiagnosticModelApi.state", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF40, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);
				
			byte[] flag=new byte[2];
			// Flag takes bytes 4-5, followed by one byte each for Mode, RSSI and RSSI_BIN at 6, 7
			// and 8. No tid is added.
			ByteArrayUtil.copyBytes(unencryptedData, offset, flag, 0, 2, false);
			offset+=2;
			action.addParameter("Flag",flag);
			
			byte[] mode=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, mode, 0, 1, false);
			offset+=1;
			action.addParameter("Mode",mode);
			
			byte[] rssi=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, rssi, 0, 1, false);
			offset+=1;
			action.addParameter("RSSI",rssi);
			
			byte[] rssiBin=new byte[1];
			ByteArrayUtil.copyBytes(unencryptedData, offset, rssiBin, 0, 1, false);
			offset+=1;
			action.addParameter("RSSI_BIN",rssiBin);
				
			return action;
		}
		
		case 0xEF41:	// DiagnosticModelApi.getStats
		{
			MeshAction action = new MeshAction("DiagnosticModelApi.getStats", deviceId, (byte) 0x00, null);
			
			byte[] opcodeArray=new byte[2];
			ByteArrayUtil.writeInt(0xEF41, opcodeArray, 0, 2, false);
			action.addParameter("opcode",opcodeArray);

			byte[] flag=new byte[2];
			// The two-byte Flag at 4-5 is the last field, so the offset is not advanced.
			ByteArrayUtil.copyBytes(unencryptedData, offset, flag, 0, 2, false);

			action.addParameter("Flag",flag);
			action.addParameter("tid", new byte[]{0});
			
			return action;		
		}
	}
		
		// Reached only when the opcode matches no case, including a lone opcode byte that reads as
		// negative. The result is the same null that parseAction returns for a short packet.
		return null;
	}
	
}
