/*
 * Builds the password-login payload: the password, the package ID and an environment result. Null
 * fields are left out, and env starts as an empty EnvResult, so it is sent as {} by default.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginRequest {

  /*.the password.*/
  public String password;
  public String packageId;
  public EnvResult env = new EnvResult();

  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();

    if (password != null) {
      jo.put("password", password);
    }

    if (packageId != null) {
      jo.put("packageId", packageId);
    }

    if (env != null) {
      jo.put("env", env.toJson());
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
