/*
 * Holds an access token string with its expiry time and a utc value, and converts it to and from
 * JSON under the keys accessToken, expireTime and utc. isValid judges usability from the string
 * and the expiry alone; utc takes no part in it.
 */
package com.ws.b.auth;

import com.dalvetec.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    public String accessToken = "";
    public long expireTime = 0;
    public long utc = 0;

    /**
     * A null object yields the defaults: an empty token and zero times, which isValid reports as
     * invalid. Missing keys likewise fall back to optString's empty string and optLong's 0.
     */
    public static AccessToken fromJson(JSONObject jsonObject) {
        AccessToken token = new AccessToken();
        if (jsonObject == null) {
            return token;
        }

        token.accessToken = jsonObject.optString("accessToken");
        token.expireTime = jsonObject.optLong("expireTime");
        token.utc = jsonObject.optLong("utc");
        return token;
    }

    /**
     * expireTime is compared with System.currentTimeMillis, so it must be in epoch milliseconds.
     * The token stops being valid once the clock reaches expireTime.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(accessToken)
                && expireTime > System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.accessToken != null) {
            json.put("accessToken", this.accessToken);
        }
        json.put("expireTime", expireTime);
        json.put("utc", utc);
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the Object default text is returned instead of JSON.
        return super.toString();
    }
}
