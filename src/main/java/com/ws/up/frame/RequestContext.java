/*
 * Builds, sends and records one network API call. getParamsJson asks the overridable prepare hook
 * for a JsonBuilder of request fields, and buildRequest wraps them with the access token into a
 * JSON body. send submits that request to the key store's task pool. On completion, deliver runs
 * onResponse first, which stores the response and reports non-success codes to the global
 * listeners, and then the caller's callback. The nested types convert values to JSON text, read
 * typed values back out of a JSONObject, and move columns between the ORM query builder and
 * JsonBuilder.
 */
package com.ws.up.frame;

import android.util.Base64;

import com.dalvetec.utils.HttpApiPool.ApiRequest;
import com.dalvetec.utils.HttpApiPool.ApiResponse;
import com.dalvetec.utils.HttpApiPool.RequestBase.RequestInfo;
import com.dalvetec.utils.PortableOrm;
import com.ws.up.frame.network.NetSyncTrans;
import com.ws.up.frame.network.NetworkModels;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络请求上下文
 *
 */
public class RequestContext {

    public static final String TAG = NetSyncTrans.class.getSimpleName();


    /**
     * 请求参数
     */
    protected RequestInfo params = new RequestInfo();

    /**
     * 参数 JSON 缓存
     */
    public String cachedParamsJson = null;

    /**
     * 上一次请求结果
     */
    public ApiResponse lastResult = null;


    /**
     * 处理返回结果并传递至 ResultCb
     */
    private void deliver(ProcCodes.ResultCallbackTwo<ApiRequest, ApiResponse> cbTwo, ApiRequest rq, ApiResponse rsp, int code) {

        // Runs before the callback, so a subclass that parses the body in onResponse has already
        // done so when the caller's callback runs.
        onResponse(rsp);

        // A null response passes a null message, and the callback still receives the code.
        if (cbTwo != null) cbTwo.Ret(code, ((rsp != null) ? rsp.reason : null), rq, rsp);
    }

    private static void writeResult(ApiResponse rsp, CoreData.CoreListener l) {
        // Hands the listener the numeric code, the reason text and the display message from the
        // response.
        l.onErrorMessage(rsp.rspCode, rsp.reason, rsp.errorDispMsg);
    }


    /**
     * 填充参数
     * @param params 参数
     * @return 参数
     */
    public JsonBuilder prepare(JsonBuilder params) { return params; }

    /**
     * 获取参数JSON串
     * @return 参数JSON串
     */
    public String getParamsJson() {
        // A null cache runs prepare on every call, because the built text is not stored back. An
        // empty cache, set by setParams, yields no parameter fields at all.
        return (cachedParamsJson == null) ? prepare(new JsonBuilder()).toString() : cachedParamsJson;
    }

    /**
     * 发送请求
     * @param cbTwo 处理结果回调
     */
    public void send(ProcCodes.ResultCallbackTwo<ApiRequest, ApiResponse> cbTwo) {

        ApiRequest rq = buildRequest();

        // The lambda captures cbTwo, so the result reaches the caller only through deliver, and
        // only if the pool accepted the task.
        boolean succ = CoreData.getInstance().keyStore.submit(rq, ((rqA, rsp, code) -> { deliver(cbTwo, rqA, rsp, code); }));

        // A rejected submit never reaches deliver. onResponse does not run, lastResult is left
        // unchanged, and the callback gets INTERNAL_ERROR with a null response.
        if (!succ && (cbTwo != null)) {
            cbTwo.Ret(ProcCodes.INTERNAL_ERROR, "TaskPool push failed, retry later and check errors", rq, null);
        }
    }

    /**
     * 收到返回结果: 记录为上一次结果. 子类在此解析返回内容.
     */
    public void onResponse(ApiResponse response) { setLastResult(response); }

    /**
     * 上一次返回的内容
     */
    public String getResult() { return getLastResultString(); }

    public void setLastResult(ApiResponse result) {
        lastResult = result;

        // Any response whose code is not SUCCESS is dispatched to every registered listener as an
        // error message. A null result is stored, but it is not dispatched.
        if (lastResult == null || lastResult.rspCode != ProcMessages.ProcTableA.SUCCESS) {
            if (result != null) CoreData.getInstance().listeners.dispatch((l) -> writeResult(result, l));
        }
    }

