/*
 * Builds and consumes network share strings. A SharedNetwork holds the share settings, and
 * buildShareString turns them into a URL whose body parameter is URL-encoded JSON.
 * joinNetworkForced decodes a share code and takes one of two paths. With a token, it sends a
 * ShareUpdate and reads the role straight from the reply. Without one, it sends a ShareInvite and
 * polls the network manager until the network appears, a rejection is flagged through
 * pendingTokenId, or 30 seconds pass. shareNetwork builds user- or hardware-auth strings locally,
 * but registers token shares with the server first through ShareInfo.
 */
package com.ws.up.frame.network;

import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.TextCodec;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.RequestContext;
import com.ws.up.frame.UniId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkShare {

    private static final String TAG = "g";

    /**
     * Share settings. authType decides which fields buildShareString emits: "shareId" (token auth)
     * emits only the token, while the other kinds emit network, user and target fields.
     */
    public static class SharedNetwork {
        /**
         * Static default copied into each instance's baseUrl when the instance is created, so
         * changing it later does not affect existing objects.
         */
        public static String shareBaseUrl = "https://www.share-host.example/mark/comm";

        public UniId netId, fromUserId;
        /**
         * Defaults to a fresh random UUID. It is the token sent as tokenID when authType is
         * "shareId", and onTokenJoinResult overwrites it with the request's shareId.
         */
        public UniId shareId = new UniId(UUID.randomUUID().toString());
        public UniId toUserId, targetId;
        public String targetType;
        /**
         * Set by the constructors to "user", "hwAll", "hwTag", "hwGroup" or "shareId". It stays ""
         * only if construction fails.
         */
        private String authType = "";
        public String role = "network.user.role.guest";
        public String packageId = null;
        /**
         * Collects operation permissions added by sendPermissionOp. It is only printed here; the
         * JSON from buildShareString does not include it.
         */
        public NetSyncTrans.ShareOps.Permissions permissions = new NetSyncTrans.ShareOps.Permissions();
        /**
         * Defaults to a forever share with endUtc 0. The temporary-share constructor replaces it
         * with a TempShareType.
         */
        public ShareConfig shareConfig = new ForeverShareType();
        public boolean test = false;

        public String baseUrl = shareBaseUrl;

        /**
         * Maps the share kind to authType: not local gives "user", local with no target type gives
         * "hwAll", and "tags", "groups" and "devices" give "hwTag", "hwGroup" and "hwAll". For
         * example, shareToLocal true with "groups" yields "hwGroup". Any other type string throws
         * IllegalArgumentException.
         */
        public SharedNetwork(UniId netId, UniId fromUserId, boolean shareToLocal, String toTargetType, UniId targetId) {
            this.targetId = null;
            this.targetType = null;
            this.packageId = null;
            this.netId = netId;
            this.fromUserId = fromUserId;
            // netId and fromUserId are already assigned when this throws, but the caller never
            // receives the object.
            if (fromUserId==null) {
                throw new IllegalArgumentException("SharedNetwork should exist fromUserId!");
            }
            String authT;
            if (!shareToLocal) {
                authT = "user";
            } else if (toTargetType==null) {
                // no target type: share all devices
                authT = "hwAll";
            } else {
                switch (toTargetType) {
                    case "tags":
                        authT = "hwTag";
                        break;
                    case "groups":
                        authT = "hwGroup";
                        break;
                    case "devices":
                        authT = "hwAll";
                        break;
                    default:
                        throw new IllegalArgumentException("Cannot share network for permTargetType: " + toTargetType);
                }
            }
            this.authType = authT;
            // An operation permission is added only when both the target id and the type are
            // given. A type with no id still sets authType but adds no permission.
            if (targetId != null && toTargetType != null) {
                sendPermissionOp(targetId, toTargetType);
            }
            this.targetId = targetId;
            this.targetType = toTargetType;
        }

        /**
         * Token-based share: authType "shareId" makes buildShareString emit only the random
         * shareId. A null role keeps the guest default.
         */
        public SharedNetwork(UniId netId, String role) {
            // use shareId to access:
            this.netId = netId;
            if (role!=null) {
                this.role = role;
            }
            this.authType = "shareId";
        }
        /**
         * Same as the token constructor, but swaps in a temporary share config whose endUtc is the
         * given value instead of now plus 24 hours.
         */
        public SharedNetwork(UniId netId, String role, long tmpShareEndUtc) {
            // use shareId to access:
            this.netId = netId;
            if (role!=null) {
                this.role = role;
            }
            ShareConfig sc = new TempShareType();
            ((TempShareType)sc).endUtc = tmpShareEndUtc;
            this.shareConfig = sc;
            this.authType = "shareId";
        }
        public void sendPermissionOp(UniId targetId, String targetType) {
            this.permissions.addPerm("network.user.permission.op", targetId, targetType);
        }

        public boolean isTokenAuth() {
            return "shareId".equals(this.authType);
        }
        /**
         * Returns baseUrl + "?body=" + the URL-encoded JSON, or null if encoding fails. The
         * version, uri and method fields are always present.
         */
        public String buildShareString() {
            boolean idAuth = isTokenAuth();
            RequestContext.JsonBuilder builder = new RequestContext.JsonBuilder()
                .put("version", 1).put("uri", "localOp/share").put("method", 2);
            if (idAuth) {
                builder.put("tokenID", shareId);
            } else {
                builder.put("netId", netId).put("userId", fromUserId).put("authType", authType);
                if (targetId != null) {
                    builder.put("targetId", targetId);
                }
                if (targetType != null) {
                    builder.put("targetType", targetType);
                }
                if (packageId != null) {
                    builder.put("packageId", packageId);
                }
                if (test) {
                    builder.put("test", test);
                }
            }
            // apiRoot is added only when the configured API URL does not end with the domain
            // suffix, so a joiner can reach a non-default server.
            if (!SysConfig.apiUrl.endsWith(SysConfig.domainSuffix)) {
                builder.put("apiRoot", SysConfig.apiUrl);
            }
            String jsonBody = builder.toBraced();
            String sBody = null;
            // UTF-8 is a charset every Java platform must support, so the null return is not
            // reached in practice.
            try {
                sBody = URLEncoder.encode(jsonBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            return baseUrl + "?" + "body=" + sBody;
        }
        @Override
        public String toString() {
            return "{ " + "netId: " + netId + ", fromUserId: " + fromUserId + ", toUserId: " + toUserId
                + ", shareId: " + shareId + ", authType: " + authType + ", packageId: " + packageId
                + ", permissions: " + permissions + ", shareConf: " + shareConfig + " }";
        }
    }

    public static class ShareConfig {
        public String shareType;
        /**
         * endUtc is read after startUtc in declaration order, so it defaults to creation time plus
         * 86,400,000 ms (24 × 3600 × 1000, which fits in an int).
         */
        public long startUtc = System.currentTimeMillis(), endUtc = (startUtc + 24 * 3600 * 1000);
        @Override
        public String toString() {
            return "{ " + "shareType: " + shareType + ", startUtc: " + startUtc + ", endUtc: " + endUtc + "}";
        }
    }

    public static class TempShareType extends ShareConfig {
        public TempShareType() {
            super();
            this.shareType = "network.share.type.temp";
        }
    }

    /**
     * An endUtc of 0 is the forever-share value; it overrides the 24-hour default set by the field
     * initialiser.
     */
    public static class ForeverShareType extends ShareConfig {
        public ForeverShareType() {
            super();
            this.shareType = "network.share.type.forever";
            this.endUtc = 0;
        }
    }

    public static class NetworkListener {
    }

    public final CallbackList<NetworkListener> listeners;

    public NetworkShare() {
        this.listeners = new CallbackList<>();
    }

    public UniId getSelfUserId() {
        return CoreData.getInstance().accountServer.getUserId();
    }

    /**
     * Set from outside via setPendingTokenId. pollJoinResult compares it with the joining netId to
     * detect a rejection, and startJoin clears it before each invite.
     */
    private UniId pendingTokenId = null;
    /**
     * A null argument is ignored, so this can set the value but never clear it; only startJoin
     * resets it.
     */
    public void setPendingTokenId(UniId tokenId) {
        if (tokenId!=null) {
            pendingTokenId = tokenId;
        }
    }

    public void joinNetwork(String shareCode, String localAcc, String defPackId, final ProcCodes.ResultCallbackOne<SharedNetwork> CB) {
        joinNetworkForced(shareCode, localAcc, defPackId, false, CB);
    }

    /**
     * Fails at once for the loopback user. force and the share string's test flag are ORed into
     * the invite's test flag.
     */
    public void joinNetworkForced(String shareCode, String localAcc, String defPackId, boolean force, final ProcCodes.ResultCallbackOne<SharedNetwork> CB) {
        if (UniId.LOOPBACK_ID.equals(this.getSelfUserId())) {
            if (CB!=null) {CB.Ret(ProcCodes.FAILED, "Local user cannot join any network!", null);}
            return;
        }

        UniId userId = null, targetId = null;
        UniId netId;
        String targetType, authType, packId;
        boolean test;

        // A null decode result means the code could not be read. The JSON parse below covers codes
        // that decode but are malformed.
        String b64ContentStr = TextCodec.decode(shareCode);
        if (b64ContentStr == null) {
            if (CB != null) CB.Ret(ProcCodes.PARAM_ERROR, "Please make sure shareString is valid: " + shareCode, null);
            return;
        }

        try {
            JSONObject joinInfo = new JSONObject(b64ContentStr);
            // A tokenID takes precedence, and every other field is ignored on that path.
            if (joinInfo.has("tokenID")) {
                UniId reqId = new UniId(joinInfo.getString("tokenID"));
                this.joinByToken(reqId, CB);
            } else {
                if (joinInfo.has("userId")) {
                    userId = new UniId(joinInfo.getString("userId"));
                }
                if (joinInfo.has("targetId")) {
                    targetId = new UniId(joinInfo.getString("targetId"));
                }
                // netId is required: getString throws JSONException when it is missing, which the
                // catch reports as PARAM_ERROR.
                netId = new UniId(joinInfo.getString("netId"));
                // org.json's optString without a default returns "" rather than null when
                // targetType is absent. authType, by contrast, defaults to null.
                targetType = joinInfo.optString("targetType");
                authType = joinInfo.optString("authType", null);
                // The share string's packageId wins. defPackId is used when none is present and is
                // also sent as the inviter package id.
                packId = joinInfo.optString("packageId", defPackId);
                test = joinInfo.optBoolean("test", false);

                startJoin(netId, userId, authType, targetType, targetId, localAcc, packId, defPackId, force || test, CB);
            }
        } catch (JSONException e) {
            if (CB!=null) {CB.Ret(ProcCodes.PARAM_ERROR, "May be shareString is broken...", null);}
            e.printStackTrace();
        }
    }

    private void startJoin(UniId netId, UniId userId, String authType, String targetType, UniId targetId, String localAcc, String packId, String defPackId, boolean test, final ProcCodes.ResultCallbackOne<SharedNetwork> CB) {
        NetSyncTrans.ShareOps.ShareInvite ops = new NetSyncTrans.ShareOps.ShareInvite(netId, userId, targetType, targetId, authType);
        ops.packageId = packId;
        ops.inviterPackageId = defPackId;
        ops.test = test;
        ops.setJoinerInfo(CoreData.getInstance().accountServer.getAccountName(), CoreData.getInstance().accountServer.getDisplayName(), localAcc);
        // Clearing first stops a rejection flag left over from an earlier join from ending this
        // poll at once.
        this.pendingTokenId = null;

        ops.send((rspCode, message, request, response) -> pollJoinResult(CB, netId, rspCode, message, request, response));
    }

    /**
     * Asks the server to redeem the token for the current user. onTokenJoinResult builds the
     * result from the reply without polling.
     */
    private void joinByToken(UniId reqId, final ProcCodes.ResultCallbackOne<SharedNetwork> CB) {
        final NetSyncTrans.ShareOps.ShareUpdate req = new NetSyncTrans.ShareOps.ShareUpdate(this.getSelfUserId(), reqId);
        req.send((rspCode, message, request, response) -> onTokenJoinResult(CB, req, rspCode, message, request, response));
    }

    /**
     * On a transport or server error, reports the code right away. On OK, polls the local network
     * manager until the joined network shows up.
     */
    private void pollJoinResult(final ProcCodes.ResultCallbackOne<SharedNetwork> callback, final UniId netId, int msgRspCode, String msgMessage, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        if (msgRspCode==ProcCodes.SUCC) {
            if (response.rspCode == ProcMessages.ProcTableA.OK) {
                // Shared stop flag. The task reports one outcome, sets it, and cancels itself on
                // the next run it is given.
                AtomicBoolean boolChecked = new AtomicBoolean(false);
                TaskScheduler.getInstance().schedule(
                    new Runnable() {
                        long startTime = System.currentTimeMillis();
                        @Override
                        public void run() {
                            if (boolChecked.get()) {
                                // cancel this task...
                                TaskScheduler.getInstance().cancel(this);
                                return;
                            }
                            // Success is detected only when the network manager knows the network.
                            // The callback gets a token-auth SharedNetwork carrying the local
                            // role.
                            GlobalNetwork gNet = CoreData.getInstance().networkManager.getNetwork(netId);
                            if (gNet!=null) {
                                boolChecked.set(true);
                                SharedNetwork sNet = new SharedNetwork(gNet.getNetId(), gNet.getRole().role);
                                if (callback != null) {
                                    callback.Ret(ProcCodes.SUCC, "Done", sNet);
                                }
                                return;
                            } else {
                                // A pendingTokenId equal to this netId is treated as the manager
                                // rejecting the request.
                                if (netId.equals(pendingTokenId)) {
                                    boolChecked.set(true);
                                    if (callback!=null) {callback.Ret(ProcCodes.REJECTED, "Manager rejected.", null);}
                                    return;
                                }
                            }
                            // The start time is taken when the Runnable is created, so the timeout
                            // counts 30,000 ms from before the first scheduled run.
                            if (System.currentTimeMillis() - startTime >= (30 * 1000)) {
                                boolChecked.set(true);
                                if (callback!=null) {callback.Ret(ProcCodes.TIMEOUT, "Timeout", null);}
                            }
                        }
                    },
                    1000, 1000);

            } else {
                // The shown message is the generic text for the server code, with the server's
                // display message appended in parentheses when it is non-empty.
                String errorMsg = ProcMessages.getMessage(response.rspCode);
                if (response.errorDispMsg != null && response.errorDispMsg.length()>0) {
                    errorMsg += ("(" + response.errorDispMsg + ")");
                }
                if (response.rspCode == ProcMessages.ProcTableB.ALREADY_JOINED || response.rspCode == ProcMessages.ProcTableD.NO_PERMISSION) {
                }
                if (callback!=null) {callback.Ret(response.rspCode, errorMsg, null);}
            }
        } else {
            if (callback!=null) {callback.Ret(msgRspCode, msgMessage, null);}
        }
    }

    /**
     * Builds the joined share from the reply's userRoleInfo: role, network id, share type and end
     * time. A missing key reports FAILED.
     */
    private static void onTokenJoinResult(final ProcCodes.ResultCallbackOne<SharedNetwork> callback, final NetSyncTrans.ShareOps.ShareUpdate req, int msgRspCode, String msgMessage, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        if (msgRspCode==ProcCodes.SUCC) {
            if (response.rspCode == ProcMessages.ProcTableA.OK) {
                String sNetId;
                SharedNetwork sNet = null;
                try {
                    JSONObject resultInfo = response.parseJson();
                    JSONObject roleInfo = resultInfo.getJSONObject("userRoleInfo");
                    String myRole = roleInfo.getString("role");
                    // The role constructor sets authType "shareId", and the fields below overwrite
                    // its defaults with the server's values.
                    sNet = new SharedNetwork(req.networkId, myRole);
                    sNet.shareId = req.shareId;
                    // Accepts either "networkID" or "networkId" as the key. If neither is present,
                    // getString throws and the catch reports FAILED.
                    if (roleInfo.has("networkID")) {
                        sNetId = roleInfo.getString("networkID");
                    } else {
                        sNetId = roleInfo.getString("networkId");
                    }
                    sNet.netId = new UniId(sNetId);
                    JSONObject shareConf = roleInfo.getJSONObject("shareConfig");
                    sNet.shareConfig.shareType = shareConf.getString("type");
                    // The start time is the local time the reply was handled, not a server value;
                    // endUtc comes from the reply.
                    sNet.shareConfig.startUtc = System.currentTimeMillis();
                    sNet.shareConfig.endUtc = shareConf.getLong("endUtc");

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback!=null) {callback.Ret(ProcCodes.FAILED, "Cannot parse returned roleInfo: " + req.userRoleInfo, null);}
                    return;
                }
                // A JSON failure above is reported and returns, so sNet is fully filled here.
                // The check is made on req.netId, not on the networkID just parsed into sNet.
                if (req.networkId==null || !req.networkId.hasValue()) {
                    String tip = "Cannot parse networkID from returned roleInfo: " + req.userRoleInfo;
                    if (callback!=null) {callback.Ret(ProcCodes.FAILED, tip, null);}
                } else {
                    if (callback != null) {
                        callback.Ret(msgRspCode, msgMessage, sNet);
                    }
                }
            } else {
                String errorMsg = ProcMessages.getMessage(response.rspCode);
                if (response.errorDispMsg != null && response.errorDispMsg.length()>0) {
                    errorMsg += ("(" + response.errorDispMsg + ")");
                }
                if (response.rspCode == ProcMessages.ProcTableB.REQUEST_PENDING || response.rspCode == ProcMessages.ProcTableB.ALREADY_JOINED
                        || response.rspCode == ProcMessages.ProcTableD.NO_PERMISSION) {
                }
                if (callback!=null) {callback.Ret(response.rspCode, errorMsg, null);}
            }
        } else {
            if (callback!=null) {callback.Ret(msgRspCode, msgMessage, null);}
        }
    }

    /**
     * Rejects the loopback user and a missing or empty netId. Then it stores packageId on config,
     * which changes the caller's object.
     */
    public void shareNetwork(SharedNetwork config, String packageId, final ProcCodes.ResultCallbackOne<String> CB) {
        if (UniId.LOOPBACK_ID.equals(this.getSelfUserId())) {
            if (CB!=null) {CB.Ret(ProcCodes.FAILED, "Local user's network cannot be shared!", null);}
            return;
        }

        if (config==null || config.netId==null || !config.netId.hasValue()) {
            if (CB!=null) {CB.Ret(ProcCodes.PARAM_ERROR, "please ensure input is valid: config, netID must be valid.", null);}
            return;
        }

        config.packageId = packageId;

        // Non-token shares need no server call; the string is built locally and returned at once.
        if (!config.isTokenAuth()) {
            String shareStr = config.buildShareString();
            if (CB!=null) {
                if (shareStr!=null) {CB.Ret(ProcCodes.SUCC, "Done", shareStr);}
                else {CB.Ret(ProcCodes.INTERNAL_ERROR, "Failed to generate shareString: " + shareStr, null);}
            }
            return;
        }
        // Token shares are registered with the server first. onShareStringResult builds the string
        // only after an OK reply, so the token exists before it is handed out.
        NetSyncTrans.ShareOps.ShareInfo opr = new NetSyncTrans.ShareOps.ShareInfo(config);
        opr.send((rspCode, message, request, response) -> onShareStringResult(CB, config, rspCode, message, request, response));
    }

    /**
     * Static callback for shareNetwork. The returned share string carries sNet's shareId as
     * tokenID.
     */
    private static void onShareStringResult(final ProcCodes.ResultCallbackOne<String> callback, final SharedNetwork sNet, int msgRspCode, String msgMessage, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        if (msgRspCode==ProcCodes.SUCC) {
            if (response.rspCode == ProcMessages.ProcTableA.OK) {
                String shareCode = sNet.buildShareString();
                if (callback!=null) {
                    if (shareCode!=null) {callback.Ret(msgRspCode, msgMessage, shareCode);}
                    else {callback.Ret(ProcCodes.INTERNAL_ERROR, "Failed to generate shareString: " + shareCode, null);}
                }
            } else {
                if (callback != null) {
                    // For a non-OK server code, this reports FAILED with the server's reason text
                    // rather than the server's code.
                    callback.Ret(ProcCodes.FAILED, response.reason, null);
                }
            }
        } else {
            if (callback!=null) {callback.Ret(msgRspCode, msgMessage, null);}
        }
    }

}
