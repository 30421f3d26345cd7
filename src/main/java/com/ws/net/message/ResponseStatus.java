/*
 * Holds the status part of a server reply: a numeric code, an internal reason and a message for
 * display. fromJson reads it leniently, and toJson writes it back.
 */
package com.ws.net.message;

import com.dalvetec.utils.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus {
  public int rspCode = 0;
  public String reason = "";
  /**
   * . message for display .
   */
  public String errDispMsg = "";



  public static ResponseStatus fromJson(JSONObject jr) {

    // Unlike the other fromJson methods here, a null input returns null, so callers must check the
    // result.
    if (jr == null) {
      return null;
    }

    ResponseStatus result = new ResponseStatus();
    // 如果错误码为空，则认为是正确的
    result.rspCode = jr.optInt("rspCode", ErrorMessages.ServiceErrors.SUCCESS);
    // A missing key becomes "", never null.
    result.reason = jr.optString("reason");
    // 显示错误信息
    result.errDispMsg = jr.optString("errDispMsg");

    return result;
  }



  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();
    // rspCode is an int, so it is always written. The string fields are left out only when a
    // caller has set them to null.
    jo.put("rspCode", rspCode);

    if (reason != null) {
      jo.put("reason", reason);
    }

    if (this.errDispMsg != null) {
      jo.put("errDispMsg", errDispMsg);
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
