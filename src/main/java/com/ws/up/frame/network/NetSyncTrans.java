/*
 * Builds the client's requests for managing remote networks, network sharing, device status and
 * third-party device binding against the server API. Most nested classes extend NetSyncTrans,
 * which extends RequestContext. Each of their constructors picks a request kind and path through
 * setParams or resetParams, builds the body by overriding getParamsJson or prepare(JsonBuilder),
 * and reads results in onResponse after calling super.onResponse. ReachableQuery, StatusQuery and
 * DeviceRequest skip that path: they send through HttpClient with the access token from CoreData
 * and report through callbacks. Permissions, PermRule, Role and UserInfo convert between objects
 * and JSON bodies, and ShareUpdate and TransactionsQuery mark CoreData's network registry invalid.
 */
package com.ws.up.frame.network;

import android.text.TextUtils;
import android.util.Base64;

import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.RequestContext;
import com.ws.up.frame.TransDispatcher;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.DataCallback;
import com.dalvetec.utils.PortableOrm;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.IntCallback;
import com.dalvetec.utils.JsonUtils;
import com.dalvetec.utils.Pair;
import com.dalvetec.utils.TaskScheduler;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NetSyncTrans extends RequestContext{
    public static final String TAG = "e";
    // Set only by the checking constructor. TransactionUpload, NetworkInfoUpdate and
    // TransactionsQuery dereference it, so they must be given a non-null network.
    GlobalNetwork network;

    public NetSyncTrans() {}

    // Rejecting null here makes subclasses that rely on network fail at construction rather than
    // later, inside a path or a response handler.
    public NetSyncTrans(GlobalNetwork network) {
        if (network == null) {
            throw new IllegalArgumentException("Cannot init NetSyncTrans with invalid net: " + network);
        }
        this.network = network;
    }

    /**
     * 设备远程网络管控
     */
    public static class ShareOps {

        /**
         * 共享更新
         */
        public static class ShareUpdate extends NetSyncTrans{
            /**
             * Filled only from the response, by reading the userRoleInfo text under either key
             * spelling. It keeps its earlier value if neither key is present or the text does not
             * parse.
             */
            public UniId networkId;
            /**
             * Raw JSON text of the response's userRoleInfo field. When the response lacks the
             * field, optString yields "{}".
             */
            public String userRoleInfo;
            public UniId shareId = null;

            /**
             * The request path is derived from shareId only, giving "network/shares/" followed by
             * the id's string form.
             */
            public ShareUpdate(UniId networkId, UniId shareId) {
                this.shareId = shareId;
                resetParams(new TypedParams(3, "network/shares/" + this.shareId));
            }
            /**
             * Marks the whole network registry invalid so the list gets refreshed. It runs as a
             * scheduled task rather than inline in onResponse.
             */
            private static void invalidateCache(){
                CoreData.getInstance().networkRegistry.setInvalid(true);
            }

            /**
             * Runs the base handling first, then takes the network id from the nested userRoleInfo
             * text. It then schedules the registry invalidation one second later, whether or not
             * the response carried anything.
             */
            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
                // A null response or a non-JSON body leaves userRoleInfo at its previous value,
                // which starts as null; the parse below then falls back to "{}" and finds no id.
                JSONObject obj = response != null ? response.parseJson() : null;
                if(obj != null) userRoleInfo  = obj.optString("userRoleInfo", "{}");
                try {
                    // Parsing the stored text a second time turns the nested string into an
                    // object. Malformed text throws JSONException, which is printed and leaves
                    // networkId unchanged.
                    obj = new JSONObject(userRoleInfo != null ? userRoleInfo : "{}");
                    // 网络 ID 的关键词可能是“networkID”，也可能是“networkId”
                    if(obj.has("networkID")) networkId = new UniId(obj.getString("networkID"));
                    // This check comes after the networkID one, so when both spellings are present
                    // the networkId value wins.
                    if(obj.has("networkId")) networkId = new UniId(obj.getString("networkId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(networkId != null){
                    networkId.hasValue();
                }
                // 一秒钟后让网络列表失效，触发更新
                TaskScheduler.getInstance().postDelayed(ShareUpdate::invalidateCache, 1000L);
            }
        }

        /**
         * 共享邀请：邀请已注册用户
         */
        public static class ShareInvite extends NetSyncTrans{
            public UniId inviterId;
            public String authType;
            public UniId networkId;
            public UniId targetId;
            /**
             * Created in the constructor and holding at most the one rule added there, unless
             * callers add more before the body is built.
             */
            public Permissions permissions;
            public boolean test = false;     // put "test" key into param json
            public String packageId;
            public String inviterPackageId;

            /**
             * Required: getParamsJson throws IllegalArgumentException while this is null, so
             * setJoinerInfo must be called before sending.
             */
            public String joinerAccount;
            public String joinerName;
            public String joinerGreetings = "";   // "joiner.greetings"

            /**
             * ops is passed to addPerm as the target type, so when it is non-empty it must be
             * groups, tags or devices, or addPerm throws IllegalArgumentException. The op rule is
             * added only when networkGroupId is non-null and ops is non-empty.
             */
            public ShareInvite(UniId networkId, UniId inviterId, String ops, UniId networkGroupId, String authType){
                permissions = new Permissions();
                this.networkId = networkId;
                this.inviterId = inviterId;
                this.authType = authType;
                if(networkGroupId != null && !TextUtils.isEmpty(ops) ) permissions.addPerm("network.user.permission.op", networkGroupId, ops);
                // targetId is set even when no permission was added, so a null group id only drops
                // the targetId key from the body.
                targetId = networkGroupId;
                resetParams(new TypedParams(0, "share/networks/" + networkId));
            }

            @Override
            public String getParamsJson() {
                JsonBuilder builder = new JsonBuilder();
                if(permissions != null) builder.put("permissions", permissions.toJson());
                if(inviterId != null) builder.put("inviterId", inviterId);
                if(authType != null) builder.put("authType", authType);
                if(targetId != null) builder.put("targetId", targetId);
                if(packageId != null) builder.put("packageId", packageId);
                if(test) builder.put("test", true);
                if(inviterPackageId != null) builder.put("inviterPackageId", inviterPackageId);
                // The check comes after the top-level fields are added but before anything is
                // returned, so a missing account aborts the whole body.
                if(joinerAccount == null) throw new IllegalArgumentException("Should set joinerAccount by SetJoinerInfo().");
                // joiner 有一堆不同的值，使用子对象
                JsonBuilder joinerBuilder = new JsonBuilder("joiner");
                if (joinerName != null) joinerBuilder.put("name", joinerName);
                if (joinerAccount != null) joinerBuilder.put("account", joinerAccount);
                // joinerGreetings defaults to an empty string, so greetings is sent as "" unless
                // setJoinerInfo was given null.
                if (joinerGreetings != null) joinerBuilder.put("greetings", joinerGreetings);
                builder.putNested(joinerBuilder); // 一次性添加整个 joiner 对象
                return builder.toString();
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }

            /**
             * Overwrites all three joiner fields. Passing null for greetings sets the field to
             * null, which leaves it out of the body.
             */
            public void setJoinerInfo(String name, String account, String greetings){
                this.joinerAccount = account;
                this.joinerName = name;
                this.joinerGreetings = greetings;
            }
        }


        /**
         * 共享请求（请注意，是非“共享邀请”）
         */
        public static class ShareRequest extends NetSyncTrans{
            public UniId networkId;
            public Role permit;
            public UniId requestId = null;

            /**
             * The path nests the request under its network, for example
             * share/networks/N/requests/R. permit decides between accept and reject in the body.
             */
            public ShareRequest(UniId networkId, UniId requestId, Role permit) {
                this.networkId = networkId;
                this.permit = permit;
                this.requestId = requestId;
                resetParams(new TypedParams(3, "share/networks/" + networkId + "/requests/" + requestId));
            }

            @Override
            public String getParamsJson() {
                // 接受则提供一个权限包，拒绝则“applied”为 false
                JsonBuilder builder = new JsonBuilder();
                // With a default Role, the permit object carries expires 1800000, times -1 and an
                // empty permissions object, plus role when it is set.
                if(permit != null){
                    builder
                        .put("applied", true)
                        .put("permit", permit.toJson());
                }else
                    builder.put("applied", false);
                return builder.toString();
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }

        /**
         * 共享信息
         */
        public static class ShareInfo extends NetSyncTrans{
            /**
             * Never null after construction, because the constructor throws on null.
             */
            public NetworkShare.SharedNetwork sharedNetwork = null;

            public ShareInfo(NetworkShare.SharedNetwork sn) {
                if(sn == null) throw new IllegalArgumentException("SharedNetwork should not be null!");
                sharedNetwork = sn;
                if(sharedNetwork.isTokenAuth()){
                    // 令牌分享与普通分享使用不同的路径
                    resetParams(new TypedParams(2, "network/shares/" + sharedNetwork.shareId));
                }else {
                    // Non-token shares are addressed under their network, as
                    // share/networks/netId/shares/shareId.
                    resetParams(new TypedParams(2, "share/networks/" + sn.netId + "/shares/" + sharedNetwork.shareId));
                }
            }

            /**
             * The body has a userRoleInfo object with networkID, an optional toUserID and role.
             * shareConfig is dereferenced without a check, so the SharedNetwork must carry one or
             * this throws NullPointerException.
             */
            @Override
            public String getParamsJson() {
                // “userRoleInfo”,下面是三个字段,分别是“networkID,toUserID,role”
                JsonBuilder builder = new JsonBuilder("userRoleInfo");
                builder.put("networkID", sharedNetwork.netId);
                if (sharedNetwork.toUserId != null) builder.put("toUserID", sharedNetwork.toUserId);
                builder.put("role", sharedNetwork.role);
                // “shareConfig”,下面是三个字段,分别是“type,startUtc,endUtc”
                JsonBuilder builderShareConfig = new JsonBuilder("shareConfig");
                builderShareConfig.put("type", sharedNetwork.shareConfig.shareType);
                builderShareConfig.put("startUtc", sharedNetwork.shareConfig.startUtc);
                builderShareConfig.put("endUtc", sharedNetwork.shareConfig.endUtc);
                builder.putNested(builderShareConfig); // 将“shareConfig”对象整合到主 Json 对象中
                // “permissions”
                if(sharedNetwork.permissions != null) builder.put("permissions", sharedNetwork.permissions.toJson());

                return builder.toString();
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }

        /**
         * 更改群成员角色（修改 MEMBERS 表中的角色）
         */
        public static class ChangeMember extends NetSyncTrans{

            public UniId netId;
            public UniId userGroupId;
            public UniId userId;
            public String role = null;
            public String nickName;

            /**
             * All three ids are required, and so is at least one of role or nickName. Either check
             * throws IllegalArgumentException before any params are set.
             */
            public ChangeMember(UniId shareNetId, UniId userGroupId, UniId userId, String role, String nickName) {
                this.role = role;
                this.nickName = nickName;
                this.netId = shareNetId;
                this.userId = userId;
                this.userGroupId = userGroupId;
                if(this.netId == null || this.userId == null || this.userGroupId == null){
                    throw new IllegalArgumentException("Cannot change group member info because netId & userId & userGroupId should not all be null.");
                }
                if(this.role == null && this.nickName == null){
                    throw new IllegalArgumentException("Cannot change group member info because role & nickName should not all be null.");
                }
                // Only the exact role text network.user.role.quit selects request kind 3; any
                // other role, or a null role with a nickname, selects kind 4.
                boolean del = "network.user.role.quit".equals(this.role);
                // 退出时删除成员，否则修改成员信息
                resetParams(new TypedParams(del ? 3 : 4, "social/groups/" + this.userGroupId + "/members/" + this.userId));
            }

            @Override
            public JsonBuilder prepare(JsonBuilder jBuilder) {
                // 只有两个字段，不要弄个循环了，直接写死就可以了
                JsonBuilder builder = new JsonBuilder("userInfo");
                if(role != null) builder.put("role", role);
                if(nickName != null) builder.put("nickName", nickName);
                jBuilder.putNested(builder); // 嵌入本对象
                return jBuilder;
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }


        /**
         * 辅助类
         */
        public static class Permissions{
            /**
             * Keyed by permission name. Each rule lists the target ids it covers, grouped by type.
             */
            public HashMap<String, PermRule> targets = new HashMap<>();
            /**
             * addPerm sets this to false, and the other updates assign it back from itself, so
             * once false it stays false for this instance.
             */
            private boolean valid = true;

            /**
             * Each key whose value is a JSON object becomes a PermRule, and other values are
             * skipped. Errors are printed and the partly filled Permissions is still returned;
             * only a null input returns null.
             */
            public static Permissions fromJson(JSONObject o){
                if(o == null) return null;
                Permissions p = new Permissions();
                try{
                    Iterator<String> keys = o.keys();
                    while(keys.hasNext()){ String k = keys.next();
                        JSONObject rO = o.optJSONObject(k); if(rO != null){
                            p.targets.put(k, PermRule.fromJson(rO));
                        }
                    }
                    p.valid = p.isValid();
                }catch(Throwable e){ e.printStackTrace(); }
                return p;
            }

            // ================================================
            // 从所有权限规则中移除"targetId"，是 Add 的反向逻辑
            public synchronized void removeTarget(UniId targetId, String targetType){
                if(targetId == null || targetType == null) throw new IllegalArgumentException("Cannot add perm: { targetId: "+targetId+", targetType: "+targetType+" }");
                for(PermRule permRule : targets.values()){
                    List<UniId> target;
                    switch (targetType){
                        case "groups": target = permRule.groups; break;
                        case "tags": target = permRule.tags; break;
                        case "devices": target = permRule.devices; break;
                        default: throw new IllegalArgumentException("Cannot clear permission for target type: " + targetType);
                    }
                    // 依靠元素的“equals()”进行移除
                    target.remove(targetId);
                }
                valid = isValid();
            }

            // ================================================
            // 将指定"targetId"指定"perm"
            public synchronized void addPerm(String perm, UniId targetId, String targetType){
                // Removing the id from all rules first means a target sits under at most one
                // permission per type. Example: adding group G to perm A and then to perm B leaves
                // G only under B.
                if(perm == null || targetId == null || targetType == null) throw new IllegalArgumentException("Cannot add perm: { perm: "+perm+", targetId: "+targetId+", targetType: "+targetType+" }");
                removeTarget(targetId, targetType); // 先摘除，避免重复添加
                // tags | devices | groups
                PermRule permRule = targets.get(perm); if(permRule == null) { permRule = new PermRule(); targets.put(perm, permRule); }
                List<UniId> target;
                switch (targetType){
                    case "groups": target = permRule.groups; break;
                    case "tags": target = permRule.tags; break;
                    case "devices": target = permRule.devices; break;
                    default: throw new IllegalArgumentException("Cannot add permission for target type: " + targetType);
                }
                // Any add marks the set invalid, and isValid reports that from then on.
                target.add(targetId); valid = false;
            }

            public synchronized boolean isValid() {
                return valid;
            }

            /**
             * Loops over a copy of the key set, and rules with no ids are left out. A Permissions
             * holding only empty rules therefore serializes as {}.
             */
            public JSONObject toJson(){
                JSONObject obj = new JSONObject();
                List<String> keys = new ArrayList<>(targets.keySet());
                for(String key : keys){
                    PermRule permRule = targets.get(key);
                    if(permRule != null){
                        try {
                            if(!permRule.isEmpty())
                                obj.put(key, permRule.toJson());
                        } catch (Throwable e) { e.printStackTrace(); }
                    }
                }
                return obj;
            }
        }
        /**
         * Holds three id lists for one permission. Each starts empty, and parseIds always returns
         * a list, so count and toJson do not meet null lists from fromJson.
         */
        public static class PermRule{
            public List<UniId> tags = new ArrayList<>();
            public List<UniId> devices = new ArrayList<>();
            public List<UniId> groups = new ArrayList<>();

            public static PermRule fromJson(JSONObject o){
                if(o == null) return null;
                PermRule t = new PermRule();
                try {
                    JSONArray arr;
                    // A missing or non-array key keeps the default empty list for that type.
                    if((arr = o.optJSONArray("tags")) != null) t.tags = parseIds(arr);
                    if((arr = o.optJSONArray("devices")) != null) t.devices = parseIds(arr);
                    if((arr = o.optJSONArray("groups")) != null) t.groups = parseIds(arr);
                } catch (Throwable e) { e.printStackTrace(); }
                return t;
            }
            /**
             * Entries that fail to become a UniId are printed and skipped, so the result can be
             * shorter than the array.
             */
            public static List<UniId> parseIds(JSONArray arr){
                List<UniId> ids = new ArrayList<>();
                for(int i=0;i<arr.length();i++){
                    String idStr = arr.optString(i); if(idStr != null){
                        try {
                            UniId id = new UniId(idStr);
                            ids.add(id);
                        } catch (Throwable e) { e.printStackTrace(); }
                    }
                }
                return ids;
            }
            /**
             * Null ids are skipped and each remaining id is written as its toString text.
             */
            public static JSONArray toJsonArray(List<UniId> ids){
                JSONArray arr = new JSONArray();
                for(UniId id : ids) if(id != null) arr.put(id.toString());
                return arr;
            }

            /**
             * Empty means all three lists are empty.
             */
            public boolean isEmpty(){ return count() <= 0; }
            public int count(){ return tags.size() + devices.size() + groups.size(); }

            /**
             * Empty lists are left out, so a rule holding only tags yields just a tags key and an
             * empty rule yields {}.
             */
            public JSONObject toJson(){
                JSONObject o = new JSONObject();
                try {
                    if(tags.size() > 0) o.put("tags", toJsonArray(tags));
                    if(devices.size() > 0) o.put("devices", toJsonArray(devices));
                    if(groups.size() > 0) o.put("groups", toJsonArray(groups));
                }catch (Throwable e){ e.printStackTrace(); }
                return o;
            }
        }
        public static class Role{
            public String role; // "userRoleInfo"."role"
            public Permissions permissions = new Permissions();
            public long expires = 30 * 60 * 1000; // 有效时长，缺省30分钟
            public int times = -1; // 有效次数，缺省 -1

            /**
             * Writes role, expires, times and permissions. permissions defaults to an empty
             * Permissions, written as {}. A null role drops the role key, because org.json's put
             * with null removes the name.
             */
            public JSONObject toJson(){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("role", role);
                    obj.put("expires", expires);
                    obj.put("times", times);
                    obj.put("permissions", permissions.toJson());
                } catch (JSONException e) { e.printStackTrace(); }
                return obj;
            }
        }
        public static class UserInfo{
            public UniId extraId;
            public UniId id; // user ID
            public String role;
            public Platform type; // serviceProvider
            public String name;
            public String account;
            public String greetings;
            public String avatarUrl;
            public String gender;
            public String country;
            public String province;
            public String city;

            /**
             * Null or empty text gives Weixin. Otherwise the lower-cased text picks Weixin for
             * weixin or wx, Web for web, H5 for h5, and Official for anything else.
             */
            public enum Platform { Official, Weixin, H5, Web; public static Platform parse(String platform){
                Platform type = Weixin;
                if(TextUtils.isEmpty(platform)) return type;
                switch (platform.toLowerCase()){
                    case "weixin":
                    case "wx": type = Weixin; break;
                    case "web": type = Web; break;
                    case "h5": type = H5; break;
                    case "Official":
                    case "_":
                    default: type = Official; break;
                } return type;
            }}

            /**
             * Missing string fields become empty strings through optString, and a missing type
             * becomes Weixin through Platform.parse. extraId is neither read here nor written by
             * toJson. Any error is printed and the partly filled object is returned.
             */
            public static UserInfo fromJson(JSONObject jInfo){
                if(jInfo == null) return null;
                UserInfo userInfo = new UserInfo();
                try {
                    userInfo.id = new UniId(jInfo.optString("id", "00000000-0000-0000-0000-000000000000"));
                    userInfo.type = Platform.parse(jInfo.optString("type"));
                    userInfo.name = jInfo.optString("name");
                    userInfo.account = jInfo.optString("account");
                    userInfo.greetings = jInfo.optString("greetings");
                    userInfo.avatarUrl = jInfo.optString("avatarUrl");
                    userInfo.gender = jInfo.optString("gender");
                    userInfo.country = jInfo.optString("country");
                    userInfo.province = jInfo.optString("province");
                    userInfo.city = jInfo.optString("city");
                    userInfo.role = jInfo.optString("role"); // 特殊扩展，非必须字段
                } catch (Throwable e) { e.printStackTrace(); }
                return userInfo;
            }

            /**
             * id is written only when it has a value, and null strings drop their keys. If type is
             * null, type.name() throws inside the try; that is printed, leaving only id and name
             * in the object.
             */
            public JSONObject toJson(){
                JSONObject jInfo = new JSONObject();
                try {
                    if(id != null && id.hasValue()) jInfo.put("id", id.toString());
                    jInfo.put("name", name);
                    jInfo.put("type", type.name());
                    jInfo.put("account", account);
                    jInfo.put("greetings", greetings);
                    jInfo.put("avatarUrl", avatarUrl);
                    jInfo.put("gender", gender);
                    jInfo.put("country", country);
                    jInfo.put("province", province);
                    jInfo.put("city", city);
                    jInfo.put("role", role); // 特殊扩展，非必须字段
                } catch (Throwable e) { e.printStackTrace(); }
                return jInfo;
            }

            @Override
            public String toString() {
                return toJson().toString();
            }
        }
    } // endof: class ShareOps

    /**
     * 远程网络管控
     */
    public static class NetworkOps {

        /**
         * 网络可达性查询
         */
        public static class ReachableQuery {
            private final UniId networkId;

            public ReachableQuery(UniId networkId) {
                this.networkId = networkId;
            }

            /**
             * Reachable only when the HTTP call succeeded, rspCode is 0 and the body says
             * reachable true. A missing rspCode reads as -1 and counts as unreachable. The first
             * element of the pair is the HTTP status code in both branches, and a null callback
             * receives nothing.
             */
            private static void handleResponse(DataCallback<Pair<Integer, Boolean>> callback, HttpResponse rsp) {
                if (rsp.isSuccess()) {
                    int rspCode = rsp.body.optInt("rspCode", -1);
                    boolean reachable = rsp.body.optBoolean("reachable", false);
                    if (callback != null) {
                        callback.onData(new Pair<>(rsp.code, rspCode == 0 && reachable));
                    }
                } else if (callback != null) {
                    callback.onData(new Pair<>(rsp.code, false));
                }
            }

            public void query(DataCallback<Pair<Integer, Boolean>> callback) {
                // The access token is read at call time and embedded as JSON text inside a "body"
                // field, and the request goes out as GET.
                String url = SysConfig.apiUrl + "/processor/networks/" + networkId + "/reachable";
                JSONObject body = new JSONObject();
                try {
                    body.put("body", "{\"accessToken\":\"" + CoreData.getInstance().accountServer.getAccessToken() + "\"}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest request = new HttpRequest(HttpMethod.GET, url, HttpRequest.defaultHeaders(), body);
                // The result comes back only through the callback, via handleResponse.
                HttpClient.getInstance().send(request, rsp -> handleResponse(callback, rsp));
            }
        }

        /**
         * 删除网络
         */
        public static class NetworkDelete extends NetSyncTrans{

            public UniId networkId;

            public NetworkDelete(UniId netId) {
                this.networkId = netId;
                // The path is built from the id's string form, for example network/networks/N for
                // network N.
                setParams(new TypedParams(3, "network/networks/" + this.networkId));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                }
            }
        }

        /**
         * 创建网络
         */
        public static class NetworkCreate extends NetSyncTrans{
            public NetworkModels.NetworkInfo2 info;
            /**
             * The default id is a fresh random UUID passed through toShrunk and back to a UniId.
             * The two-argument constructor keeps it, while the four-argument one replaces it.
             */
            public UniId networkId = new UniId(UUID.randomUUID().toString()).toShrunk().toUniId();
            public String name = "";
            public String labels = null;
            public List<NetworkModels.KeyEntry> keys = null;

            public NetworkCreate(String name, String labels) {
                this.name = name;
                this.labels = labels;
                resetParams(new TypedParams(2, "network/networks/" + networkId.toString()));
            }
            /**
             * netId must be non-null, because the path calls toString on it.
             */
            public NetworkCreate(String name, String labels, UniId netId, List<NetworkModels.KeyEntry> keys) {
                this.name = name;
                this.labels = labels;
                this.networkId = netId;
                this.keys = keys;
                resetParams(new TypedParams(2, "network/networks/" + networkId.toString()));
            }

            @Override
            public JsonBuilder prepare(JsonBuilder bodyBuilder) {
                bodyBuilder.setKey("networkInfo");
                bodyBuilder
                        .put("networkID", networkId)   // "networkInfo"."networkID"
                        .put("name", name)             // "networkInfo"."name"
                        .put("createGroup", true)      // "networkInfo"."createGroup"
                        .put("userGroupID", networkId) // "networkInfo"."userGroupID"
                        .put("anonymousAccess", false) // "networkInfo"."anonymousAccess" | 不使用匿名访问
                        .put("anonymousPsw", "");      // "networkInfo"."anonymousPsw"
                if(labels != null) bodyBuilder.put("labels", labels);
                // exp: [{key:base64str, keyID:1, keyType:"..."}]
                if(keys != null && keys.size() > 0){
                    // Each key becomes an object with keyID, keyType and key, the key bytes
                    // Base64-encoded without line breaks. An entry that throws while being built
                    // is dropped and the others still go out. A null or empty list sends no
                    // keyInfo at all.
                    JSONArray jKeys = new JSONArray();
                    for(NetworkModels.KeyEntry key : keys) {
                        try {
                            JSONObject jKey = new JSONObject();
                                jKey.put("keyID", key.keyId);
                                jKey.put("keyType", NetworkModels.KeyEntry.keyTypeName(key.keyType));
                                jKey.put("key", Base64.encodeToString(key.key, Base64.NO_WRAP));
                            jKeys.put(jKey);
                        }catch(Throwable ignored){}
                    } bodyBuilder.put("keyInfo", jKeys);
                }
                return bodyBuilder;
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null && response.rspCode == ProcCodes.SUCC) {
                    try {
                        JSONObject json = response.parseJson();
                        // 取到创建好的网络
                        info = new NetworkModels.NetworkInfo2(getDeviceId());
                        // A body without networkInfo throws JSONException here, which is printed
                        // and leaves info constructed but holding none of the response fields.
                        JSONObject jNInfo = json.getJSONObject("networkInfo");
                        info.name = jNInfo.optString("name", this.name);
                        info.labels = jNInfo.optString("labels", this.labels);
                        info.anonymousAccess = jNInfo.optBoolean("anonymousAccess", false);
                        info.anonymousPsw = jNInfo.optString("anonymousPsw", "");
                        info.anonymousAction = jNInfo.optString("anonymousAction", "");
                        info.ownerId = new UniId(jNInfo.optString("ownerID", getDeviceId().toString()));
                        info.usingGroup = new UniId(jNInfo.optString("usingGroup", new UniId(0L, 0L).toString()));
                        info.setNetworkId(networkId);
                        info.setNetworkId(networkId);
                        System.currentTimeMillis();
                        NetworkModels.NetworkInfo2 created = info;
                        info.lastPushUtc = 0L;
                        created.lastSyncUtc = 0L;
                        info.lastPullUtc = 0L;
                        info.lastCheckUtc = 0L;
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }
        }

        /**
         * 网络列表（以 userID 为基准）
         */
        public static class NetworkList extends NetSyncTrans{
            public List<NetworkModels.NetworkInfo2> networks = new ArrayList<>();

            public NetworkList() {
                // Uses getDeviceId() as the user id in the path, which ends with a slash.
                setParams(new TypedParams(0, "network/users/" + getDeviceId() + "/networks/"));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null && response.rspCode == ProcCodes.SUCC) {
                    // Response：analy "networks" array from json
                    try{
                        JSONObject json = response.parseJson(); if(json == null || !json.has("networks")) return;
                        JSONArray jNetworks = json.getJSONArray("networks");
                        for(int i=0;i<jNetworks.length();i++){
                            NetworkModels.NetworkInfo2 info = null;
                            try {
                                info = NetworkOps.BaseInfo.parseBaseInfo(jNetworks.getJSONObject(i));
                            }catch(Throwable e){ e.printStackTrace(); }
                            networks.add(info);
                        }
                    }catch (JSONException e) { e.printStackTrace(); }
                }
            }
        }

        /**
         * 网络信息修改
         */
        public static class NetworkInfoUpdate extends NetSyncTrans{
            public PortableOrm.EntityMapper.QueryBuilder networkInfo = null;

            /**
             * super rejects a null network, and the network's id forms the path. networkInfo
             * supplies the changed columns and their values.
             */
            public NetworkInfoUpdate(GlobalNetwork network, PortableOrm.EntityMapper.QueryBuilder networkInfo) {
                super(network);
                resetParams(new TypedParams(4, "network/networks/" + network.getNetworkId() + "/baseInfo"));
                this.networkInfo = networkInfo;
            }
            @Override
            public JsonBuilder prepare(JsonBuilder bodyBuilder) {
                bodyBuilder.setKey("networkInfo"); // 指定该对象是“networkInfo”
                String[] names = networkInfo.getColumnNames(); List<Object> vals = networkInfo.getArgs();
                for(int i=0;i<names.length;i++) bodyBuilder.put(names[i], vals.get(i));
                return bodyBuilder;
            }
            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                }
            }
        }

        /**
         * 网络基础信息获取
         */
        public static class BaseInfo extends NetSyncTrans{
            private UniId networkId;
            private String note;

            public BaseInfo(UniId networkId, String note) {
                this.networkId = networkId;
                this.note = note;
                // networkId must be non-null, because toString is called on it to build the path.
                setParams(new TypedParams(0, "network/networks/" + networkId.toString() + "/baseInfo"));
            }

            /**
             * ownerID, name, userGroupID and networkID are required and throw JSONException when
             * absent. The other fields have defaults, and createUtc keeps whatever value the new
             * NetworkInfo2 already holds when the key is missing. NetworkList uses this parser
             * too.
             */
            static NetworkModels.NetworkInfo2 parseBaseInfo(JSONObject jNetwork) throws JSONException {
                UniId creatorId = new UniId(jNetwork.getString("ownerID"));
                NetworkModels.NetworkInfo2 info = new NetworkModels.NetworkInfo2(creatorId);
                info.name = jNetwork.getString("name");
                info.createUtc = jNetwork.optLong("createUtc", info.createUtc);
                info.usingGroup = new UniId(jNetwork.getString("userGroupID"));
                info.setNetworkId(new UniId(jNetwork.getString("networkID")));
                info.anonymousAccess = jNetwork.optBoolean("anonymousAccess", false);
                info.anonymousPsw = jNetwork.optString("anonymousPsw", "");
                info.anonymousAction = jNetwork.optString("anonymousAction", "");
                info.labels = jNetwork.optString("labels", "");
                return info;
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                // Only delegates to the base handling; no result field is filled here.
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }
        /**
         * 网络配置信息获取
         */
        public static class ConfigInfo extends NetSyncTrans{
            private UniId networkId;
            private String note;

            public ConfigInfo(UniId networkId, String note) {
                this.networkId = networkId;
                this.note = note;
                // Request kind 0 on network/networks/{id}/configInfo, with the id concatenated as
                // its string form.
                setParams(new TypedParams(0, "network/networks/" + networkId + "/configInfo"));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }
        /**
         * 网络路由信息获取
         */
        public static class RouteInfo extends NetSyncTrans{
            private UniId networkId;
            private String note;
            public RouteInfo(UniId networkId, String note) {
                this.networkId = networkId;
                this.note = note;
                // Request kind 0 on network/networks/{id}/routeInfo.
                setParams(new TypedParams(0, "network/networks/" + networkId + "/routeInfo"));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }
        /**
         * 网络用户信息获取
         */
        public static class NetworkUsers extends NetSyncTrans{
            private UniId networkId;
            private String note;
            public NetworkUsers(UniId networkId, String note) {
                this.networkId = networkId;
                this.note = note;
                // Request kind 0 on network/networks/{id}/users.
                setParams(new TypedParams(0, "network/networks/" + networkId + "/users"));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }

        /**
         * 设备状态信息获取
         */
        public static class NetworkStatus extends NetSyncTrans{
            private UniId networkId;
            private String note;
            public NetworkStatus(UniId networkId, String note) {
                this.networkId = networkId;
                this.note = note;
                // Request kind 0 on network/networks/{id}/status, going through RequestContext
                // rather than the direct HttpClient call StatusQuery makes.
                setParams(new TypedParams(0, "network/networks/" + networkId + "/status"));
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }

        /**
         * 设备状态查询（处理服务器）
         */
        public static class StatusQuery {
            private final UniId networkId;

            public StatusQuery(UniId networkId) {
                this.networkId = networkId;
            }

            /**
             * TagValue.fromJson returns a zeroed value for a null object, so the conversion never
             * yields null.
             */
            private static DeviceStatus.TagValue parseTagValue(JSONObject object) {
                return DeviceStatus.TagValue.fromJson(object);
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            private static void handleResponse(DataCallback<Pair<Boolean, ArrayList<DeviceStatus>>> callback, HttpResponse rsp) {
                ArrayList<DeviceStatus> list = new ArrayList<>();
                Pair<Boolean, ArrayList<DeviceStatus>> result;
                if (rsp.isSuccess()) {
                    int rspCode = rsp.body.optInt("rspCode", -1);
                    JSONArray array = rsp.body.optJSONArray("status");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            // optJSONObject gives null for entries that are not objects, so those
                            // entries are skipped.
                            if (object != null && object != JSONObject.NULL) {
                                DeviceStatus status = new DeviceStatus();
                                status.ltUtc = object.optLong("ltUtc");
                                status.utc = object.optLong("utc");
                                status.shortId = object.optInt("shortId");
                                HashMap map = JsonUtils.toMap(object, item -> parseTagValue(item));
                                // 把标签名转换为标签编号
                                for (String key : (Set<String>) map.keySet()) {
                                    // Names missing from the table, such as ltUtc, utc and
                                    // shortId, are dropped rather than stored.
                                    Integer tagId = DeviceStatus.TAG_IDS.get(key);
                                    if (tagId != null) {
                                        ((HashMap) status.tags).put(tagId, map.get(key));
                                    }
                                }
                                list.add(status);
                            }
                        }
                    }
                    // With no callback, the parsed list is discarded once parsing finishes.
                    if (callback == null) {
                        return;
                    }
                    result = new Pair<>(rspCode == 0, list);
                } else {
                    if (callback == null) {
                        return;
                    }
                    result = new Pair<>(false, list);
                }
                callback.onData(result);
            }

            public void query(DataCallback<Pair<Boolean, ArrayList<DeviceStatus>>> callback) {
                // Same request shape as ReachableQuery: a GET carrying the current access token as
                // JSON text in a "body" field.
                String url = SysConfig.apiUrl + "/processor/networks/" + networkId + "/status";
                JSONObject body = new JSONObject();
                try {
                    body.put("body", "{\"accessToken\":\"" + CoreData.getInstance().accountServer.getAccessToken() + "\"}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest request = new HttpRequest(HttpMethod.GET, url, HttpRequest.defaultHeaders(), body);
                HttpClient.getInstance().send(request, rsp -> handleResponse(callback, rsp));
            }

            public static class DeviceStatus {
                // 标签名 => 标签编号
                public static final HashMap<String, Integer> TAG_IDS = new HashMap<>();
                public long ltUtc = 0L;
                public long utc = 0L;
                public int shortId = 0;
                /**
                 * Keyed by the numeric tag id from TAG_IDS, not by tag name.
                 */
                public HashMap<Integer, TagValue> tags = new HashMap<>();

                static {
                    // A fixed lookup filled once when the class loads and shared by all instances.
                    // Lookups use the exact, case-sensitive name.
                    TAG_IDS.put("battery", 16);
                    TAG_IDS.put("chipTemp", 17);
                    TAG_IDS.put("ir", 32);
                    TAG_IDS.put("doorSensor", 33);
                    TAG_IDS.put("onOff", 34);
                    TAG_IDS.put("temp", 35);
                    TAG_IDS.put("humidity", 36);
                    TAG_IDS.put("aqiLv", 41);
                    TAG_IDS.put("pm25Lv", 42);
                    TAG_IDS.put("gas", 43);
                    TAG_IDS.put("water", 44);
                    TAG_IDS.put("smog", 45);
                    TAG_IDS.put("overCurr", 46);
                    TAG_IDS.put("overVolt", 47);
                    TAG_IDS.put("idle", 48);
                    TAG_IDS.put("custom1", 78);
                    TAG_IDS.put("lux", 80);
                    TAG_IDS.put("workingTime", 81);
                    TAG_IDS.put("devType", 84);
                    TAG_IDS.put("onOffType", 85);
                    TAG_IDS.put("curr", 86);
                    TAG_IDS.put("volt", 87);
                    TAG_IDS.put("power", 88);
                    TAG_IDS.put("pm25", 83);
                    TAG_IDS.put("custom2", 158);
                    TAG_IDS.put("consumption", 160);
                    TAG_IDS.put("custom4", 190);
                }

                /**
                 * ltUtc, utc and shortId are always written. The tags map is put as it is, and a
                 * null map leaves the key out.
                 */
                public JSONObject toJson() throws JSONException {
                    JSONObject object = new JSONObject();
                    object.put("ltUtc", ltUtc);
                    object.put("utc", utc);
                    object.put("shortId", shortId);
                    if (tags != null) {
                        object.put("tags", tags);
                    }
                    return object;
                }

                @Override
                public String toString() {
                    try {
                        return toJson().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return super.toString();
                    }
                }

                public static class TagValue {
                    public long utc = 0L;
                    public int value = 0;
                    public int mode = 0;

                    /**
                     * A null object gives an all-zero instance instead of null. Fields are read
                     * from the short keys u, v and m, each defaulting to 0.
                     */
                    public static TagValue fromJson(JSONObject object) {
                        TagValue tagValue = new TagValue();
                        if (object == null) {
                            return tagValue;
                        }
                        tagValue.utc = object.optLong("u");
                        tagValue.value = object.optInt("v");
                        tagValue.mode = object.optInt("m");
                        return tagValue;
                    }

                    /**
                     * Writes the same short keys that fromJson reads, so the two round-trip.
                     */
                    public JSONObject toJson() throws JSONException {
                        JSONObject object = new JSONObject();
                        object.put("u", utc);
                        object.put("v", value);
                        object.put("m", mode);
                        return object;
                    }

                    @Override
                    public String toString() {
                        try {
                            return toJson().toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return super.toString();
                        }
                    }
                }
            }
        }

        /**
         * 网络上传
         */
        public static class TransactionUpload extends NetSyncTrans{
            private List<NetworkRequest> records = new ArrayList<>();

            /**
             * super rejects a null network, and the network's id forms the transactions path.
             */
            public TransactionUpload(GlobalNetwork network) {
                super(network);
                resetParams(new TypedParams(2, "network/networks/" + this.network.getNetworkId() + "/transactions"));
            }

            /**
             * Nulls are ignored. Records accumulate, and nothing here clears them after a body is
             * built.
             */
            public void send(NetworkRequest request){
                if (request != null) {
                    records.add(request);
                }
            }
            @Override
            public JsonBuilder prepare(JsonBuilder bodyBuilder) {
                // 利用 ValueHolder 直接输入 "transactions" 数组的字符串
                StringBuilder jsonText = new StringBuilder(); boolean first = true;
                // Joins each record's toJson text with commas inside brackets: records a and b
                // give [a,b], and no records give []. The text goes in as a RawValue, so it is
                // placed as the array itself rather than as a quoted string.
                for(NetworkRequest record : records) {
                    if(!first) jsonText.append(",");
                    first = false;
                    jsonText.append(record.toJson());
                }
                RawValue trans = new RawValue("[" + jsonText.toString() + "]");
                bodyBuilder.put("transactions", trans);
                return bodyBuilder;
            }
            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null) {
                    int code = response.rspCode;
                    int success = ProcCodes.SUCC;
                }
            }
        }

        /**
         * 网络同步查询
         */
        public static class TransactionsQuery extends NetSyncTrans{
            public List<NetworkModels.NetworkSyncTrans> records = new ArrayList<>();
            public boolean fullUpdate = false;
            public long fromUtc;
            public long toUtc;

            /**
             * fromUtc and toUtc are sent in the body's range object, and the network id forms the
             * path.
             */
            public TransactionsQuery(GlobalNetwork network, long fromUtc, long toUtc) {
                super(network);
                this.fromUtc = fromUtc;
                this.toUtc = toUtc;
                setParams(new TypedParams(0, "network/networks/" + network.getNetworkId() + "/transactions"));
            }

            /**
             * Marks this network invalid in the shared registry, passing its id and current name.
             */
            private void saveTransactions(UniId netId) {
                CoreData.getInstance().networkRegistry.setNetworkInvalid(netId, network.getNetworkName(), true);
            }

            /**
             * Appends to outRecords instead of replacing them, so repeated calls accumulate. A
             * missing or empty transactions array returns with nothing added. An entry that is not
             * an object is printed and skipped while the rest continue, and each record is built
             * with the network's local user id, key and id.
             */
            static void parseTransactions(JSONObject json, List<NetworkModels.NetworkSyncTrans> outRecords, GlobalNetwork network) {
                UniId netId = network.getNetworkId();

                JSONArray jTransactions;
                try {
                    jTransactions = json.getJSONArray("transactions");
                    if(jTransactions == null || jTransactions.length() == 0){
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace(); return;
                }

                // 依次解析 transaction 数据
                JSONObject jTransaction; NetworkModels.NetworkSyncTrans nst = null;
                for(int i=0, max=jTransactions.length();i<max;i++) {
                    try {
                        jTransaction = jTransactions.getJSONObject(i);
                        nst = new NetworkModels.NetworkSyncTrans(network.getLocalUserId(), network.getNetworkKey(), netId, jTransaction);
                        outRecords.add(nst);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getParamsJson() {
                JsonBuilder bodyBuilder = new JsonBuilder("range");
                    bodyBuilder.put("from", fromUtc);
                    bodyBuilder.put("to", toUtc);
                return bodyBuilder.toString();
            }

            @Override
            public void onResponse(HttpApiPool.ApiResponse response) {
                super.onResponse(response);
                if (response != null && response.rspCode == ProcCodes.SUCC) {
                    // The id is read once here, and the posted task uses this captured copy.
                    final UniId netId = network.getNetworkId();
                         if (response.rspCode != ProcCodes.SUCC) return;
                         // 解析并更新数据
                         JSONObject json = response.parseJson();
                         if (json.optBoolean("reqFullUpdate", false)) {
                             // 需要全表更新，异步处理
                             TaskScheduler.getInstance().post(() -> saveTransactions(netId));
                             return;
                         }
                         // 增量更新
                         parseTransactions(json, records, network);
                }
            }
        } // endof: class TransactionsQuery

    } // endof: class NetworkOps

    /**
     * 设备第三方接口管理
     */
    public static class DeviceApi {
        // 添加设备，Body：{"secret": 验证码, "accessToken": token}
        public static class DeleteDevice extends DeviceRequest {
            /**
             * Sends DELETE to the third-party device path for this network and serial number.
             */
            public DeleteDevice(String networkId, String serialNo, String validateCode) {
                super(HttpMethod.DELETE, networkId, serialNo, validateCode);
            }
        }
        // 删除设备
        public static class PutDevice extends DeviceRequest {
            /**
             * Sends PUT with the same url and body shape as DeleteDevice.
             */
            public PutDevice(String networkId, String serialNo, String validateCode) {
                super(HttpMethod.PUT, networkId, serialNo, validateCode);
            }
        }

        public static class DeviceRequest {
            private final String url;
            private final JSONObject body;
            private final HttpMethod method;

            /**
             * The ids are checked first, so null ids throw IllegalArgumentException before the url
             * or body is built. The access token is read once, at construction, not at send time.
             */
            public DeviceRequest(HttpMethod method, String networkId, String serialNo, String validateCode) {
                validateIds(networkId, serialNo);
                this.url = buildUrl(networkId, serialNo);
                this.body = buildBody(validateCode);
                this.method = method;
            }
            private String buildUrl(String networkId, String serialNo) {
                // Example: network N and serial S give apiUrl followed by
                // /v2/network/networks/N/3rd/ys/devices/S.
                String api = String.format("/v2/network/networks/%s/3rd/ys/devices/%s", networkId, serialNo);
                return SysConfig.apiUrl + api;
            }
            private JSONObject buildBody(String validateCode) {
                // secret is added only when validateCode is non-null. accessToken is always put,
                // though a null token leaves its key out under org.json.
                final String KEY_ACCESS_TOKEN = "accessToken";
                final String KEY_SECRET = "secret";
                JSONObject body = new JSONObject();
                try {
                    if (validateCode != null) body.put(KEY_SECRET, validateCode);
                    body.put(KEY_ACCESS_TOKEN, CoreData.getInstance().accountServer.getAccessToken());
                } catch (JSONException e) { e.printStackTrace(); }
                return body;
            }
            /**
             * Serves as the no-op callback when send is given null.
             */
            private static void ignoreCode(int code) {
            }

            /**
             * On HTTP success this reports the body's rspCode, mapping SUCC to
             * TransDispatcher.CODE_SUCCESS and a missing code to -1. On HTTP failure it reports
             * the HTTP status instead, so one int carries two kinds of codes.
             */
            private static void handleResponse(IntCallback callback, HttpResponse rsp) {
                final String KEY = "rspCode";
                int code;
                if (rsp.isSuccess()) {
                    code = rsp.body.optInt(KEY, -1);
                    if (code == ProcCodes.SUCC) code = TransDispatcher.CODE_SUCCESS;
                } else code = rsp.code;
                callback.onResult(code);
            }
            private void validateIds(String networkId, String serialNo) {
                if (networkId == null || serialNo == null) {
                    throw new IllegalArgumentException("userId == null || serialNo == null");
                }
            }
            /**
             * A null cb is replaced so handleResponse can call it without checking, and the final
             * copy is what the lambda captures.
             */
            public void send(IntCallback cb) {
                if (cb == null) cb = DeviceRequest::ignoreCode;
                HttpRequest request = new HttpRequest(method, url, HttpRequest.defaultHeaders(), body);
                final IntCallback callback = cb;
                HttpClient.getInstance().send(request, response -> handleResponse(callback, response));
            }
        }
    }

}
