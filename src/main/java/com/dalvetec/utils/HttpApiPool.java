/*
 * Sends JSON API requests through loopj's AsyncHttpClient to one of several server base URIs and
 * moves to the next one after repeated failures. submit hands work to TaskScheduler's executor.
 * prepareRequest builds the URL, body and headers into an HttpPost, waits for the looper thread's
 * Handler and posts sendRequest to it. sendRequest issues the verb named by RequestInfo.method and
 * arms a timeout task. ResponseHandler reports through ApiCallback with 0 and a parsed ApiResponse
 * on HTTP 200, the status on other statuses, 1000 on failure and 1001 on timeout. failureCount and
 * serverIndex are shared by every request of one pool.
 */
package com.dalvetec.utils;

import android.os.Handler;
import android.os.Looper;

import com.ws.up.frame.CoreData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApiPool {
    private static final String TAG = "l";



    public abstract static class RequestBase {
        /**
         * Indexed by RequestInfo.method: 0 GET, 1 HEAD, 2 PUT, 3 DELETE, 4 POST, 5 OPTIONS, 6
         * INVALID. buildUrl and sendRequest test these same numbers.
         */
        public static final String METHOD_NAMES[] = {
                "GET",
                "HEAD",
                "PUT",
                "DELETE",
                "POST",
                "OPTIONS",
                "INVALID"
        };

        public static class RequestInfo {
            public int version;
            public String uri;
            public int method;

            public RequestInfo () {
                version = 0;
                uri = "";
                // Method 6 names "INVALID", which sendRequest rejects with code 1000.
                method = 6;
            }
            
            public RequestInfo (int v, String u, int m/*request method*/) {
                version = v;
                uri = u;
                method = m;
            }
            
            /**
             * Equal only when version, method and uri all match; this side's uri must be non-null.
             */
            public boolean equals (Object object) {
                if(object == null || !(object instanceof RequestInfo)) {
                    return false;
                }
                RequestInfo that = (RequestInfo) object;
                if (that.version == this.version && that.method == this.method && this.uri.equals(that.uri)) {
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public int hashCode () {
                // Sums the same three fields that equals compares, so equal infos hash alike;
                // version 1, method 4 and uri "a" give 1 + 4 + 97 = 102.
                return this.version + this.method + this.uri.hashCode();
            }

            public String toString () {
                return "{version:" + version + ",uri:" + uri + ",method:" + RequestBase.methodNameOf(this.method) + "}";
            }
        }
    /**
     * Clamps out-of-range codes before indexing, so -3 reads as "GET" and 9 as "INVALID".
     */
    public static String methodNameOf (int method) {
        if (method < 0) {
            method = 0;
        }
        if (method > 6) {
            method = 6;
        }
        return METHOD_NAMES[method];
    }
        protected boolean cancelled = false;
        /**
         * Defaults to an empty JSON object, and parseJson falls back to an empty JSONObject when
         * body does not parse.
         */
        public String body = "{}";

        public JSONObject parseJson () {
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(body);
            }
            catch (JSONException e) {
            }
            return json;
        }
    }

    public static class ApiResponse extends RequestBase {
        public int rspCode = -1;
        public String reason = "Not initialized Object";
        public String errorDispMsg = "Not initialized Object";
        public Map<String, Object> bodyMap = new HashMap<String, Object>();

        public ApiResponse (String body) {
            this(body, true);
        }

        public ApiResponse (String body, boolean parse) {
            this.body = body;
            if (parse) {
                parse(body);
            }
        }

        /**
         * Takes the code from "rspCode", or from "recode" when that key is absent. A missing or
         * non-Integer code, or unparsable JSON, lands in the catch and returns false, leaving the
         * fields as set so far.
         */
        public boolean parse (String rspBody) {
            try
            {
                Map<String, Object> responseMap = Util.jsonToMap(rspBody, "UTF-8");
                rspCode = (Integer)responseMap.get(responseMap.containsKey("rspCode")?"rspCode":"recode");
                // "rspCode" is removed before the map becomes bodyMap, but a "recode" key stays in
                // it.
                responseMap.remove("rspCode");

                // On a nonzero code, reason and errorDispMsg are copied from the body, or set to
                // null when absent. "reason" is then dropped from bodyMap, while "errorDispMsg"
                // stays.
                if (rspCode != 0) {
                    Object _reason = responseMap.get("reason");
                    if (_reason != null) reason = _reason.toString(); else reason = null;
                    Object _errorDispMsg = responseMap.get("errorDispMsg");
                    if (_errorDispMsg != null) errorDispMsg = _errorDispMsg.toString(); else errorDispMsg = null;
                    responseMap.remove("rspCode");
                    responseMap.remove("reason");
                } else {
                    reason = "success";
                    errorDispMsg = "no error";
                }

                return setBody(responseMap);
            } catch (Throwable e) {
                return false;
            }
        }

        /**
         * A null map keeps the previous bodyMap; the method always returns true.
         */
        protected boolean setBody (Map<String, Object> bodyObjects) {
            if (bodyObjects != null) {
                bodyMap = bodyObjects;
            }
            return true;
        }

        public String describeResponse () {
            return "{rspCode:" + rspCode + ", reason:" + reason + ", errorDispMsg:" + errorDispMsg +", body:" + this.getBody() + "}";
        }

        public String getBody() {
            return body;
        }
        
        public String toString () {
            return describeResponse();
        }
    };

    public static class ApiRequest extends RequestBase {
        /**
         * Shared by every ApiRequest, so ids run 0, 1, 2 in construction order and stay unique
         * across threads.
         */
        private static AtomicLong ID_COUNTER = new AtomicLong(0);

        /**
         * Used as the delay when sendRequest schedules the handler's onTimeout.
         */
        public long timeout = 9000;
        public final long id = ID_COUNTER.getAndIncrement();
        public RequestInfo info;

        public ApiRequest (RequestInfo info, String body) {
            this.info = info;
            this.body = body;
        }

        public String getMethodName () {
            return methodNameOf(info.method);
        }

        /**
         * For GET and DELETE, the URL-encoded body goes into a body query parameter: uri
         * "dev/list" with body "{}" gives "dev/list?body=%7B%7D". An empty body adds nothing.
         * Other methods return uri unchanged and send the body as the entity.
         */
        public String buildUrl () throws UnsupportedEncodingException {
            // GET and DELETE carry the body in the query string
            if (info.method == 0 || info.method == 3) {
                String bodyStr = URLEncoder.encode(getBody(), "UTF-8");
                return info.uri + ((bodyStr != null && bodyStr.length() > 0) ? ("?body=" + bodyStr) : "");
            }
            else {
                return info.uri;
            }
        }

        public String getBody() {
            return body;
        }

        public String describeRequest () {
            return "{version:" + info.version + ",uri:" + info.uri + ",method:" + getMethodName()
                    + ", params:" + this.getBody() + "}";
        }

        public String toString () {
            return "{id:" + id +", timeout:" + timeout + ", api:" + describeRequest() + "}";
        }
    }

    public interface ApiCallback {
        void ApiReturned (ApiRequest request, ApiResponse response, int rc);
    }

    /**
     * One is created per sent request; it ties loopj's callbacks and the timeout task to one
     * ApiRequest and the caller's callback.
     */
    private class ResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
        private HttpUriRequest request = null;
        private ApiRequest apiRequest = null;
        Runnable timeoutTask = null;
        com.loopj.android.http.RequestHandle requestHandle = null;
        ApiCallback callback = null;

        public ResponseHandler (HttpUriRequest request, ApiRequest apiRequest, ApiCallback callback) {
            this.request = request;
            this.apiRequest = apiRequest;
            this.callback = callback;
        }

        /**
         * Cancels the HTTP call if it is still running, counts a failure and reports 1001 with no
         * response.
         */
        public void onTimeout () {
            if (this.requestHandle != null && !this.requestHandle.isFinished() && !this.requestHandle.isCancelled()) {
                this.requestHandle.cancel(true);
            }
            incrementFailure();

            if (this.callback != null) {
                this.callback.ApiReturned(this.apiRequest, null, 1001);
            }
        }

        /**
         * notifyCallback and notifyFailure assume callback is non-null, and their callers check
         * before submitting them.
         */
        private void notifyCallback (ApiResponse apiResponse, int errcode) {
            this.callback.ApiReturned(this.apiRequest, apiResponse, errcode);
        }

        private void notifyFailure () {
            this.callback.ApiReturned(this.apiRequest, null, 1004);
        }

        @Override
        public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
            // Goes on only when TaskScheduler's timer reports timeoutTask cancelled; on false, it
            // returns without calling back or counting anything.
            if(!TaskScheduler.getTimer().cancel(timeoutTask)) {
                return;
            }
            // Only status 200 is parsed; any other status is handed to the callback as the code,
            // with a null response. A success does not reset failureCount.
            if (statusCode == 200) {
                ApiResponse response = null;
                for (Header h : headers) {
                   if (h.getName().equals("Content-Type") || h.getName().equals("Content-Length")) {
                       h.getValue();
                   }
                }
                
                try {
                    // ApiResponse parses the body at once, and a parse failure is not reported
                    // here, so the callback still gets code 0 and has to check rspCode.
                    String body = new String(responseBody, "UTF-8");
                    response = new ApiResponse(body);
                } catch (IOException e) {
                    CoreData.openErrorLog(e);
                    if (this.callback != null) {
                        TaskScheduler.getExecutor().submit(() -> notifyFailure());
                    }
                }
                if (this.callback != null) {
                    ApiResponse parsedResponse = response;
                    // Results of HTTP calls reach the callback on TaskScheduler's executor, not on
                    // the looper thread.
                    TaskScheduler.getExecutor().submit(() -> notifyCallback(parsedResponse, 0));
                }
            }
            else {
                if (this.callback != null) {
                    TaskScheduler.getExecutor().submit(() -> notifyCallback(null, statusCode));
                }
            }
        }

        @Override
        public void onFailure (int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            // Uses the same cancel guard as onSuccess.
            if(!TaskScheduler.getTimer().cancel(timeoutTask)) {
                return;
            }

            incrementFailure();
            
            if (callback != null) {
                // Unlike onSuccess, this calls back directly rather than through the executor.
                this.callback.ApiReturned(this.apiRequest, null, 1000);
            }
        }

        /**
         * Timeouts and failures both count here. After 10 accumulated across all requests, the
         * pool rotates to the next server URI; with three URIs, index 2 wraps to 0.
         */
        public void incrementFailure () {
            ++failureCount;
            // switch to the next server after 10 failures
            if (failureCount >= 10) {
                failureCount = 0;
                int orgIndex = serverIndex;
                ++serverIndex;
                serverIndex %= serverUris.length;
            }
        }
    }

    private int failureCount = 0;
    private String[] serverUris = null;
    /**
     * Picks the base URI that prepareRequest uses for every new request; only incrementFailure
     * changes it.
     */
    private int serverIndex = 0;
    private com.loopj.android.http.AsyncHttpClient client = null;
    private Handler handler = null;

    /**
     * The client and its looper thread start first. The host array is copied so later changes by
     * the caller do not move the pool's servers; a null array throws IllegalArgumentException.
     */
    public HttpApiPool (String[] uhosts) {
        getClient();
        if (uhosts != null) {
            serverUris = (String[]) uhosts.clone();
            serverIndex = 0;
        } else {
            throw new IllegalArgumentException("HttpApiPool must init with valid server uris: " + uhosts);
        }
    }

    /**
     * Creates the client once under the pool's lock and starts the looper thread that sendRequest
     * runs on; later calls return the same client.
     */
    private com.loopj.android.http.AsyncHttpClient getClient () {
        if (client == null) {
            synchronized (HttpApiPool.this) {
                if (client == null) {
                    client = new com.loopj.android.http.AsyncHttpClient() {
                        // Each request keeps its connection in a context of its own over the shared one: in the
                        // shared one, parallel requests read another's connection, released or not.
                        @Override
                        protected com.loopj.android.http.AsyncHttpRequest newAsyncHttpRequest(org.apache.http.impl.client.DefaultHttpClient c, org.apache.http.protocol.HttpContext shared, HttpUriRequest request, String contentType, com.loopj.android.http.ResponseHandlerInterface handler, android.content.Context context) {
                            return super.newAsyncHttpRequest(c, new org.apache.http.protocol.BasicHttpContext(shared), request, contentType, handler, context);
                        }
                    };
                    // The client's own socket timeout in milliseconds, separate from the
                    // per-request timeout in ApiRequest.
                    client.setTimeout(60000);
                    // This thread creates the Handler that prepareRequest waits for.
                    new Thread(() -> runLooper(), "HttpApiPool's handler: " + Arrays.toString(serverUris)).start();
                }
            }
        }
        return client;
    }


    /**
     * Returns at once. The request is built on the executor and sent from the looper thread, and
     * results come back through callback.
     */
    public boolean submit (ApiRequest request, ApiCallback callback) {
        return TaskScheduler.getExecutor().submit(() -> prepareRequest(request, callback));
    }

    /**
     * The HttpPost only carries the URL, headers and entity, while request.info.method chooses the
     * verb. HEAD, OPTIONS and INVALID fall to the default case and report 1000 without arming a
     * timeout.
     */
    private void sendRequest (HttpPost httpPost, ApiRequest request, ApiCallback callback, HttpEntity entity) {
        com.loopj.android.http.RequestHandle requestHandle = null; 
        ResponseHandler responseHandler = new ResponseHandler(httpPost, request, callback);
        // The same Runnable is scheduled below and cancelled in onSuccess and onFailure.
        responseHandler.timeoutTask = responseHandler::onTimeout;
        switch (request.info.method) {
            case 0: // GET
                requestHandle = getClient().get(null, httpPost.getURI().toString(), httpPost.getAllHeaders(), null, responseHandler);
                break;
            case 2: // PUT
                requestHandle = getClient().put(null, httpPost.getURI().toString(), 
                                             httpPost.getAllHeaders(), entity, 
                                             httpPost.getFirstHeader("Content-Type").getValue(), responseHandler);
                break;
            case 3: // DELETE
                requestHandle = getClient().delete(null, httpPost.getURI().toString(), httpPost.getAllHeaders(), null, responseHandler);
                break;
            case 4: // POST
                requestHandle = getClient().post(null, httpPost.getURI().toString(), 
                                             httpPost.getAllHeaders(), entity, 
                                             httpPost.getFirstHeader("Content-Type").getValue(), responseHandler);
                break;
            default:
                if (callback != null) {
                    callback.ApiReturned(request, null, 1000);
                }
                return;
        }
        // The handle is stored before the timeout is armed so that onTimeout can cancel the HTTP
        // call.
        responseHandler.requestHandle = requestHandle;
        TaskScheduler.getTimer().schedule(responseHandler.timeoutTask, request.timeout);
    }

    /**
     * Runs on its own thread for the pool's life. It prepares a Looper, publishes handler, and
     * re-enters the loop after any Throwable so that posted sends keep running.
     */
    private void runLooper () {
        Looper.prepare();
        handler = new Handler();
        while (true) {
            try {
                Looper.loop();
            }
            catch (Throwable e) {
                CoreData.openErrorLog(e);
            }
        }
    }

    private void prepareRequest (ApiRequest request, ApiCallback callback) {
        String urlStr, uri;
        try {
            uri = request.buildUrl();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.ApiReturned(request, null, 1000);
            }
            return;
        }
        // Joins the current server's base URI, "/" and the built URL, so "host0" with
        // "dev/list?body=%7B%7D" gives "host0/dev/list?body=%7B%7D".
        urlStr = serverUris[serverIndex] + "/" + uri;
        HttpPost httpPost = new HttpPost(urlStr);

        HttpEntity bodyEntity;
        try {
            // Built for every method, but sendRequest passes no entity for GET or DELETE, whose
            // body already travels in the URL.
            bodyEntity = new StringEntity(request.getBody(), "UTF-8");
        }
        catch (java.nio.charset.UnsupportedCharsetException e1) {
            CoreData.openErrorLog(e1);
            e1.printStackTrace();
            if (callback != null) {
                callback.ApiReturned(request, null, 1000);
            }
            return;
        }
        httpPost.setEntity(bodyEntity);
        httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
        // Accept-Language carries the default locale's toString, such as "en_US".
        Locale aLocale = (Locale)Locale.getDefault();
        httpPost.setHeader("Accept-Language", aLocale.toString());
        // wait until the looper thread has created its handler
        while (handler == null) {
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs sendRequest on the looper thread, and the entity goes along for PUT and POST.
        handler.post(() -> sendRequest(httpPost, request, callback, bodyEntity));
    }
}