    public String getLastResultString() {
        String retVal = (lastResult != null) ? lastResult.getBody() : null;

        return retVal;
    }

    /**
     * The empty string suppresses parameter fields in buildRequest, so only the access token is
     * sent, even if prepare would add fields.
     */
    public void setParams(TypedParams params) {
        this.params = params;
        cachedParamsJson = "";
    }

    /**
     * A null cache makes getParamsJson build fields through prepare again.
     */
    public void resetParams(TypedParams params) {
        this.params = params;
        cachedParamsJson = null;
    }

    public RequestInfo getParams() { return params; }


    public ApiRequest buildRequest() {

        String paramsJson = getParamsJson();

        String url = paramsJson;

        // The parameter text is a bare field list without braces, so it is spliced after the token
        // inside one object. For example, if prepare adds "a":1, the body is
        // {"accessToken":"<token>","a":1}. An empty string leaves out the comma.
        ApiRequest rq = new ApiRequest(getParams(), "{\"accessToken\":\"" + getAccessToken() + "\"" + (url.equals("") ? "" : ("," + getParamsJson())) + "}");

        return rq;
    }

    public UniId getDeviceId() { return CoreData.getInstance().accountServer.getDeviceId(); }
    public UniId getAccessToken() { return CoreData.getInstance().accountServer.getAccessToken(); }


    /**
     * 原样输出的值
     */
    public static class RawValue {
        public Object value;

        public RawValue(Object value) { this.value = value; }

        @Override
        public String toString() { return (value != null) ? value.toString() : ""; }
    }

    /**
     * 类型参数
     */
    public static final class TypedValue2<Type> {
        public Type value;
        public long type;

        @Override
        public String toString() {
            // toJson(value) is parsed back into a JSON value so that JSONObject writes _v as
            // nested JSON instead of a quoted string.
            try { return new JSONObject().put("_t", type).put("_v", new JSONTokener(JsonBuilder.toJson(value)).nextValue()).toString(); }
            catch (JSONException e) { e.printStackTrace(); }
            // Reached only when JSONException was thrown: the same shape is built by hand from the
            // raw toJson text.
            return "{\"_t\":" + type + ", \"_v\":" + JsonBuilder.toJson(value) + "}";
        }
    }

    /**
     * JSON 参数构造器
     */
    public static class JsonBuilder {
        /**
         * When key is null, the builder prints bare fields. Otherwise it prints itself as
         * "key":{fields}, ready to be placed inside a parent object.
         */
        String key;
        HashMap<String, Object> jbs;

        public JsonBuilder() {
            this.key = null;
            jbs = new HashMap<>();
        }

        public JsonBuilder(String key) {
            this.key = key;
            jbs = new HashMap<>();
        }

        public static String toJson(Object v) {
            // Boxed numbers, characters and booleans print through toString without quotes. A
            // Character therefore comes out as a bare letter.
            if (v instanceof Double || v instanceof Float || v instanceof Integer || v instanceof Long || v instanceof Character || v instanceof Short || v instanceof Byte || v instanceof Boolean) {
                return v.toString();
            }
            else if (v instanceof TypedValue2 || v instanceof RawValue) {
                return v.toString();
            }
            else if (v instanceof byte[]) {
                // Byte arrays become a quoted Base64 string without line breaks.
                return "\"" + Base64.encodeToString((byte[]) v, Base64.NO_WRAP) + "\"";
            }
            else if (v instanceof JsonBuilder) {
                // A nested builder is always wrapped in braces, so a keyed builder becomes
                // {"key":{...}}.
                return ((JsonBuilder) v).toBraced();
            }
            else if (v instanceof List) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");

                Iterator i = ((List)v).iterator();
                // The first element is written without a separator, and every later one is
                // preceded by ", ". An empty list gives [].
                if (i.hasNext()) sb.append(toJson(i.next()));

                while (i.hasNext()) {
                    sb.append(", ").append(toJson(i.next()));
                }

                sb.append("]");
                return sb.toString();
            }
            else if (v instanceof Map) {
                StringBuilder sb = new StringBuilder();
                sb.append("{");

                Map m = (Map)v;
                Object key;
                Iterator i;
                boolean isFirst = true;

                // Keys and values both go through toJson, so String keys are quoted. Entries come
                // out in the map's iteration order.
                for (i = m.keySet().iterator();  i.hasNext();  ) {
                    if (!isFirst) sb.append(",");
                    if (isFirst) isFirst = false;
                    key = i.next();

                    sb.append(toJson(key)).append(":").append(toJson(m.get(key)));
                }

                sb.append("}");
                return sb.toString();
            }
            else if (v instanceof JSONArray || v instanceof JSONObject) {
                return v.toString();
            }
            else if (v instanceof String) {
                String s = ((String)v);
                // Text that starts with "{" and ends with "}" is taken as ready JSON and inserted
                // unquoted. Any other text is escaped and quoted.
                return (s.startsWith("{") && s.endsWith("}")) ? s : JSONObject.quote(s);
            }

