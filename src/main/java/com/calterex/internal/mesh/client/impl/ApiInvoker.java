/*
 * Sends REST requests through HttpAsyncTask and hands each result to an ApiResponseCallback,
 * picking the transport from the configured channel. On the gateway channel invokeAPI wraps
 * method, URL, headers and body into an EncryptedBody, encrypts it with the client key and next
 * client sequence number, and posts it to the device's secure-message endpoint; the reply's
 * sequence number is checked, then it is decrypted and its inner status and body copied back.
 * Otherwise, and in invokeAPIauth, the request goes out directly with default headers merged in.
 * Request ids come from a static counter and stay in a static pending set until answered.
 */
package com.calterex.internal.mesh.client.impl;

import android.util.Base64;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.common.EncryptionUtils;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAck;
import com.calterex.internal.mesh.client.api.model.ActionGetActionAckResponse;
import com.calterex.internal.mesh.client.api.model.ActionSetActionRequest;
import com.calterex.internal.mesh.client.api.model.CreateFileRequest;
import com.calterex.internal.mesh.client.api.model.DecryptedBody;
import com.calterex.internal.mesh.client.api.model.EncryptedBody;
import com.calterex.internal.mesh.client.api.model.ErrorInfo;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetFileResponse;
import com.calterex.internal.mesh.client.api.model.SecureMessageRequest;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ApiInvoker
{
    /**
     * Created eagerly once; getInstance hands out this object, so default headers added through it
     * apply to every later call made on it.
     */
    private static ApiInvoker instance = new ApiInvoker();

    /**
     * Shared by all instances; ids start at 1 because nextRequestId increments before returning.
     */
    private static Integer requestCounter = 0;
    /**
     * Ids of requests sent but not yet answered; requestQueueSize reports how many there are.
     */
    private static Set<Integer> pendingRequests = new HashSet<Integer>();
    private Map<String,String> defaultHeaders = new HashMap<String,String>();
    private boolean ignoreSslCertificates = false;
    private static Integer defaultCounter = 0;

    /**
     *
     * @return Next request id
     */
    private static Integer nextRequestId() {
        // Pre-increment: the first call returns 1, the second 2.
        return ++requestCounter;
    }

    /**
     * Registers a new request id in the pending requests set
     * @return the registered request id
     */
    private static Integer registerRequest() {
        Integer requestId = nextRequestId();
        pendingRequests.add(requestId);
        return requestId;
    }

    /**
     * Removes a request id from the pending requests set
     * @param requestId
     */
    private static void unregisterRequest(Integer requestId) {
        pendingRequests.remove(requestId);
    }

    /**
     * Result handed to callbacks: status is the HTTP status, or on the gateway channel the status
     * found inside the decrypted reply; success bodies go in response and error bodies in
     * errResponse; requestID is -1 when nothing was sent.
     */
    public static class ApiResponse
    {
        public String errResponse;
        public Integer requestID;
        public String response;
        public Integer status;
    }

    private static boolean isGatewayChannel(String alternateBasePath) {
        // The answer depends only on the configured channel, so it is the same for every call
        // whatever path is passed.
        return Config.Channel.CHANNEL_GATEWAY == Config.getChannel();
    }

    public static interface ApiResponseCallback {
        public void onResponse(ApiResponse resp);
    }

    /**
     * Turns JSON text into an object of cls, or into a List of cls when containerType is List. Any
     * IOException from Jackson becomes an ApiException with status 500, so callers see one
     * exception type.
     */
    static public Object deserialize(String json, String containerType, Class cls) {
        try{
            if("List".equals(containerType)){
                CollectionType typeInfo = JsonUtil.getJsonMapper().getTypeFactory().constructCollectionType(List.class, cls);
                return (List<?>) JsonUtil.getJsonMapper().readValue(json, typeInfo);
            }
            else if(String.class.equals(cls)) {
                // Strips one pair of surrounding quotes, so the text abc wrapped in double quotes
                // gives abc; a lone quote character, length 1, is returned unchanged.
                if(json != null && json.startsWith("\"") && json.endsWith("\"") && json.length() > 1)
                    return json.substring(1, json.length()-1);
                else
                    return json;
            }
            else if(GetFileResponse.class.equals(cls)) {
                // For null or one-character input no GetFileResponse is built and the input itself
                // is returned.
                if(null != json && json.length() > 1) {
                    GetFileResponse rsp = new GetFileResponse();

                    ByteArrayInputStream stream;

                    // Gateway replies carry the file bytes Base64-encoded; a direct reply is taken
                    // as the UTF-8 bytes of the text.
                    if(isGatewayChannel(null))
                        // Gateway channel delivers the content Base64 encoded
                        stream = new ByteArrayInputStream(Base64.decode(json.toString(), Base64.DEFAULT));
                    else
                        stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

                    rsp.setContent(stream);
                    return rsp;
                }
                return json;
            }
            else if (ActionGetActionAckResponse.class.equals(cls) ){

                if(null != json && json.length() > 0) {

                    ActionGetActionAckResponse rsp = (ActionGetActionAckResponse) JsonUtil.getJsonMapper().readValue(json, cls);

                    List<ActionGetActionAck> list = rsp.getSetAction();

                    // Each ack's action arrives from Jackson as a generic map; this loop replaces
                    // it with a typed model object chosen by its modelname and messagename
                    // entries.
                    if(list != null && list.size() > 0)
                    {
                        for (Iterator<ActionGetActionAck> i = list.iterator(); i.hasNext();) {
                            ActionGetActionAck item = i.next();

                            HashMap<String,Object> actionMap = (HashMap<String,Object>)item.getAction();
                            if(actionMap != null)
                            {
                                // ModelMetaInfo turns the two names into a simple class name in
                                // the model package; an empty result leaves the map in place.
                                String action = ModelMetaInfo.getClassName((String)actionMap.get("modelname"),(String)actionMap.get("messagename"));
                                if(!action.isEmpty()){
                                    try {
                                        // Loading by name throws ClassNotFoundException when no
                                        // such model class exists; that is logged below and the
                                        // action stays a map.
                                        Class actionClass = Class.forName("com.calterex.internal.mesh.client.api.model." + action);
                                        JSONObject jobj = new JSONObject(actionMap);

                                        // Round-trips the map through JSON text so the recursive
                                        // call can bind it to the looked-up class.
                                        Object actionObj = deserialize(jobj.toString(), "", actionClass);

                                        if(actionObj!=null){
                                            item.setAction(actionObj);
                                        }
                                    } catch (ClassNotFoundException e) {
                                        CSRLog.v("APIInvoke", "deserialize ActionGetActionAckResponse exception case: " + e);
                                    }
                                }
                            }
                        }
                    }
                    return rsp;
                }
                return json;
            }
            else {
                // Every other type is bound directly by the shared Jackson mapper.
                return JsonUtil.getJsonMapper().readValue(json, cls);
            }
        } catch (IOException e) {
            throw new ApiException(500, e.getMessage());
        }
    }

    public static ApiInvoker getInstance() {
        return instance;
    }

    /**
     * Returns null for null; ActionSetActionRequest goes through the default mapper and every
     * other object through the mapper from getIgnoranceSerializerJsonMapper. Any failure becomes
     * an ApiException with status 500.
     */
    static public String serialize(Object obj) {
        try {
            if(obj != null)
                if(obj instanceof ActionSetActionRequest) {
                    return JsonUtil.getJsonMapper().writeValueAsString(obj);
                }
                else
                    return JsonUtil.getIgnoranceSerializerJsonMapper().writeValueAsString(obj);
            else
                return null;
        }
        catch (Exception e) {
            throw new ApiException(500, e.getMessage());
        }
    }

    /**
     * Headers stored here are added only on the direct path of invokeAPI and in invokeAPIauth, and
     * only for keys the caller did not pass.
     */
    public void addDefaultHeader(String key, String value) {
        defaultHeaders.put(key, value);
    }

    /*
     * Returns the given string unchanged; no escaping is applied.
     *
     * @param    String str The string to be escaped.
     * @return   The same string.
     */
    public String escapeString(String str) {
        return str;
    }

    /*
     * Stores whether SSL certificates should be ignored.
     *
     * @param    boolean ignore - the flag to store
     */
    public void ignoreSSLCertificates(boolean ignore) {
        ignoreSslCertificates = ignore;
    }

    /**
     * Returns the request id, or -1 when the gateway session is not authenticated; in that case
     * the callback has already run with a 401 before the return. Otherwise the callback runs once
     * the async task delivers its ApiResponse.
     */
    public int invokeAPI(String basePath, String path, String method, Map<String, String> queryParams, Object body, Map<String, String> headerParams, String contentType, ApiResponseCallback callback) {

        CSRLog.d("APIInvoke", "---------------------------- invokeAPI --------------------------");
        Object requestBody = body;
        String requestContentType = contentType;
        StringBuilder b = new StringBuilder();
        String formattedPath = null;
        // PATCH is sent as POST with _method=PATCH added to queryParams; the caller's map itself
        // gains that entry, so it must be mutable.
        if(method.equalsIgnoreCase("PATCH")){
            // PATCH is sent as POST with a _method override
            method = "POST";
            queryParams.put("_method", "PATCH");
        }
        // Builds the query string in the map's iteration order, skipping null values: a=1, b=null,
        // c=2 yields ?a=1&c=2. Keys and values pass through escapeString, which leaves them as
        // they are.
        for(String key : queryParams.keySet()) {
            String value = queryParams.get(key);
            if (value != null) {
                if (b.toString().length() == 0)
                    b.append("?");
                else
                    b.append("&");
                b.append(escapeString(key)).append("=").append(escapeString(value));
            }
        }

        if (isGatewayChannel(path))
        {
            // Without an authenticated session nothing is registered or sent: a 401 ErrorResponse
            // is serialized into errResponse and passed straight to the callback.
            if(!MeshSecurityApiImpl.getInstance().getSessionData().getAuthenticated()) {
                //Not authenticated
                ApiResponse resp = new ApiResponse();
                ErrorResponse errResp = new ErrorResponse();
                ErrorInfo ei = new ErrorInfo();
                ei.setErrorCode(Integer.toString(401));
                ei.setMessage("Not authenticated");
                errResp.setStatusCode(401);
                List<ErrorInfo> list = new ArrayList<>();
                list.add(ei);
                errResp.setErrors(list);
                resp.status = 401;
                resp.requestID = -1;
                resp.errResponse = serialize(errResp);
                resp.response = "Not authenticated";
                callback.onResponse(resp);
                return resp.requestID;
            }


            String deviceUUID = MeshSecurityApiImpl.getInstance().getSessionData().getDeviceUUID();
            StringBuffer sb = new StringBuffer();

            // The outer request body becomes the secure message; the caller's body, method, URL
            // and headers travel inside encBody.
            SecureMessageRequest secMsgRequest = new SecureMessageRequest();
            requestBody = secMsgRequest;

            EncryptedBody encBody = new EncryptedBody();

            // Each gateway request posts to the secure-message base path plus the device UUID as
            // JSON, whatever contentType the caller gave.
            formattedPath = Config.getBasePathSecureMessage() + '/' + deviceUUID;
            requestContentType = "application/json";

            //Create encBody URL
            if(!basePath.isEmpty()) {
                encBody.setUrl('/' + basePath.substring(basePath.lastIndexOf("/") + 1) + path + b.toString());
            }
            else if(path != null){
                String[] pathStrings = path.split("/");
                StringBuffer pathBuffer = new StringBuffer();
                for(int i=5; i<pathStrings.length; i++){
                    pathBuffer.append("/");
                    pathBuffer.append(pathStrings[i]);
                }
                encBody.setUrl(pathBuffer.toString() + b.toString());
                if(basePath.isEmpty() ) {
                    StringBuffer baseBuffer = new StringBuffer();
                    for(int i=0; i<5; i++){
                        baseBuffer.append(pathStrings[i]);
                        baseBuffer.append("/");
                    }
                    basePath = baseBuffer.toString();

                }
            }

            // A CreateFileRequest's stream is read in full, since available on a
            // ByteArrayInputStream is the count of bytes left, and sent as unwrapped Base64 text;
            // with octet-stream and any other body type the inner body stays unset.
            if(contentType.equalsIgnoreCase("application/octet-stream")) {
                if(body instanceof CreateFileRequest) {
                    ByteArrayInputStream inStream = ((CreateFileRequest) body).getContent();
                    byte[] rawContent = new byte[inStream.available()];
                    inStream.read(rawContent, 0, rawContent.length);
                    try {
                        encBody.setBody(Base64.encodeToString(rawContent, Base64.NO_WRAP));
                    }
                    catch (Exception e) {
                        CSRLog.d("APIInvoke", e.toString());
                    }
                }
            }
            else
                encBody.setBody(serialize(body));

            encBody.setMethod(method);

            Map<String, String> enchdrs = new HashMap<>();

            if(headerParams != null) {
                for (String key : headerParams.keySet()) {
                    String value = headerParams.get(key);
                    if (value != null) {
                        enchdrs.put(escapeString(key),escapeString(value));
                    }
                }
            }
            // Set after the caller's headers, so it replaces any Content-Type they passed with the
            // caller's contentType, not the outer application/json.
            enchdrs.put("Content-Type",contentType);
            encBody.setHeader(enchdrs);

            CSRLog.d("APIInvoke", "encryptedBody: " + encBody.toString());

            SessionData sessionData = MeshSecurityApiImpl.getInstance().getSessionData();
            // The client sequence number is advanced before use, so each message carries a new
            // number, and that same number goes into the encryption with the client key and IV.
            sessionData.setSeqNoCE(sessionData.getSeqNoCE()+1);

            secMsgRequest.setSequenceNumber(sessionData.getSeqNoCE());
            secMsgRequest.setBody(Base64.encodeToString(EncryptionUtils.encryptData (true, serialize(encBody).getBytes(StandardCharsets.UTF_8), sessionData.getKeyCE(), sessionData.getSeqNoCE(), sessionData.getIvCE()), Base64.NO_WRAP));


            Map<String, String> hdrs = new HashMap<String, String>();
            for(String key : headerParams.keySet()) {
            }
            // The outer request carries no caller or default headers; they exist only inside the
            // encrypted body, and the outer method is always POST.
            headerParams = hdrs;
            method = "POST";

        }
        else
        {
            // Direct connection, no encryption
            String bpath = "";

            if(!basePath.isEmpty()) {
                bpath = "/" + basePath.substring(basePath.lastIndexOf("/") + 1);
            }

            formattedPath = bpath + path + b.toString();

            Map<String, String> hdrs = new HashMap<>();
            // Caller headers are copied first and default headers only fill missing keys, so the
            // caller's value wins on a clash.
            for(String key : headerParams.keySet()) {
                hdrs.put(key, headerParams.get(key));
            }
            for(String key : defaultHeaders.keySet()) {
                if(!headerParams.containsKey(key)) {
                    hdrs.put(key, defaultHeaders.get(key));
                }
            }
            headerParams = hdrs;
        }

        Integer rid = -1;

        try {
            HttpAsyncTask t = new HttpAsyncTask();
            // Registered before the task starts so requestQueueSize counts it while in flight; the
            // response handler removes it.
            rid = registerRequest();

            basePath = basePath.isEmpty() ? "" : basePath.substring(0, basePath.lastIndexOf("/"));

            final String finalFormattedPath = formattedPath;
            t.execute(basePath, basePath + formattedPath, method, requestContentType, headerParams, requestBody, new ApiResponseCallback() {

                @Override
                public void onResponse(ApiResponse resp) {
                    System.out.print("Response received " + resp);
                    // Removes the id carried back in the response, so a request leaves the pending
                    // set whatever its outcome.
                    unregisterRequest(resp.requestID);

                    ApiResponse r = resp;

                    if(ApiInvoker.isGatewayChannel(finalFormattedPath))
                    {
                        CSRLog.d("APIInvoke", "Decrypted response: " + resp.status );

                        // The expected gateway number is one past the last one stored, and it is
                        // stored at once, before the reply is checked.
                        int exSeqGW = MeshSecurityApiImpl.getInstance().getSessionData().getSeqNoGW() + 1;
                        MeshSecurityApiImpl.getInstance().getSessionData().setSeqNoGW(exSeqGW);

                        switch (resp.status)
                        {
                            case 200:
                            {
                                try
                                {
                                    SecureMessageRequest smrInstance = (SecureMessageRequest)deserialize( resp.response, "", SecureMessageRequest.class);
                                    Integer actualSeqNo = smrInstance.getSequenceNumber();
                                    // A reply up to five ahead is accepted and the stored number
                                    // jumps to it: with 10 stored, 11 is expected, 14 resyncs to
                                    // 14, while 17 or 9 become status 419. That case starts a key
                                    // exchange and breaks out of the switch, so nothing is
                                    // decrypted.
                                    if( ((int)actualSeqNo) != exSeqGW )
                                    {
                                        CSRLog.d("APIInvoke", "## Invalid SeqNo ##  expected: " + exSeqGW + " received: " + smrInstance.getSequenceNumber());


                                        if( ((int)actualSeqNo) <= (exSeqGW+5) && ((int)actualSeqNo) > exSeqGW )
                                        {
                                            MeshSecurityApiImpl.getInstance().getSessionData().setSeqNoGW(actualSeqNo);
                                        }
                                        else
                                        {
                                            r.status = 419;

                                            try {
                                                MeshSecurityApiImpl.getInstance().doKeyExchangeAsync();
                                            }
                                            catch(Exception e) {
                                                CSRLog.d("APIInvoke",e.getMessage());
                                            }
                                            break;
                                        }
                                    }

                                    // encryptData with false decrypts, using the gateway key and
                                    // IV and the sequence number the reply itself carries.
                                    byte[] encStr = EncryptionUtils.encryptData(false, Base64.decode(smrInstance.getBody().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), MeshSecurityApiImpl.getInstance().getSessionData().getKeyGW(), smrInstance.getSequenceNumber(), MeshSecurityApiImpl.getInstance().getSessionData().getIvGW());

                                    String bodyText = new String(encStr);
                                    CSRLog.d("APIInvoke", "Len: " + bodyText.length() + " " + bodyText );


                                    DecryptedBody decryptedBody = (DecryptedBody)deserialize(bodyText, "", DecryptedBody.class);

                                    CSRLog.d("APIInvoke", "Decrypted SeqNo [" + smrInstance.getSequenceNumber() + "] Body: " + decryptedBody.getBody() );

                                    // The status inside the decrypted body replaces the outer HTTP
                                    // status; 200, 201, 202 and 204 put the inner body in
                                    // response, every other code puts it in errResponse.
                                    r.status = Integer.parseInt(decryptedBody.getStatus());

                                    switch (r.status)
                                    {
                                        case 202:
                                        case 201:
                                        case 204:
                                        case 200:
                                        {
                                            r.response = decryptedBody.getBody();
                                        }
                                        break;
                                        default:
                                        {
                                            r.errResponse = decryptedBody.getBody();
                                        }
                                        break;
                                    }
                                }
                                catch(ApiException e)
                                {
                                    // Failures from deserialize, which wraps parse errors in
                                    // ApiException, turn the result into status 500 with the
                                    // message as errResponse.
                                    e.printStackTrace();
                                    r.status = 500;
                                    r.response = null;
                                    r.errResponse = e.getMessage();
                                }

                                CSRLog.d("APIInvoke", "Response: " + r.response + " ErrResponse: " + r.errResponse + " Status: " + r.status );
                                break;
                            }

                            // An outer 419 starts a new key exchange; any exception from starting
                            // it is only logged.
                            case 419:
                            {
                                CSRLog.d("APIInvoke", "## Session Expired ##" );

                                try {
                                    MeshSecurityApiImpl.getInstance().doKeyExchangeAsync();
                                }
                                catch(Exception e) {
                                    CSRLog.d("APIInvoke",e.getMessage() );
                                }

                            }
                            break;

                            case 401:
                            case 403:
                            {
                                CSRLog.d("APIInvoke", "## Authentication Expired ##" );
                                // 401 and 403 from the gateway are reported to the security API as
                                // an authentication failure.
                                MeshSecurityApiImpl.getInstance().reportAuthFailure();
                            }
                            break;

                            // These and all other outer statuses are only logged; the response
                            // reaches the caller unchanged.
                            case 400:
                            case 404:
                            {
                                CSRLog.d("APIInvoke", "## Invalid request ##" );
                            }
                            break;

                            default:
                            {
                                CSRLog.d("APIInvoke", "## Invalid response ##" + resp.status );
                            }
                            break;
                        }
                    }

                    //call ResponseCallback
                    callback.onResponse(r);

                }
            }, rid);
        }
        catch (Exception e) {
            // Any failure while creating or starting the task is rethrown as an ApiException with
            // status 500.
            CSRLog.v("APIInvoke", "Invoke API exception: " + e.getMessage());
            e.printStackTrace();
            throw new ApiException(500, e.getMessage());
        }
        return rid;
    }

    /**
     * Sends directly on either channel with no encryption or authentication check; unlike
     * invokeAPI the whole basePath is kept, so the URL is basePath plus path plus query.
     */
    public int invokeAPIauth(String basePath, String path, String method, Map<String, String> queryParams, Object body, Map<String, String> headerParams, String contentType, ApiResponseCallback callback) {
        CSRLog.d("APIInvoke", "---------------------------- invokeAPI(auth) --------------------------");
        StringBuilder b = new StringBuilder();
        for(String key : queryParams.keySet()) {
            String value = queryParams.get(key);
            if (value != null) {
                if (b.toString().length() == 0)
                    b.append("?");
                else
                    b.append("&");
                b.append(escapeString(key)).append("=").append(escapeString(value));
            }
        }

        String formattedPath = basePath + path + b.toString();

        // Same merge as the direct path of invokeAPI: caller headers win and default headers fill
        // missing keys.
        Map<String, String> hdrs = new HashMap<String, String>();
        for(String key : headerParams.keySet()) {
            hdrs.put(key, headerParams.get(key));
        }
        for(String key : defaultHeaders.keySet()) {
            if(!headerParams.containsKey(key)) {
                hdrs.put(key, defaultHeaders.get(key));
            }
        }
        headerParams = hdrs;

        Integer rid = -1;

        try {
            HttpAsyncTask t = new HttpAsyncTask();
            rid = registerRequest();
            t.execute(basePath, formattedPath, method, contentType, headerParams, body, new ApiResponseCallback() {

                @Override
                public void onResponse(ApiResponse resp) {

                    CSRLog.d("APIInvoke", "Response received: " + resp);
                    // The response is passed through unchanged once its id leaves the pending set.
                    unregisterRequest(resp.requestID);
                    // call ResponseCallback
                    callback.onResponse(resp);
                }
            }, rid);
        }
        catch (Exception e) {
            throw new ApiException(500, e.getMessage());
        }
        return rid;
    }

    /**
     * Counts requests registered by either invoke method whose response has not yet come back.
     */
    public Integer requestQueueSize() {
        return pendingRequests.size();
    }
}
