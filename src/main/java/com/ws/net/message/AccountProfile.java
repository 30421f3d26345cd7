/*
 * Bundles an access token with the basic, extended and login sections of a user into one JSON
 * object. toJson writes each member only when it is non-null and hands each section to that
 * section's own toJson. toString prints the result.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProfile {

  public String accessToken;

  public UserInfo.BaseInfo baseInfo;

  public UserInfo.ExtendInfo extendInfo;

  public UserInfo.LoginInfo loginInfo;

  public JSONObject toJson() throws JSONException {

    JSONObject jo = new JSONObject();

    if (accessToken != null) {
      jo.put("accessToken", accessToken);
    }

    if (baseInfo != null) {
      jo.put("baseInfo", baseInfo.toJson());
    }

    if (extendInfo != null) {
      jo.put("extendInfo", extendInfo.toJson());
    }

    if (loginInfo != null) {
      jo.put("loginInfo", loginInfo.toJson());
    }

    return jo;
  }

  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
      // Unlike the other message classes, a serialization failure here falls back to the default
      // Object string rather than "{}".
      return super.toString();
    }
  }
}
