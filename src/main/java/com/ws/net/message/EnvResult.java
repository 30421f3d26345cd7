/*
 * Pairs an environment ID with a result string for embedding as the "env" section of login and
 * sign-up requests. Null fields are left out of the JSON.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvResult {
  public String envId;
  public String result;

  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();
    if (envId != null) {
      jo.put("envId", envId);
    }
    if (result != null) {
      jo.put("result", result);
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
