/*
 * Describes an avatar upload: the user ID, the encoded image data, the MIME type, the encoding
 * label and an optional access token. validate checks the required fields, and toJson emits only
 * the fields that are non-null.
 */
package com.ws.net.message;

import com.ws.api.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUpdateInfo {
  /*.user ID.*/
  public String userId = null;
  /*.base64 data.*/
  public String data = null;
  public String accessToken = null;
  public String mime = null;
  /**
   * Starts as "base64", so validate passes on encoding unless a caller clears this field.
   */
  public String encoding = "base64";

  /**
   * Rejects a null argument, or any of userId, data, mime or encoding that Strings.isEmpty reports
   * as empty. accessToken is not checked. The exception message includes the toString output,
   * which carries the whole data payload.
   */
  public static void validate(AvatarUpdateInfo au) {
    if (au == null) {
      throw new IllegalArgumentException("AvatarUpdateInfo == null");
    }
    if (Strings.isEmpty(au.userId)
        || Strings.isEmpty(au.data)
        || Strings.isEmpty(au.mime)
        || Strings.isEmpty(au.encoding)) {
      throw new IllegalArgumentException("Some necessary field is empty. Check it: " + au.toString());
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();

    if (userId != null) {
      jo.put("userId", userId);
    }

    if (data != null) {
      jo.put("data", data);
    }

    if (accessToken != null) {
      jo.put("accessToken", accessToken);
    }

    if (mime != null) {
      jo.put("mime", mime);
    }

    if (encoding != null) {
      jo.put("encoding", encoding);
    }

    return jo;
  }



  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return super.toString();
    }
  }


}
