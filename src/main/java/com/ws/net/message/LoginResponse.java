/*
 * Turns the server's login reply into a user ID and a token set, and can write it back to JSON.
 * The expiry is stored in milliseconds but held in seconds on the wire, so fromJson and
 * Tokens.toJson convert in opposite directions.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {

  public String userId = "00000000-0000-0000-0000-000000000000";

  public Tokens tokens = new Tokens();

  /**
   * . parse the json to create the login response.
   */
  public static LoginResponse fromJson(JSONObject jo) {
    // A null input returns a fresh instance with its field defaults rather than null.
    if (jo == null) {
      return new LoginResponse();
    }

    LoginResponse lr = new LoginResponse();
    // When the key is missing, optString gives "", which replaces the field's default value.
    lr.userId = jo.optString("userId");

    JSONObject tokensJson = jo.optJSONObject("tokens");
    // Without a "tokens" object, the constructor's Tokens remains: its strings are null, expiresIn
    // is 0 and loginUtc is the time of construction.
    if (tokensJson != null) {
      lr.tokens.accessToken = tokensJson.optString("accessToken");
      lr.tokens.refreshToken = tokensJson.optString("refreshToken");
      lr.tokens.permissions = tokensJson.optString("permissions");
      // Converts seconds to ms, so 3600 becomes 3600000. A missing key gives 0.
      lr.tokens.expiresIn = tokensJson.optLong("expiresIn") * 1000;
      // If the server sends no loginUtc, the time of parsing is used instead.
      lr.tokens.loginUtc = tokensJson.optLong("loginUtc", System.currentTimeMillis());
    }

    return lr;
  }



  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();

    if (userId != null) {
      jo.put("userId", userId);
    }

    if (tokens != null) {
      jo.put("tokens", tokens.toJson());
    }

    return jo;
  }


  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return "{}";
    }
  }


  public static class Tokens {
    public String accessToken;

    public String refreshToken;

    public String permissions;
    /**
     * . the expire interval, in ms (the JSON holds seconds).
     */
    public long expiresIn;

    /**
     * Epoch milliseconds. The constructor sets it to now, so a Tokens never has 0 here unless one
     * is assigned.
     */
    public long loginUtc;

    public Tokens() {
      loginUtc = System.currentTimeMillis();
    }

    public JSONObject toJson() throws JSONException {
      JSONObject jo = new JSONObject();
      if (accessToken != null) {
        jo.put("accessToken", accessToken);
      }

      if (refreshToken != null) {
        jo.put("refreshToken", refreshToken);
      }

      if (permissions != null) {
        jo.put("permissions", permissions);
      }

      // Integer division drops partial seconds, so 1500 ms is written as 1. The value is always
      // written, even when it is 0.
      jo.put("expiresIn", expiresIn / 1000);

      jo.put("loginUtc", loginUtc);

      return jo;
    }

    @Override
    public String toString() {
      try {
        return toJson().toString();
      } catch (JSONException e) {
        e.printStackTrace();
        return "{}";
      }
    }


  }


}