            // Any other type is quoted from its string form, and null becomes "null" in quotes.
            return JSONObject.quote("" + v);
        }

        public int size() { return jbs.size(); }

        /**
         * The nested builder is stored under its own key. If that key is null, it is stored under
         * the null key.
         */
        public JsonBuilder putNested(JsonBuilder jb) { jbs.put(jb.key, jb); return this; }

        public JsonBuilder setKey(String key) { this.key = key; return this; }

        public JsonBuilder put(String key, Object value) { jbs.put(key, value); return this; }

        /**
         * Writes the value and a second entry under the timestamp key derived from key.
         * JsonReader.getLong reads that companion key.
         */
        public JsonBuilder putWithStamp(String key, Object value, long tStamp) { jbs.put(key, value); jbs.put(NetworkModels.timestampKey(key), tStamp); return this; }

        /**
         * Entries from jb overwrite entries with the same key here. Nested builders are shared by
         * reference.
         */
        public JsonBuilder mergeFrom(JsonBuilder jb) { for (String k: jb.jbs.keySet()) jbs.put(k, jb.jbs.get(k)); return this; }

        public JsonBuilder remove(String k) { jbs.remove(k); return this; }

        public Collection<String> keys() { return jbs.keySet(); }

        public Object get(String k) { return jbs.get(k); }

        private void appendKey(Object k, StringBuilder sb) {
            sb.append("\"").append(k).append("\"").append(":");
        }

        /**
         * Fields are joined by commas in HashMap order, which is not insertion order. No braces
         * are added.
         */
        public String toFieldString() {
            StringBuilder sb = new StringBuilder();
            Object v;
            String splitter = "";

            for (String k: jbs.keySet()) {
                v = jbs.get(k);

                sb.append(splitter);
                if (splitter.equals("")) splitter = ",";

                // A builder value prints under its own key, not under the map key it is stored at.
                if (v instanceof JsonBuilder) {
                    sb.append(v.toString());
                }
                else {
                    appendKey(k, sb); sb.append(toJson(v));
                }
            }

            return sb.toString();
        }

        public String toBraced() { return "{" + this.toString() + "}"; }

