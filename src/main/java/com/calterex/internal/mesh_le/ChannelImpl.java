/*
 * Runs both sides of a MASP association handshake, and a later network key and IV distribution, as
 * a table-driven state machine built on Channel. The constructor registers numbered states. Each
 * state maps an incoming packet's first byte (see extractStateKey) to a handler object. A handler
 * reads the packet, updates fields shared across the whole class, calls setState to choose the
 * next state and returns the packets to send. Both handshake paths trade 8-byte chunks of a
 * 48-byte public key, derive dhmKey, swap HMAC confirmations before revealing nonces, then move an
 * encrypted device id and a 16-byte network key. Results and progress leave as Messages to
 * getOutHandler().
 */
package com.calterex.internal.mesh_le;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class ChannelImpl extends Channel {
    private final byte roleFlagB = 3;
    private final byte roleFlagA   = 1;
    private final PacketBuilder appearanceHandler = new AppearanceHandler();
    /**
     * Fed into computeConfirmation together with authCode. It is set by ConfigBundleHandler, by
     * byte 5 of an association request, or by whether MaspThread holds a code for the hash in an
     * association response.
     */
    private boolean hasAuthCode;
    private long authCode;
    private final PacketBuilder assocResponseHandler = new AssocResponseHandler();
    private final BundlePacketBuilder configBundleHandler = new ConfigBundleHandler();
    private final PacketBuilder assocRequestHandler = new AssocRequestHandler();
    private final PacketBuilder pubKeyResponseHandler = new PubKeyResponseHandler();
    private final PacketBuilder pubKeyRequestHandler = new PubKeyRequestHandler();
    private final PacketBuilder pubKeyFinalHandler = new PubKeyFinalHandler();
    private final PacketBuilder deviceIdHandler = new DeviceIdHandler();
    private final PacketBuilder keyIvStatusHandler = new KeyIvStatusHandler();
    private final PacketBuilder ivStatusHandler = new IvStatusResponseHandler();
    private final PacketBuilder keyDistributeHandler = new KeyDistributeHandler();
    private final PacketBuilder ivDistributeHandler = new IvDistributeHandler();
    private final PacketBuilder localConfirmHandler = new LocalConfirmHandler();
    private final PacketBuilder remoteConfirmHandler = new RemoteConfirmHandler();
    private final BundlePacketBuilder configHandler = new AssocConfigHandler();
    private final PacketBuilder uuidHandler = new UuidHandler();
    private final PacketBuilder networkIdHandler = new NetworkIdHandler();
    private final PacketBuilder confirmResponseHandler = new ConfirmResponseHandler();
    private final PacketBuilder confirmRequestHandler = new ConfirmRequestHandler();
    /**
     * Packet source of the advertising state. takePackets hands out the batch stored by
     * onBatchReceived.
     */
    private final PacketSource packetSupplier = new PacketSource() {
        Packet[] takePackets() {
            Packet[] result = null;
            // Returns null when no batch has arrived. Null entries are dropped, and each kept
            // packet goes through onPacketReceived, which bumps a counter byte in place before the
            // packet is returned.
            if (pendingPackets != null) {
                List<Packet> packets = new ArrayList<>();
                Packet[] pending = pendingPackets;
                int count = pending.length;
                for (int i = 0; i < count; i++) {
                    Packet pendingPacket = pending[i];
                    if (pendingPacket != null) {
                        onPacketReceived(pendingPacket);
                        packets.add(pendingPacket);
                    }
                }
                result = (Packet[]) packets.toArray(new Packet[packets.size()]);
            }
            return result;
        }
    };
    private final PacketBuilder resetHandler = new ResetHandler();
    private final PacketBuilder keyConfirmHandler = new KeyConfirmHandler();
    /**
     * Set only by AssocRequestHandler and cleared by initMachine. It picks the message codes in
     * reportProgress (106/216) and processPacket (105/103).
     */
    private boolean inAssociation = false;
    /**
     * Number of 8-byte public key chunks expected from the peer. With 6 chunks, 6 × 8 = 48 bytes,
     * which fills peerKeyParts exactly.
     */
    private byte partCount = (byte) 0;
    /**
     * Peer id set by AssocConfigHandler on entry to state 3. Its first 4 bytes are written into
     * initiator-side packets and read as the UUIDHASH31 int.
     */
    private byte[] uuid = null;
    /**
     * Own id set by ConfigBundleHandler on entry to state 9. It is written with the flag true into
     * responder-side packets.
     */
    private byte[] senderId;
    private int remoteDeviceId;
    private byte assocType;
    private byte[] encNetworkKey;
    /**
     * Shared secret from Crypto.computeSharedSecret over peerKeyParts. Every later mask,
     * confirmation check and distribution HMAC is keyed from it.
     */
    private byte[] dhmKey;
    /**
     * Own public key laid out by endTransaction, Y coordinate in bytes 0-23 and X in bytes 24-47.
     * peerKeyParts collects the peer's 48 bytes in the same chunk order.
     */
    private byte[] localKeyParts = new byte[48];
    private byte[] peerKeyParts = new byte[48];
    private int localDeviceId;
    private byte[] remoteConfirm;
    /**
     * Eight random bytes from MaspThread.fillRandom. The nonce is sent only after this side's
     * confirmation has gone out.
     */
    private byte[] nonce = new byte[8];
    private byte[] localConfirm;
    /**
     * Shared chunk counter. Outgoing key chunks use it as their index, KeyConfirmHandler checks
     * acks against it, and buildNetworkKeyPacket sets it to the network key part being
     * distributed.
     */
    private byte keyStep = (byte) 0;
    private byte[] encDeviceId;
    /**
     * keyPartOffset is the write position for incoming peer key chunks. chunkOffset is the read
     * position for outgoing local chunks; each advances by 8 per chunk.
     */
    private int keyPartOffset = 0;
    private int chunkOffset = 0;
    private Packet[] pendingPackets;
    /**
     * Code reported in message 108. It is 0 when nothing was sent, 1 after the key only, 2 after
     * the IV only, 3 after key and IV, and 4 when DistEndAckHandler finds missing inputs or a MAC
     * mismatch.
     */
    private int secResult;
    private final PacketBuilder distEndAckHandler = new DistEndAckHandler();

    private class AssocConfigHandler extends BundlePacketBuilder {
        private AssocConfigHandler() {
        }

        /**
         * Enter action of state 3. It takes the peer id from the bundle or clears it, and returns
         * null, so nothing is sent on entry.
         */
        Packet[] buildPackets(Bundle param) {
            if (param.containsKey("UUIDHASH31")) {
                uuid = param.getByteArray("UUIDHASH31");
            } else {
                uuid = null;
            }
            return null;
        }
    }

    private class AssocRequestHandler extends PacketBuilder {
        AssocRequestHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Set before the capability check, so the message codes chosen in reportProgress and
            // processPacket switch even when the request is then aborted.
            inAssociation = true;
            // Bit 0 of the 8 bytes at offset 6 must be set; otherwise the association aborts and
            // no reply is sent.
            if ((rx.readLong(6, 8, true) & 1L) == 0L) {
                abortAssociation();
                return null;
            }
            assocType = (byte) 1;
            partCount = (byte) 6;
            // Byte 5 equal to 1 turns on hasAuthCode, replacing whatever ConfigBundleHandler set.
            hasAuthCode = rx.readByte(5) == 1;
            // The 7-byte reply holds opcode 3 in byte 0, own id in bytes 1-4, role 1 in byte 5 and
            // the next MaspThread sequence number in byte 6.
            Packet assocResponse = new Packet(Packet.PacketType.MASP, 7);
            assocResponse.writeByte((byte) 3, 0);
            assocResponse.writeBytesFlagged(senderId, 0, 1, 4, true);
            assocResponse.writeByte((byte) 1, 5);
            assocResponse.writeByte((byte) MaspThread.getInstance().nextSequence(), 6);
            setState(10);
            // Loads the local public key and zeroes the chunk counters, so PubKeyResponseHandler
            // in state 10 can answer the first peer chunk with local chunk 0.
            endTransaction();
            reportProgress(1, "Got association request");
            return new Packet[]{assocResponse};
        }
    }

    private class AssocResponseHandler extends PacketBuilder {
        AssocResponseHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            reportProgress(1, "Got association response");
            // Bytes 1-4 of the response select the stored auth code. When none exists, authCode is
            // zeroed so computeConfirmation still gets a fixed 8-byte value.
            int hash = rx.readInt(1, 4, true);
            if (MaspThread.getInstance().hasAuthCode(hash)) {
                hasAuthCode = true;
                authCode = MaspThread.getInstance().getAuthCode(hash);
            } else {
                authCode = 0L;
                hasAuthCode = false;
            }
            // Only role 1 continues: it uses 6 chunks, loads the key, moves to state 4 and sends
            // local chunk 0 through getHandler. Every other path, role 3 included, ends in
            // abortAssociation with nothing sent.
            byte respRole = rx.readByte(5);
            if (respRole == (byte) 3) {
                partCount = (byte) 8;
                assocType = (byte) 3;
            } else if (respRole == (byte) 1) {
                assocType = (byte) 1;
                partCount = (byte) 6;
                endTransaction();
                setState(4);
                return new Packet[]{getHandler()};
            }
            abortAssociation();
            return null;
        }
    }

    private class AppearanceHandler extends PacketBuilder {
        AppearanceHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Packets under 16 bytes only finish. Longer ones carry a hash in bytes 1-4, a 3-byte
            // appearance at 5 and a 9-byte name at 8. The name is decoded with the platform
            // default charset and everything is posted as message 100 after requestFinish.
            if (rx.getLength() < 16) {
                requestFinish();
            } else {
                int hash = rx.readInt(1, 4, true);
                byte[] appearance = rx.readBytes(5, 3, true);
                byte[] nameBytes = rx.readBytes(8, 9, false);
                requestFinish();
                Bundle b = new Bundle();
                Message msgOut = Message.obtain(getOutHandler(), 100);
                b.putByteArray("APPEARANCE", appearance);
                b.putString("SHORTNAME", new String(nameBytes));
                b.putInt("UUIDHASH31", hash);
                msgOut.setData(b);
                msgOut.sendToTarget();
            }
            return null;
        }
    }

    private class UuidHandler extends PacketBuilder {
        UuidHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // The same 16 bytes are read twice, with the readBytes flag false and true. The false
            // copy feeds both hashes. The true copy gives the UUID's high and low halves from its
            // first and last 8 bytes. Message 101 also carries RSSI and the packet option as TTL.
            byte[] digestBytes = rx.readBytes(1, 16, false);
            byte[] indexBytes = rx.readBytes(1, 16, true);
            int ttl = rx.getOption();
            int uuidHash31 = (int) Crypto.hashToLong(digestBytes, false, true);
            long uuidHash64 = Crypto.hashToLong(digestBytes, false, false);
            ParcelUuid uuidId = new ParcelUuid(new UUID(ByteArrayUtil.readLong(indexBytes, 0, 8, false), ByteArrayUtil.readLong(indexBytes, 8, 8, false)));
            requestFinish();
            Bundle b = new Bundle();
            Message msgOut = Message.obtain(getOutHandler(), 101);
            b.putParcelable("UUID", uuidId);
            b.putInt("UUIDHASH31", uuidHash31);
            b.putLong("UUIDHASH64", uuidHash64);
            b.putInt("RSSI", rx.getRssi());
            b.putInt("TTL", ttl);
            msgOut.setData(b);
            msgOut.sendToTarget();
            return null;
        }
    }

    public class NetworkIdHandler extends PacketBuilder {
        public NetworkIdHandler() {
        }

        @Override // com.calterex.internal.mesh_le.PacketBuilder
        Packet[] buildPackets(Packet rx, Bundle param, int msgType) {
            // Posts the device id from bytes 1-2 and the 14-byte network id from byte 3 as message
            // 207. The state does not change and nothing is sent.
            Message msgOut = Message.obtain(getOutHandler(), 207);
            Bundle b = new Bundle();
            int srcDeviceId = rx.readInt(1, 2, true);
            byte[] networkId = rx.readBytes(3, 14, false);
            b.putInt("DeviceIdSrc", srcDeviceId);
            b.putByteArray("NetworkId", networkId);
            msgOut.setData(b);
            msgOut.sendToTarget();
            return null;
        }
    }

    private class PubKeyResponseHandler extends PacketBuilder {
        PubKeyResponseHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // The chunk index must equal keyPartOffset / 8, the next expected index. Duplicates
            // and out-of-order chunks return null without a state change. Example: after parts 0
            // and 1, keyPartOffset is 16, so only part 2 is accepted.
            byte keyPart = rx.readByte(5);
            if (keyPart != (byte) (keyPartOffset / 8)) {
                return null;
            }
            rx.copyTo(6, peerKeyParts, keyPartOffset, 8);
            keyPartOffset += 8;
            // With partCount 6, parts 0-4 lead to state 11 and part 5 completes the 48 bytes,
            // derives dhmKey and leads to state 12. In every accepted case one local chunk is
            // returned, so peer chunk n is answered by local chunk n.
            if (keyPart < partCount - 1) {
                setState(11);
            } else {
                dhmKey = Crypto.computeSharedSecret(peerKeyParts);
                setState(12);
            }
            // The progress step is keyPart + 2. For part 5 that is step 7, reported as 700 / 12 =
            // 58%.
            reportProgress(keyPart + 1 + 1, "Public key response received (" + (keyPart + 1) + "/" + partCount + ")");
            return new Packet[]{sendPacketMessage()};
        }
    }

    private class PubKeyRequestHandler extends PacketBuilder {
        PubKeyRequestHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            byte keyPart = rx.readByte(5);
            // Only parts 0 and 1 are accepted. Each is copied into the 16-byte encNetworkKey at
            // part × 8 and acknowledged with opcode 13 carrying the same index in byte 5.
            if (keyPart < (byte) 0 || keyPart >= (byte) 2) {
                return null;
            }
            rx.copyTo(6, encNetworkKey, keyPart * 8, 8);
            reportProgress(keyPart + 1 + 10, "Public key received (" + (keyPart + 1) + "/" + partCount + ")");
            Packet returnPacket = new Packet(Packet.PacketType.MASP, 7);
            returnPacket.writeByte((byte) 13, 0);
            returnPacket.writeBytesFlagged(senderId, 0, 1, 4, true);
            returnPacket.writeInt(keyPart, 5, 1, true);
            returnPacket.writeByte((byte) 0, 6);
            // After part 1, the whole key is unmasked with dhmKey, byte-reversed and posted as
            // message 104 with dhmKey and the peer's device id. The machine finishes, yet the ack
            // for part 1 is still returned.
            if (keyPart == (byte) 1) {
                byte[] rawNetworkKey;
                try {
                    rawNetworkKey = Crypto.maskData(encNetworkKey, dhmKey, "NetworkKey");
                } catch (InvalidKeyException e) {
                    Log.e("Mesh:MaspStateMachine", "Invalid key when decrypting device id!");
                    abortAssociation();
                    return null;
                }
                requestFinish();
                // The int placed under UUIDHASH31 here comes from this side's own senderId, not
                // from the peer.
                int deviceId = ByteArrayUtil.readInt(senderId, 0, 4, true);
                Message completeMsg = Message.obtain(getOutHandler(), 104);
                Bundle msgData = new Bundle();
                ByteArrayUtil.reverse(rawNetworkKey);
                msgData.putByteArray("_NetworkKey", rawNetworkKey);
                msgData.putInt("UUIDHASH31", deviceId);
                msgData.putByteArray("EXTRA_RESET_KEY", dhmKey);
                msgData.putInt("DeviceIdSrc", remoteDeviceId);
                completeMsg.setData(msgData);
                completeMsg.sendToTarget();
            }
            return new Packet[]{returnPacket};
        }
    }

    private class ConfirmResponseHandler extends PacketBuilder {
        ConfirmResponseHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Keeps the peer's 8-byte confirmation for ConfirmRequestHandler. Only after storing
            // it does this side reveal its own nonce in opcode 8, moving to state 6.
            reportProgress(8, "Got confirm rsp");
            remoteConfirm =  rx.readBytes(5, 8, false);
            Packet reqRandPacket = new Packet(Packet.PacketType.MASP, 14);
            reqRandPacket.writeByte((byte) 8, 0);
            reqRandPacket.writeBytesFlagged(uuid, 0, 1, 4, false);
            reqRandPacket.writeBytesFlagged(nonce, 0, 5, 8, false);
            reqRandPacket.writeByte((byte) 0, 13);
            setState(6);
            return new Packet[]{reqRandPacket};
        }
    }

    private class ConfirmRequestHandler extends PacketBuilder {
        ConfirmRequestHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Recomputes the peer's confirmation from peerKeyParts and the nonce just received. A
            // mismatch aborts. A match sends the 2-byte encDeviceId prepared by PubKeyFinalHandler
            // as opcode 10 and moves to state 7.
            byte[] remoteNonce =  rx.readBytes(5, 8, false);
            byte[] expectedConfirm;
            try {
                expectedConfirm = computeConfirmation(peerKeyParts, remoteNonce, assocType, hasAuthCode, authCode);
            } catch (InvalidKeyException e) {
                Log.e("Mesh:MaspStateMachine", "Invalid key when generating remote confirmation.");
                abortAssociation();
                return null;
            }
            if (Arrays.equals(remoteConfirm, expectedConfirm)) {
                Packet newPacket = new Packet(Packet.PacketType.MASP, 8);
                newPacket.writeByte((byte) 10, 0);
                newPacket.writeBytesFlagged(uuid, 0, 1, 4, false);
                newPacket.writeBytesFlagged(encDeviceId, 0, 5, 2, false);
                newPacket.writeByte((byte) 0, 7);
                reportProgress(9, "Sending encrypted device id");
                setState(7);
                return new Packet[]{newPacket};
            }
            abortAssociation();
            return null;
        }
    }

    private class ResetHandler extends PacketBuilder {
        ResetHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Acknowledgement of the device id. keyStep restarts at 0 so cancelTimeout sends the
            // first half of encNetworkKey, and state 8 waits for its ack.
            keyStep = (byte) 0;
            setState(8);
            return new Packet[]{cancelTimeout()};
        }
    }

    private class KeyConfirmHandler extends PacketBuilder {
        KeyConfirmHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // The ack must name the part just sent, keyStep − 1; anything else is ignored. The
            // first ack (part 0, keyStep 1) triggers part 1. The second (part 1, keyStep 2) clears
            // the stored auth code, finishes and posts message 102 with dhmKey and the local
            // device id.
            if (rx.readByte(5) != keyStep - 1) {
                return null;
            }
            if (keyStep == 2) {
                int uuidHash31 = ByteArrayUtil.readInt(uuid, 0, 4, true);
                MaspThread.getInstance().clearAuthCode(uuidHash31);
                requestFinish();
                Bundle b = new Bundle();
                Message out = Message.obtain(getOutHandler(), 102);
                b.putInt("UUIDHASH31", uuidHash31);
                b.putInt("DeviceIdSrc", localDeviceId);
                b.putByteArray("EXTRA_RESET_KEY", dhmKey);
                b.putInt("MESHREQUESTID", getUniqueHandle());
                out.setData(b);
                out.sendToTarget();
                return null;
            }
            setState(8);
            return new Packet[]{cancelTimeout()};
        }
    }

    private class DeviceIdHandler extends PacketBuilder {
        DeviceIdHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // The 2-byte field is unmasked with dhmKey under the "DeviceID" label into
            // remoteDeviceId. encNetworkKey is allocated at 16 bytes here, before
            // PubKeyRequestHandler copies into it. The reply is opcode 11 and the state becomes
            // 15; on InvalidKeyException it aborts with no reply.
            byte[] encryptedField =  rx.readBytes(5, 2, false);
            Packet returnPacket = new Packet(Packet.PacketType.MASP, 6);
            returnPacket.writeByte((byte) 11, 0);
            returnPacket.writeBytesFlagged(senderId, 0, 1, 4, true);
            returnPacket.writeByte((byte) 0, 5);
            try {
                remoteDeviceId = ByteArrayUtil.readInt(Crypto.maskData(encryptedField, dhmKey, "DeviceID"), 0, 2, true);
                encNetworkKey = new byte[16];
                setState(15);
                reportProgress(10, "Expecting key");
                return new Packet[]{returnPacket};
            } catch (InvalidKeyException e) {
                Log.e("Mesh:MaspStateMachine", "Invalid key when decrypting device id!");
                abortAssociation();
                return null;
            }
        }
    }

    private class KeyDistributeHandler extends PacketBuilder {
        KeyDistributeHandler() {
        }

        @Override
        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Every input comes from the param bundle, not from the ack packet. keyStep tells
            // which network key half was just acknowledged.
            byte[] dhmKey = param.getByteArray("Dhm_key");
            byte[] rnd0 = param.getByteArray("RND0");
            byte[] rnd1 = param.getByteArray("RND1");
            int srcDeviceId = param.getInt("DeviceIdSrc");
            byte[] networkIv = param.getByteArray("NetworkIv");
            byte[] networkKey = param.getByteArray("_NetworkKey");
            // keyStep 1 means both halves are sent. A stored STATUS_KEY_IV of 3 sends the IV next
            // with secResult 3; any other value ends with secResult 1.
            if (keyStep == (byte) 1) {
                int key_iv_result = param.getInt("STATUS_KEY_IV");
                if (key_iv_result == 3) {
                    secResult = 3;
                    return new Packet[]{buildNetworkIvPacket(srcDeviceId, rnd0, rnd1, dhmKey, networkIv)};
                }
                return new Packet[]{buildKeyDistributionEndPacket(srcDeviceId, dhmKey, rnd0, rnd1, networkIv, networkKey, 1)};
            } else if (keyStep == 0) {
                return new Packet[]{buildNetworkKeyPacket(srcDeviceId, rnd0, rnd1, dhmKey, 1, networkKey)};
            } else {
                Log.e("Mesh:MaspStateMachine", "Invalid state for key distribution.");
                requestFinish();
                return null;
            }
        }
    }

    private class IvDistributeHandler extends PacketBuilder {
        IvDistributeHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // After the IV ack, sends the end packet carrying the secResult saved when the IV
            // packet was chosen (2 or 3).
            byte[] dhmKey = param.getByteArray("Dhm_key");
            byte[] rnd0 = param.getByteArray("RND0");
            byte[] rnd1 = param.getByteArray("RND1");
            byte[] networkIv = param.getByteArray("NetworkIv");
            byte[] networkKey = param.getByteArray("_NetworkKey");
            int srcDeviceId = param.getInt("DeviceIdSrc");
            return new Packet[]{buildKeyDistributionEndPacket(srcDeviceId, dhmKey, rnd0, rnd1, networkIv, networkKey, secResult)};
        }
    }

    private class KeyIvStatusHandler extends PacketBuilder {
        KeyIvStatusHandler() {
        }

        @Override
        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // The device id comes from packet bytes 1-2 and the status from byte 7. The mapped
            // value is written to STATUS_KEY_IV in param, the key KeyDistributeHandler reads
            // later.
            byte[] dhmKey = param.getByteArray("Dhm_key");
            byte[] networkIv = param.getByteArray("NetworkIv");
            byte[] rnd0 = param.getByteArray("RND0");
            byte[] rnd1 = param.getByteArray("RND1");
            byte ks_status = rx.readByte(7);
            byte[] networkKey = param.getByteArray("_NetworkKey");
            byte[] nfcStatus = rx.readBytes(5, 2, true);
            int srcDeviceId = rx.readInt(1, 2, true);
            byte[] rndSeq = new byte[(rnd1.length + 2)];
            int ksStatus = 0;
            // 0xFF: nothing to send, 0xF0: key needed, 0x0F: IV needed, otherwise both.
            if ((ks_status & 255) == 255) {
                ksStatus = 0;
            } else if ((ks_status & 255) == 240) {
                ksStatus = 1;
            } else if ((ks_status & 255) == 15) {
                ksStatus = 2;
            } else {
                ksStatus = 3;
            }
            param.putInt("STATUS_KEY_IV", ksStatus);
            // Example: status 0xF0 maps to 1 and starts with key part 0. After both halves,
            // KeyDistributeHandler sees 1, not 3, and ends with secResult 1. Status 0x0F maps to 2
            // and sends the IV directly with secResult 2.
            if (ksStatus == 0) {
                return new Packet[]{buildKeyDistributionEndPacket(srcDeviceId, dhmKey, rnd0, rnd1, networkIv, networkKey, 0)};
            } else if (ksStatus == 1 || ksStatus == 3) {
                return new Packet[]{buildNetworkKeyPacket(srcDeviceId, rnd0, rnd1, dhmKey, 0, networkKey)};
            } else if (ksStatus == 2) {
                secResult = 2;
                return new Packet[]{buildNetworkIvPacket(srcDeviceId, rnd0, rnd1, dhmKey, networkIv)};
            } else {
                throw new IllegalArgumentException("Invalid status_case.");
            }
        }
    }

    private class IvStatusResponseHandler extends PacketBuilder {
        IvStatusResponseHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            byte[] dhmKey = param.getByteArray("Dhm_key");
            byte[] networkIv = param.getByteArray("NetworkIv");
            byte[] rnd0 = param.getByteArray("RND0");
            byte[] networkKey = param.getByteArray("_NetworkKey");
            // The 6-byte HMAC sits at bytes 9-14 and the 4-byte RND1 at bytes 5-8. RND1 is stored
            // back into param for the handlers that follow.
            byte[] ivHash =  rx.readBytes(9, 6, false);
            byte[] rnd1 = rx.readBytes(5, 4, false);
            param.putByteArray("RND1", rnd1);
            int srcDeviceId = param.getInt("DeviceIdSrc");
            byte[] nfcState = new byte[(rnd1.length + 2)];
            boolean matched = false;
            int ks_state_position = 0;
            // Try every status prefix until its HMAC matches the one in the packet.
            for (int i = 0; i <= 3; i++) {
                if (i == 0) {
                    ByteArrayUtil.writeInt(92, nfcState, 0, 1, false);
                    ByteArrayUtil.writeInt(92, nfcState, 1, 1, false);
                } else if (i == 1) {
                    ByteArrayUtil.writeInt(92, nfcState, 0, 1, false);
                    ByteArrayUtil.writeInt(-85, nfcState, 1, 1, false);
                } else if (i == 2) {
                    ByteArrayUtil.writeInt(-85, nfcState, 0, 1, false);
                    ByteArrayUtil.writeInt(92, nfcState, 1, 1, false);
                } else if (i == 3) {
                    ByteArrayUtil.writeInt(-85, nfcState, 0, 1, false);
                    ByteArrayUtil.writeInt(-85, nfcState, 1, 1, false);
                }
                ByteArrayUtil.copyBytes(rnd1, 0, nfcState, 2, rnd1.length, false);
                byte[] nfcHash;
                try {
                    nfcHash = Crypto.hmacSha256(nfcState, dhmKey, 6);
                    matched = Arrays.equals(nfcHash, ivHash);
                    if (matched) {
                        ks_state_position = i;
                        break;
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }
            }
            if (matched) {
                param.putInt("STATUS_KEY_IV", ks_state_position);
                // Index 0 ends with secResult 0 and index 1 sends the IV only with secResult 2.
                // Indexes 2 and 3 start with the key; KeyDistributeHandler then adds the IV only
                // when the stored value is 3.
                if (ks_state_position == 0) {
                    return new Packet[]{buildKeyDistributionEndPacket(srcDeviceId, dhmKey, rnd0, rnd1, networkIv, networkKey, 0)};
                } else if (ks_state_position == 2 || ks_state_position == 3) {
                    return new Packet[]{buildNetworkKeyPacket(srcDeviceId, rnd0, rnd1, dhmKey, 0, networkKey)};
                } else if (ks_state_position == 1) {
                    secResult = 2;
                    return new Packet[]{buildNetworkIvPacket(srcDeviceId, rnd0, rnd1, dhmKey, networkIv)};
                } else {
                    throw new IllegalArgumentException("Invalid status_case.");
                }
            }
            // No candidate matched: a warning is logged, the machine finishes and nothing is sent.
            Log.w("Mesh:MaspStateMachine", "Invalid IV status response packet was ignored.");
            requestFinish();
            return null;
        }
    }

    private class DistEndAckHandler extends PacketBuilder {
        DistEndAckHandler() {
        }

        @Override
        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            byte[] dhmKey = param.getByteArray("Dhm_key");
            byte[] networkIv = param.getByteArray("NetworkIv");
            byte[] rnd0 = param.getByteArray("RND0");
            byte[] networkKey = param.getByteArray("_NetworkKey");
            byte[] rnd1 = param.getByteArray("RND1");
            int srcDeviceId = param.getInt("DeviceIdSrc");
            byte[] mac =  rx.readBytes(5, 6, false);
            // Any missing input sets secResult 4 without checking the 6-byte MAC from bytes 5-10.
            if (networkKey == null || rnd0 == null || rnd1 == null || networkIv == null) {
                Log.d("Mesh:MaspStateMachine", "Null input fields!");
                secResult = 4;
            } else {
                byte[] targetMac;
                // The MAC input order is RND1, RND0, key, IV, then the 2-byte device id, which
                // differs from the order in buildKeyDistributionEndPacket. Example: a 16-byte key,
                // 8-byte IV and 4-byte RND0 and RND1 give 4 + 4 + 16 + 8 + 2 = 34 bytes.
                byte[] sigMacInput = new byte[2 + networkKey.length + networkIv.length + rnd0.length + rnd1.length];
                ByteArrayUtil.copyBytes(rnd1, 0, sigMacInput, 0, rnd1.length, false);
                int offset = 0 + rnd1.length;
                ByteArrayUtil.copyBytes(rnd0, 0, sigMacInput, offset, rnd0.length, false);
                offset += rnd0.length;
                ByteArrayUtil.copyBytes(networkKey, 0, sigMacInput, offset, networkKey.length, false);
                int i = offset + networkKey.length;
                ByteArrayUtil.copyBytes(networkIv, 0, sigMacInput, i, networkIv.length, false);
                i += networkIv.length;
                ByteArrayUtil.writeInt(srcDeviceId, sigMacInput, i, 2, true);
                Log.d("Mesh:MaspStateMachine", "Key Distribution End ACK Signature input built (" + sigMacInput.length + " bytes)");
                try {
                    targetMac = Crypto.hmacSha256(sigMacInput, dhmKey, 6);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }
                // A mismatch overrides the result with 4. A match keeps the secResult stored when
                // the end packet was built.
                if (!Arrays.equals(mac, targetMac)) {
                    secResult = 4;
                }
            }
            // Message 108 is posted on every path, followed by requestFinish.
            Bundle b = new Bundle();
            Message out = Message.obtain(getOutHandler(), 108);
            b.putInt("SECRESULT", secResult);
            b.putInt("MESHREQUESTID", getUniqueHandle());
            b.putInt("DeviceIdSrc", param.getInt("DeviceIdSrc"));
            out.setData(b);
            out.sendToTarget();
            requestFinish();
            return null;
        }
    }

    private class ConfigBundleHandler extends BundlePacketBuilder {
        ConfigBundleHandler() {
        }

        Packet[] buildPackets(Bundle param) {
            // Enter action of state 9. It reads this side's own id and optional auth code from the
            // bundle before any association request arrives.
            if (param.containsKey("UUIDHASH31")) {
                senderId = param.getByteArray("UUIDHASH31");
            } else {
                senderId = null;
            }
            if (param.containsKey("AUTHCODE")) {
                authCode = param.getLong("AUTHCODE") & -1;
                hasAuthCode = true;
            } else {
                hasAuthCode = false;
            }
            return null;
        }
    }

    private class RemoteConfirmHandler extends PacketBuilder {
        RemoteConfirmHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Checks the peer's nonce against the confirmation stored by LocalConfirmHandler. On a
            // match it reveals this side's own nonce as opcode 9 and moves to state 14; otherwise
            // it aborts.
            byte[] remoteNonce =  rx.readBytes(5, 8, false);
            byte[] expectedConfirm;
            try {
                expectedConfirm = computeConfirmation(peerKeyParts, remoteNonce, assocType, hasAuthCode, authCode);
            } catch (InvalidKeyException e) {
                Log.e("Mesh:MaspStateMachine", "Invalid key when generating remote confirmation.");
                abortAssociation();
                return null;
            }
            if (Arrays.equals(remoteConfirm, expectedConfirm)) {
                Packet reqRandPacket = new Packet(Packet.PacketType.MASP, 14);
                reqRandPacket.writeByte((byte) 9, 0);
                reqRandPacket.writeBytesFlagged(senderId, 0, 1, 4, true);
                reqRandPacket.writeBytesFlagged(nonce, 0, 5, 8, false);
                reqRandPacket.writeByte((byte) 0, 13);
                setState(14);
                reportProgress(9, "Remote confirmation received. Sending random response.");
                return new Packet[]{reqRandPacket};
            }
            abortAssociation();
            return null;
        }
    }

    private class LocalConfirmHandler extends PacketBuilder {
        LocalConfirmHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Stores the peer's confirmation, draws a fresh nonce and sends this side's own
            // confirmation over localKeyParts as opcode 7. The nonce stays hidden until
            // RemoteConfirmHandler has verified the peer.
            remoteConfirm =  rx.readBytes(5, 8, false);
            MaspThread.getInstance().fillRandom(nonce);
            try {
                localConfirm = computeConfirmation(localKeyParts, nonce, assocType, hasAuthCode, authCode);
                Packet reqRandPacket = new Packet(Packet.PacketType.MASP, 14);
                reqRandPacket.writeByte((byte) 7, 0);
                reqRandPacket.writeBytesFlagged(senderId, 0, 1, 4, true);
                reqRandPacket.writeBytesFlagged(localConfirm, 0, 5, 8, false);
                reqRandPacket.writeByte((byte) 0, 13);
                setState(13);
                reportProgress(8, "Requesting MASP confirmation");
                return new Packet[]{reqRandPacket};
            } catch (InvalidKeyException e) {
                Log.e("Mesh:MaspStateMachine", "Invalid key when generating local confirmation value.");
                abortAssociation();
                return null;
            }
        }
    }

    private class PubKeyFinalHandler extends PacketBuilder {
        PubKeyFinalHandler() {
        }

        Packet[] buildPackets(Packet rx, Bundle param, int forceOption) {
            // Initiator-side counterpart of PubKeyResponseHandler in state 4, using the same
            // expected-index check on keyPartOffset.
            byte keyPart = rx.readByte(5);
            if (keyPart != (byte) (keyPartOffset / 8)) {
                return null;
            }
            rx.copyTo(6, peerKeyParts, keyPartOffset, 8);
            keyPartOffset += 8;
            reportProgress(keyPart + 1 + 1, "Public key response received (" + (keyPart + 1) + "/" + partCount + ")");
            // On the last part, dhmKey is derived and everything later steps need is prepared:
            // encDeviceId, encNetworkKey, the nonce and localConfirm. A null secret, a device id
            // of −1 or an InvalidKeyException all lead to abortAssociation.
            if (keyPart == partCount - 1) {
                dhmKey = Crypto.computeSharedSecret(peerKeyParts);
                if (dhmKey != null) {
                    localDeviceId = getDeviceIdSrc();
                    // logString is updated before each masking step, so the single catch logs the
                    // step that failed.
                    String logString = "Invalid key when generating encrypted device id.";
                    if (localDeviceId != -1) {
                        // The device id is packed low byte first. Example: 0x0102 becomes {0x02,
                        // 0x01}.
                        byte[] localDeviceIdArray = new byte[] { (byte) (localDeviceId & 255),(byte) ((localDeviceId >> 8) & 255) };
                        try {
                            encDeviceId = Crypto.maskData(localDeviceIdArray, dhmKey, "DeviceID");
                            logString = "Invalid key when generating encrypted network key.";
                            encNetworkKey = Crypto.maskData(Crypto.getKey("NETKEY"), dhmKey, "NetworkKey");
                            MaspThread.getInstance().fillRandom(nonce);
                            logString = "Invalid key when generating local confirmation value.";
                            localConfirm = computeConfirmation(localKeyParts, nonce, assocType, hasAuthCode, authCode);
                            Packet reqRandPacket = new Packet(Packet.PacketType.MASP, 14);
                            reqRandPacket.writeByte((byte) 6, 0);
                            reqRandPacket.writeBytesFlagged(uuid, 0, 1, 4, false);
                            reqRandPacket.writeBytesFlagged(localConfirm, 0, 5, 8, false);
                            reqRandPacket.writeByte((byte) 0, 13);
                            setState(5);
                            return new Packet[]{reqRandPacket};
                        } catch (InvalidKeyException e) {
                            Log.e("Mesh:MaspStateMachine", logString);
                        }
                    } else {
                        Log.e("Mesh:MaspStateMachine", "Invalid mesh device ID.");
                    }
                }
                abortAssociation();
                return null;
            }
            // Not the last part yet: the next local chunk goes out and the state stays 4. Local
            // chunk 0 was sent with the response, so peer parts 0-4 trigger chunks 1-5, which is
            // all 48 bytes.
            setState(4);
            return new Packet[]{getHandler()};
        }
    }

    ChannelImpl(long timeout, Handler handler) {
        // Passes 2, the number of the MASP:IDLE state registered below.
        super(2, timeout, handler);
        // Each putHandler key is an opcode from byte 0. The same opcode can mean different things
        // per state: opcode 4 is handled in both 10 and 11, and opcode 20 goes to
        // KeyDistributeHandler in 17 but to IvDistributeHandler in 18.
        addState(2, "MASP:IDLE").putHandler((byte) 1, this.uuidHandler).putHandler((byte) 0, this.appearanceHandler).putHandler((byte) 16, this.networkIdHandler);
        addState(3, "MASP:STATE_ASSOC_REQUEST_SENT").setEnterAction(this.configHandler).putHandler((byte) 3, this.assocResponseHandler).markReady();
        addState(4, "MASP:STATE_PUB_KEY_REQUEST_SENT").putHandler((byte) 5, this.pubKeyFinalHandler).markReady();
        addState(5, "MASP:STATE_CONFIRM_REQUEST_SENT").putHandler((byte) 7, this.confirmResponseHandler).markReady();
        addState(6, "MASP:STATE_RANDOM_REQUEST_SENT").putHandler((byte) 9, this.confirmRequestHandler).markReady();
        addState(7, "MASP:WAIT_ID_DIST_ACK").putHandler((byte) 11, this.resetHandler).markReady();
        addState(8, "MASP:STATE_KEY_DISTRIBUTE_SENT").putHandler((byte) 13, this.keyConfirmHandler);
        addState(9, "MASP:STATE_ADVERTISE_FOR_ASSOCIATION").setEnterAction(this.configBundleHandler).setPacketSource(this.packetSupplier).putHandler((byte) 2, this.assocRequestHandler).markReady();
        addState(10, "MASP:STATE_ASSOC_RESPONSE_SENT").putHandler((byte) 4, this.pubKeyResponseHandler).markReady();
        addState(11, "MASP:STATE_PUB_KEY_RESPONSE_SENT").putHandler((byte) 4, this.pubKeyResponseHandler).markReady();
        addState(12, "MASP:STATE_PUB_KEY_RESPONSE_SENT_FINAL").putHandler((byte) 6, this.localConfirmHandler).markReady();
        addState(13, "MASP:STATE_CONFIRM_RESPONSE_SENT").putHandler((byte) 8, this.remoteConfirmHandler).markReady();
        addState(14, "MASP:STATE_RANDOM_RESPONSE_SENT").putHandler((byte) 10, this.deviceIdHandler).markReady();
        addState(15, "MASP:STATE_EXPECT_KEY").putHandler((byte) 12, this.pubKeyRequestHandler);
        addState(16, "MASP:STATE_IV_STATUS_SENT").putHandler((byte) 17, this.ivStatusHandler).markReady();
        addState(17, "MASP:STATE_NEW_KEY_REQUEST_SENT").putHandler((byte) 20, this.keyDistributeHandler);
        addState(18, "MASP:STATE_IV_DISTRIBUTION_SENT").putHandler((byte) 20, this.ivDistributeHandler);
        addState(19, "MASP:STATE_DISTRIBUTION_END_SENT").putHandler((byte) 23, this.distEndAckHandler);
        addState(20, "MASP:STATE_WAITING_NK_IV").putHandler((byte) 22, this.keyIvStatusHandler);
    }

    @Override
    protected final int extractStateKey(Packet rx) {
        // Byte 0, the MASP opcode, selects the handler registered for the current state.
        return rx.readByte(0);
    }

    @Override
    protected final void onReset() {
        // Clears the stored auth code for the peer id when one is known, then posts message 223
        // with the request handle.
        Bundle b = new Bundle();
        if (uuid != null) {
            int uuidHash31 = ByteArrayUtil.readInt(uuid, 0, 4, true);
            MaspThread.getInstance().clearAuthCode(uuidHash31);
        }
        Message out = Message.obtain(getOutHandler(), 223);
        b.putInt("MESHREQUESTID", getUniqueHandle());
        out.setData(b);
        out.sendToTarget();
    }

    void initMachine(long now) {
        // Cleared before base initialisation, so progress goes out as message 216 until the next
        // association request sets it again.
        inAssociation = false;
        super.initMachine(now);
    }

    final void onBatchReceived(Packet[] coalescedBatch) {
        // A null batch is ignored, which leaves the previous batch in place for packetSupplier.
        if (coalescedBatch != null) {
            pendingPackets = coalescedBatch;
        }
    }

    @Override
    protected final void onPacketReceived(Packet rx) {
        // Increments the trailing counter byte, whose offset depends on the MASP opcode.
        int toUpdate = 13;
        switch (rx.readByte(0)) {
            case (byte) 0:
            case (byte) 1:
            case (byte) 14:
            case (byte) 16:
                toUpdate = 17;
                break;
            case (byte) 2:
            case (byte) 4:
            case (byte) 5:
            case (byte) 12:
            case (byte) 19:
                toUpdate = 14;
                break;
            case (byte) 3:
            case (byte) 13:
                toUpdate = 6;
                break;
            case (byte) 6:
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
            case (byte) 18:
                break;
            case (byte) 10:
            case (byte) 20:
                toUpdate = 7;
                break;
            case (byte) 11:
                toUpdate = 5;
                break;
            case (byte) 15:
            case (byte) 22:
                toUpdate = 8;
                break;
            case (byte) 17:
            case (byte) 24:
                toUpdate = 15;
                break;
            case (byte) 21:
            case (byte) 23:
                toUpdate = 11;
                break;
            case (byte) 25:
                toUpdate = 9;
                break;
            default:
                toUpdate = 0;
                break;
        }
        // Example: an opcode 3 packet has byte 6 raised by one, and opcode 25 has byte 9. Unlisted
        // opcodes use offset 0, so their opcode byte itself is raised. The byte cast wraps 127 to
        // −128.
        rx.writeByte((byte) (rx.readByte(toUpdate) + 1), toUpdate);
    }

    @Override
    protected final void processPacket(Packet request) {
        // Clears the peer's stored auth code when uuid is known, then posts message 105 if an
        // association request was seen, otherwise 103.
        Bundle b = new Bundle();
        if (uuid != null) {
            int uuidHash31 = ByteArrayUtil.readInt(uuid, 0, 4, true);
            MaspThread.getInstance().clearAuthCode(uuidHash31);
            b.putInt("UUIDHASH31", uuidHash31);
        }
        Message out = Message.obtain(getOutHandler(), inAssociation ? 105 : 103);
        b.putInt("MESHREQUESTID", getUniqueHandle());
        out.setData(b);
        out.sendToTarget();
    }

    private Packet buildNetworkKeyPacket(int localDeviceId, byte[] dhmKeyPrefix, byte[] ksKeyPrefix, byte[] dhmKey, int ks_status, byte[] aesKey) {
        // The 15-byte packet holds opcode 19, the device id in bytes 1-2, a 2-byte HMAC of dhmKey
        // and RND0 in bytes 3-4, the part index in byte 5, an 8-byte key chunk in bytes 6-13 and a
        // sequence number in byte 14. Building it moves to state 17.
        Packet pkt = new Packet(Packet.PacketType.MASP, 15);
        int offset = 0;
        pkt.writeByte((byte) 19, 0);
        pkt.writeInt(localDeviceId, 1, 2, true);
        byte[] hmac;
        try {
            hmac = Crypto.hmacSha256(dhmKey, dhmKeyPrefix, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        pkt.writeBytesFlagged(hmac, 0, 3, 2, false);
        // keyStep becomes the part index, which KeyDistributeHandler reads when the ack arrives.
        keyStep = (byte) ks_status;
        pkt.writeInt(keyStep, 5, 1, true);
        // Only part 0 computes encNetworkKey, by XOR with a mask as long as the key from an HMAC
        // over RND0 followed by RND1. On HMAC failure the machine finishes and null is returned.
        if (keyStep == 0) {
            byte[] hmacInput = new byte[(dhmKeyPrefix.length + ksKeyPrefix.length)];
            ByteArrayUtil.copyBytes(dhmKeyPrefix, 0, hmacInput, 0, dhmKeyPrefix.length, false);
            ByteArrayUtil.copyBytes(ksKeyPrefix, 0, hmacInput, 0 + dhmKeyPrefix.length, ksKeyPrefix.length, false);
            byte[] keyMask;
            try {
                keyMask = Crypto.hmacSha256(hmacInput, dhmKey, aesKey.length);
            } catch (Exception e) {
                keyMask = null;
            }
            if (keyMask == null) {
                Log.e("Mesh:MaspStateMachine", "Error calculating HMAC for network key packet.");
                requestFinish();
                return null;
            }
            encNetworkKey = new byte[aesKey.length];
            while (offset < encNetworkKey.length) {
                encNetworkKey[offset] = (byte) (aesKey[offset] ^ keyMask[offset]);
                ++offset;
            }
        }

        // Part 0 carries bytes 0-7 of the masked key and part 1 carries bytes 8-15.
        pkt.writeBytesFlagged(encNetworkKey, keyStep * 8, 6, 8, false);
        pkt.writeByte((byte) MaspThread.getInstance().nextSequence(), 14);
        setState(17);
        return pkt;
    }

    private Packet buildNetworkIvPacket(int localDeviceId, byte[] dhmKeyPrefix, byte[] ksKeyPrefix, byte[] dhmKey, byte[] aesIv) {
        // The 14-byte packet holds opcode 18, the device id, the same 2-byte HMAC, the masked IV
        // (8 bytes from offset 5) and a sequence number in byte 13. Building it moves to state 18.
        Packet pkt = new Packet(Packet.PacketType.MASP, 14);
        pkt.writeByte((byte) 18, 0);
        pkt.writeInt(localDeviceId, 1, 2, true);
        byte[] hmac;
        try {
            hmac = Crypto.hmacSha256(dhmKey, dhmKeyPrefix, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        pkt.writeBytesFlagged(hmac, 0, 3, 2, false);
        // The IV mask input is RND1 then RND0, the reverse of the key mask order. The mask length
        // follows aesIv.
        byte[] hmacinput = new byte[(ksKeyPrefix.length + dhmKeyPrefix.length)];
        ByteArrayUtil.copyBytes(ksKeyPrefix, 0, hmacinput, 0, ksKeyPrefix.length, false);
        ByteArrayUtil.copyBytes(dhmKeyPrefix, 0, hmacinput, 0 + ksKeyPrefix.length, dhmKeyPrefix.length, false);
        byte[] hmac2;
        try {
            hmac2 = Crypto.hmacSha256(hmacinput, dhmKey, aesIv.length);
        } catch (Exception e) {
            hmac2 = null;
        }
        if (hmac2 == null) {
            Log.e("Mesh:MaspStateMachine", "Error calculating HMAC for network IV packet.");
            requestFinish();
            return null;
        }
        byte[] localEncAesIv = new byte[aesIv.length];
        for (int i = 0; i < localEncAesIv.length; i++) {
            localEncAesIv[i] = (byte) (aesIv[i] ^ hmac2[i]);
        }

        pkt.writeBytesFlagged(localEncAesIv, 0, 5, 8, false);
        pkt.writeByte((byte) MaspThread.getInstance().nextSequence(), 13);
        setState(18);
        return pkt;
    }

    private Packet buildKeyDistributionEndPacket(int localDeviceId, byte[] dhmKey, byte[] rnd0, byte[] rnd1, byte[] netIvArray, byte[] netKeyArray, int secResult) {
        // The 12-byte packet holds opcode 21, the device id, a 2-byte HMAC of dhmKey and RND0, a
        // 6-byte signature at offset 5 and a sequence number in byte 11.
        Packet pkt = new Packet(Packet.PacketType.MASP, 12);
        pkt.writeByte((byte) 21, 0);
        pkt.writeInt(localDeviceId, 1, 2, true);

        byte[] iv_key_hmac;
        try {
            iv_key_hmac = Crypto.hmacSha256(dhmKey, rnd0, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        pkt.writeBytesFlagged(iv_key_hmac, 0, 3, 2, false);

        // Signature input: device id, network key, network IV, RND0, RND1.
        byte[] signature_b = new byte[netKeyArray.length + 2 + netIvArray.length + rnd0.length + rnd1.length];
        ByteArrayUtil.writeInt(localDeviceId, signature_b, 0, 2, true);
        ByteArrayUtil.copyBytes(netKeyArray, 0, signature_b, 2, netKeyArray.length, false);
        int offset = 2 + netKeyArray.length;
        ByteArrayUtil.copyBytes(netIvArray, 0, signature_b, offset, netIvArray.length, false);
        offset += netIvArray.length;
        ByteArrayUtil.copyBytes(rnd0, 0, signature_b, offset, rnd0.length, false);
        ByteArrayUtil.copyBytes(rnd1, 0, signature_b, offset + rnd0.length, rnd1.length, false);
        Log.d("Mesh:MaspStateMachine", "Key Distribution End Signature input built (" + signature_b.length + " bytes)");
        byte[] keSignature;
        try {
            keSignature = Crypto.hmacSha256(signature_b, dhmKey, 6);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }
        pkt.writeBytesFlagged(keSignature, 0, 5, 6, false);
        pkt.writeByte((byte) MaspThread.getInstance().nextSequence(), 11);
        // Stored so that DistEndAckHandler reports this code, unless its own checks replace it
        // with 4.
        this.secResult = secResult;
        setState(19);
        return pkt;
    }

    private byte[] computeConfirmation(byte[] dhmKey, byte[] nonce, byte assocType, boolean hasAuthCode, long authCode) throws InvalidKeyException {
        // The input is defaultIv, then assocType, the auth flag, the key bytes and an 8-byte
        // authCode. With 48 key bytes that is defaultIv.length + 58 bytes. The 8-byte result is
        // sent as a confirmation, or compared with remoteConfirm.
        byte[] confirmInput = new byte[(MaspThread.defaultIv.length + 1 + 1 + dhmKey.length + 8)];
        ByteArrayUtil.copyBytes(MaspThread.defaultIv, 0, confirmInput, 0, MaspThread.defaultIv.length, true);
        int offset = 0 + MaspThread.defaultIv.length;
        confirmInput[offset] = assocType;
        offset++;
        confirmInput[offset] = hasAuthCode ? (byte) 1 : (byte) 0;
        offset++;
        ByteArrayUtil.copyBytes(dhmKey, 0, confirmInput, offset, dhmKey.length, false);
        ByteArrayUtil.writeLong(authCode, confirmInput, offset + dhmKey.length, 8, true);
        return Crypto.hmacSha256(confirmInput, nonce, 8);
    }

    private void reportProgress(int currentStep, String msg) {
        // Example: step 9 gives 900 / 12 = 75, and step 12 gives 100.
        int progressRatio = (int) Math.ceil(currentStep * 100 / 12);
        Bundle b = new Bundle();
        Log.d("Mesh:MaspStateMachine", "* Association Progress: " + currentStep + "/12 - " + msg + " - " + progressRatio + "%");
        Message out = Message.obtain(getOutHandler(), inAssociation ? 106 : 216);
        b.putInt("_ Association progress", progressRatio);
        b.putString("_ Association progress message", msg);
        b.putBoolean("_CANCELLABLE", isReady());
        // UUIDHASH31 is added only when uuid holds at least 4 bytes.
        if (!(uuid == null || uuid.length < 4)) {
            b.putInt("UUIDHASH31", ByteArrayUtil.readInt(uuid, 0, 4, true));
        }
        out.setData(b);
        out.sendToTarget();
    }

    private void endTransaction() {
        // Must run before the first outgoing chunk, because getHandler and sendPacketMessage read
        // localKeyParts at chunkOffset and tag each chunk with keyStep.
        System.arraycopy(Crypto.getPublicY(), 0, localKeyParts, 0, 24);
        System.arraycopy(Crypto.getPublicX(), 0, localKeyParts, 24, 24);
        keyStep = (byte) 0;
        chunkOffset = 0;
        keyPartOffset = 0;
    }

    private Packet getHandler() {
        // Initiator chunk, opcode 4, addressed with uuid. Example: the third call sends
        // localKeyParts bytes 16-23 as part 2.
        Packet newPacket = new Packet(Packet.PacketType.MASP, 15);
        newPacket.writeByte((byte) 4, 0);
        newPacket.writeBytesFlagged(uuid, 0, 1, 4, false);
        newPacket.writeByte(keyStep, 5);
        newPacket.writeBytes(localKeyParts, chunkOffset, 6, 8);
        newPacket.writeByte((byte) 0, 14);
        keyStep = (byte) (keyStep + 1);
        chunkOffset += 8;
        return newPacket;
    }

    private Packet cancelTimeout() {
        // Sends half keyStep of encNetworkKey as opcode 12, then advances keyStep.
        // KeyConfirmHandler therefore expects the ack for keyStep − 1.
        Packet newPacket = new Packet(Packet.PacketType.MASP, 15);
        newPacket.writeByte((byte) 12, 0);
        newPacket.writeBytesFlagged(uuid, 0, 1, 4, false);
        newPacket.writeByte(keyStep, 5);
        newPacket.writeBytesFlagged(encNetworkKey, keyStep * 8, 6, 8, false);
        newPacket.writeByte((byte) 0, 14);
        reportProgress(keyStep + 10, "Sending encrypted network key part " + (keyStep + 1) + "/2");
        keyStep = (byte) (keyStep + 1);
        return newPacket;
    }

    private Packet sendPacketMessage() {
        // Responder chunk, opcode 5, carrying senderId. It advances keyStep and chunkOffset
        // exactly as getHandler does.
        Packet newPacket = new Packet(Packet.PacketType.MASP, 15);
        newPacket.writeByte((byte) 5, 0);
        newPacket.writeBytesFlagged(senderId, 0, 1, 4, true);
        newPacket.writeByte(keyStep, 5);
        newPacket.writeBytes(localKeyParts, chunkOffset, 6, 8);
        newPacket.writeByte((byte) 0, 14);
        keyStep = (byte) (keyStep + 1);
        chunkOffset += 8;
        return newPacket;
    }

    private void abortAssociation() {
        // Every failed check in the handshake ends the current request through this call.
        completeCurrent();
    }
}
