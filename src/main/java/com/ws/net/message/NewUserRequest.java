/*
 * Builds the sign-up payload from an environment result, a complete user record and a package ID.
 * The sub-objects start out created, so both sections are sent unless a caller sets them to null.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserRequest {

  public EnvResult env = new EnvResult();
  /**
   * Serialized through UserInfo.toJson, so gender and birthday are included.
   */
  public UserInfo newUserInfo = new UserInfo();

  public String packageId;

  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();

    if (env != null) {
      jo.put("env", env.toJson());
    }

    if (newUserInfo != null) {
      jo.put("newUserInfo", newUserInfo.toJson());
    }

    if (packageId != null) {
      jo.put("packageId", packageId);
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


}