        @Override
        public String toString() {
            if (key == null) { return toFieldString(); }
            else {
                StringBuilder sb = new StringBuilder();
                appendKey(key, sb);
                // For example, key "p" with field "a":1 gives "p":{"a":1}.
                sb.append("{").append(toFieldString()).append("}");

                return sb.toString();
            }
        }
    }

    /**
     * 参数适配器
     */
    public static class ParamsAdapter extends PortableOrm.EntityMapper.QueryBuilder {
        public ParamsAdapter() { }
        public ParamsAdapter(JsonBuilder jb) {
            if (jb != null) {
                // Copies every top-level entry of jb as a column, and a null jb gives an empty
                // adapter.
                for (String k : jb.keys()) addColumn(k, jb.get(k));
            }
        }

        public static ParamsAdapter append2(JsonBuilder jb) { return new ParamsAdapter(jb); }


        public JsonBuilder toParams() { return toNamedParams(null); }

        public JsonBuilder toNamedParams(String key) {
            JsonBuilder params = new JsonBuilder(key);

            String[] keys = getColumnNames();
            // Pairs each column name with the argument at the same index in the inherited args
            // list, so the two lists must stay in step.
            for (int i = 0; i < keys.length; i++) params.put(keys[i], args.get(i));

            return params;
        }
    }

    /**
     * 参数读取器
     */
    public static class JsonReader extends PortableOrm.EntityMapper.CursorReader {
        private JSONObject json;

        public JsonReader(JSONObject json) { this.json = json; }

        /**
         * Reads the timestamp companion of key, as written by putWithStamp, and not key itself.
         */
        public long getLong(String key, long fallback) { return read(NetworkModels.timestampKey(key), fallback); }
        public JsonBuilder toParams() { return toNamedParams(null); }

        public JsonBuilder toNamedParams(String key) {
            JsonBuilder params = new JsonBuilder(key);

            try {
                Iterator<String> keys = json.keys();
                String k;

                while (keys.hasNext()) {
                    k = keys.next();
                    // Values are copied as JSON objects, for example JSONObject or JSONArray,
                    // without conversion.
                    params.put(k, json.get(k));
                }
            }
            catch (JSONException e) { e.printStackTrace(); }

            return params;
        }

        /**
         * Falls back first to parsing the fallback text, then to an empty object, so the result is
         * never null.
         */
        public JsonReader getSubReader(String key, String fallback) {
            try { return new JsonReader(json.getJSONObject(key)); }
            catch (JSONException e) { e.printStackTrace(); }

            try { return new JsonReader(new JSONObject(fallback)); }
            catch (JSONException e) { e.printStackTrace(); }

            return new JsonReader(new JSONObject());
        }

        public <F_TYPE> F_TYPE getValueOr(String key, F_TYPE fallback) { return read(resolveKey(key), fallback); }

        @Override
        @SuppressWarnings("unchecked")
        public <F_TYPE> F_TYPE read(String key, F_TYPE fallback) {
            Object rVal = null;

            if (json != null && json.has(key)) {
                try {
                    Object oVal = json.get(key);
                    // The inherited columnType picks the storage type from key and the fallback's
                    // class. The fallback's class also selects the INTEGER conversion below.
                    String type = columnType(key, fallback);

                    switch (type) {
                        case "INTEGER":
                            if (fallback instanceof Integer) rVal = json.getInt(key);
                            else if (fallback instanceof Long) rVal = json.getLong(key);
                            else if (fallback instanceof Short) rVal = (short)json.getInt(key);
                            else if (fallback instanceof Byte) rVal = (byte)json.getInt(key);
                            else if (fallback instanceof Boolean) {
                                oVal = json.get(key);
                                boolean val;

                                // A boolean can arrive as a JSON boolean or as a number, and any
                                // nonzero number means true.
                                if (oVal instanceof Boolean) val = (Boolean)oVal;
                                else val = (json.getInt(key) != 0);

                                rVal = val;
                            }
                            break;

                        case "REAL":     rVal = json.getDouble(key); break;
                        case "TEXT":     rVal = json.getString(key); break;
                        case "BLOB":
                            // A BLOB is either an array already or Base64 text without line
                            // breaks. Any other content throws, and the fallback is returned.
                            rVal = (oVal instanceof byte[]) ? oVal : Base64.decode((String) oVal, Base64.NO_WRAP);
                            break;
                    }

                    if (rVal != null) {
                        // A ValueHolder fallback is filled in place and returned itself. Other
                        // fallbacks are replaced by the converted value. Any failure prints a
                        // trace and returns the fallback unchanged.
                        if (fallback instanceof PortableOrm.ValueHolder) ((PortableOrm.ValueHolder)fallback).setValue(rVal);
                        else return (F_TYPE)rVal;
                    }
                }
                catch (Throwable t) { t.printStackTrace(); }
            }

            return fallback;
        }

        @Override
        public boolean hasColumn(String key) { return (json != null) && json.has(key); }

        /**
         * Tries the other casing of a trailing Id when the key is missing. For example, "deviceId"
         * becomes "deviceID" and "deviceID" becomes "deviceId". Other keys are kept as they are.
         */
        String resolveKey(String key) { return this.hasColumn(key) ? key : (key.endsWith("Id") ? key.substring(0, key.length() - 1) +"D" : (key.endsWith("ID") ? key.substring(0, key.length() - 1) + "d" : key)); }

        @Override
        public String toString() { return json.toString(); }
    }

    /**
     * 网络请求参数
     */
    public static class TypedParams extends RequestInfo {
        /**
         * Passes the path and method through to RequestInfo with a fixed first argument of 1.
         */
        public TypedParams(int method, String path) { super(1, path, method); }
    }
}
