/*
 * Keeps one access token per network id, caches it in a local SQL table keyed by networkId, and
 * refreshes it from the server. loadByNetworkId reads the cached row through readRow and
 * fromBundle, which parse the stored content back through fromJson. refreshToken sends a request,
 * and handleRefreshResponse turns the reply into a new in-memory token, a rewritten cache row and
 * a listener callback. The stored content is this object's toString output, {"token":{...}}, which
 * is the same shape fromJson reads.
 */
package com.ws.b.auth;

import android.database.Cursor;

import com.ws.up.config.SysConfig;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.ErrorMessages;
import com.dalvetec.utils.PortableOrm;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpError;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is designed to manage YS accessTokens for security camera
 */
public class CameraTokenStore {
    /**
     * The table is created when the class is first loaded, before any query or replace below can
     * run. With networkId as the primary key, each network has at most one row.
     */
    public static final PortableOrm.SqlDatabase thirdPartyDb = new PortableOrm.SqlDatabase("thirdparty");
    static {
        thirdPartyDb.execute("create table if not exists ezcamera (" +
                "networkId varchar(50) not null," +
                "content text not null," +
                "primary key(networkId)" +
                ")", new Object[0]);
    }

    /**
     * The %s is filled with this store's network id in doRefresh.
     */
    public static final String tokenUrl = SysConfig.apiUrl + "/v2/network/networks/%s/3rd/ys/tokens/sub";

    public static CameraTokenStore fromJson(String networkId, JSONObject tokenJson) {
        CameraTokenStore store = new CameraTokenStore(networkId);
        if (tokenJson == null) {
            return store;
        }

        store.token = AccessToken.fromJson(tokenJson.optJSONObject("token"));
        return store;
    }

    /**
     * Never returns null. A missing row and an exception thrown out of the query both give a fresh
     * store with a default, invalid token.
     */
    public static CameraTokenStore loadByNetworkId(String networkId) {
        BitUtils.MutableRef<CameraTokenStore> mutableRef = new BitUtils.MutableRef<>(null);
        try {
            thirdPartyDb.query("select * from ezcamera where networkId=? LIMIT 1",
                    new Object[] { networkId },
                    cursor -> CameraTokenStore.readRow(mutableRef, networkId, cursor));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mutableRef.value != null ? mutableRef.value : new CameraTokenStore(networkId);
    }

    /**
     * Wraps any read or JSON parse failure in IllegalArgumentException. For example, an empty
     * content column is not valid JSON and ends up here.
     */
    public static CameraTokenStore fromBundle(PortableOrm.EntityMapper.CursorReader diffFields) {
        try {
            return fromJson(diffFields.read("networkId", ""), new JSONObject(diffFields.read("content", "")));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Data in this ColResolver is illegal!");
        }
    }

    private String networkId;
    private AccessToken token = new AccessToken();

    public CameraTokenStore(String networkId) {
        this.networkId = networkId;
    }

    /**
     * Reads only the first row, which the LIMIT 1 query makes the only one. With no row, it still
     * fills the reference with a fresh store.
     */
    private static void readRow(
            BitUtils.MutableRef<CameraTokenStore> mutableRef,
            String networkId, Cursor cursor) {
        if (cursor.moveToNext()) {
            mutableRef.value = CameraTokenStore.fromBundle(new PortableOrm.EntityMapper.CursorReader(cursor));
        }
        else mutableRef.value = new CameraTokenStore(networkId);
    }

    private void handleRefreshResponse(TokenListener listener, HttpResponse resp) {
        if (resp.isSuccess()) {
            // rspCode is the service-level result inside a successful HTTP response. A missing
            // rspCode reads as -1, which takes the error path whenever it differs from SUCCESS.
            int tag  = resp.body.optInt("rspCode", -1);

            AccessToken gotToken = null;
            HttpError error = null;
            if (tag != ErrorMessages.ServiceErrors.SUCCESS) {
                error = HttpError.fromJson(resp.body);
            }
            else {
                // The token is parsed twice, so the listener and the store hold separate
                // AccessToken objects. The row is replaced after the in-memory token changes, so
                // this.toString() writes the new token.
                JSONObject jsonObject = resp.body.optJSONObject("token");
                gotToken = AccessToken.fromJson(jsonObject);

                // renew access token in memory
                token = AccessToken.fromJson(jsonObject);
                // update local db cache
                thirdPartyDb.execute("replace into ezcamera values(?,?)",
                        new Object[] { networkId, this.toString() });
            }
            if (listener != null) {
                listener.onRequested(tag, gotToken, error);
            }
        }
        else {
            // On an HTTP-level failure the listener gets the HTTP status code and an empty
            // HttpError instead of a service code.
            if (listener != null) {
                listener.onRequested(resp.code, null, new HttpError());
            }
        }
    }

    /**
     * Sends {"body":{"accessToken":...}} with the default headers. handleRefreshResponse runs from
     * the response callback, and getToken shows the new token only after that callback has run.
     */
    private void doRefresh(String accessToken, final TokenListener listener) {
        JSONObject json = new JSONObject();
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("accessToken", accessToken);
            json.put("body", bodyJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = String.format(tokenUrl, networkId);
        HttpRequest request = new HttpRequest(HttpMethod.GET, url, HttpRequest.defaultHeaders(), json);
        HttpClient.getInstance().send(request, resp -> handleRefreshResponse(listener, resp));
    }

    public AccessToken getToken() {
        return token;
    }

    public void refreshToken(String accessToken, final TokenListener listener) {
        doRefresh(accessToken, listener);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.token != null) {
            json.put("token", this.token.toJson());
        }
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
