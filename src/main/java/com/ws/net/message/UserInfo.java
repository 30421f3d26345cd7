/*
 * Represents a user record made of a password and three sections: basic profile, regional details
 * and login details. fromJson fills a default-constructed instance section by section. toJson
 * writes the non-null parts, and the sections' own toJson methods also serve other messages such
 * as AccountProfile. The accessToken field is neither read by fromJson nor written by toJson.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

  /**
   * Creates all three sections up front, so fromJson can assign into them directly, and a missing
   * section in the JSON keeps these defaults: gender "U", status "normal", birthday and createUtc
   * 0, and null strings.
   */
  public UserInfo() {

    baseInfo = new BaseInfo();
    extendInfo = new ExtendInfo();
    loginInfo = new LoginInfo();

  }

  public static UserInfo fromJson(JSONObject jo) {
    if (jo == null) {
      return new UserInfo();
    }

    UserInfo result = new UserInfo();
    // A missing "password" key gives "", not null, so toJson will then send "password": "".
    result.password = jo.optString("password");

    JSONObject section = jo.optJSONObject("baseInfo");
    // Inside a present section, missing string keys become the given fallback, mostly "". For
    // example, {"baseInfo":{}} yields an empty nickName and avatarUri, gender "U" and birthday 0.
    if (section != null) {
      result.baseInfo.nickName = section.optString("nickName", "");
      result.baseInfo.gender = section.optString("gender", "U");
      result.baseInfo.avatarUri = section.optString("avatarUri", "");
      result.baseInfo.birthday = section.optLong("birthday");
    }

    section = jo.optJSONObject("extendInfo");
    if (section != null) {
      result.extendInfo.lang = section.optString("lang", "");
      result.extendInfo.region = section.optString("region", "");
      result.extendInfo.province = section.optString("province", "");
      result.extendInfo.city = section.optString("city", "");
      result.extendInfo.location = section.optString("location", "");
    }

    // A present loginInfo with no "status" gives "", which overrides the constructor's "normal".
    section = jo.optJSONObject("loginInfo");
    if (section != null) {
      result.loginInfo.status = section.optString("status", "");
      result.loginInfo.email = section.optString("email", "");
      result.loginInfo.phone = section.optString("phone", "");
      result.loginInfo.createUtc = section.optLong("createUtc", 0L);
    }

    return result;
  }

  public String password;

  /** The session's access token, kept across profile updates; not part of the JSON. */
  public String accessToken;

  public BaseInfo baseInfo;

  public ExtendInfo extendInfo;

  public LoginInfo loginInfo;


  public JSONObject toJson() throws JSONException {

    JSONObject jo = new JSONObject();

    if (password != null) {
      jo.put("password", password);
    }

    if (baseInfo != null) {
      // A user record carries gender and birthday too; BaseInfo.toJson alone leaves them out.
      jo.put("baseInfo", baseInfo.toJson().put("gender", baseInfo.gender).put("birthday", baseInfo.birthday));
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
      return "{}";
    }
  }


  /**
   * Basic profile fields. toJson writes only nickName and avatarUri, so a profile update sends no
   * gender or birthday that it did not set; UserInfo.toJson adds both.
   */
  public static class BaseInfo {
    public String nickName;

    /**
     * "U" is also the fallback that fromJson uses when gender is missing.
     */
    public String gender = "U";

    public String avatarUri;
    /**
     * the user birthday.
     */
    public long birthday = 0L;

    public JSONObject toJson() throws JSONException {

      JSONObject jo = new JSONObject();

      if (nickName != null) {
        jo.put("nickName", nickName);
      }

      if (avatarUri != null) {
        jo.put("avatarUri", avatarUri);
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


  /**
   * Regional details. Each field is written only when it is non-null, so a default instance
   * serializes as {}.
   */
  public static class ExtendInfo {
    /**
     * the language.
     */
    public String lang;
    public String region;
    public String province;
    public String city;
    public String location;

    public JSONObject toJson() throws JSONException {

      JSONObject jo = new JSONObject();

      if (lang != null) {
        jo.put("lang", lang);
      }

      if (region != null) {
        jo.put("region", region);
      }

      if (province != null) {
        jo.put("province", province);
      }

      if (city != null) {
        jo.put("city", city);
      }

      if (location != null) {
        jo.put("location", location);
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


  /**
   * Login details. status defaults to "normal", and createUtc is always written, as 0 when it was
   * never set.
   */
  public static class LoginInfo {
    public String status = "normal";
    public String email;
    public String phone;
    public long createUtc = 0L;

    public JSONObject toJson() throws JSONException {

      JSONObject jo = new JSONObject();

      if (status != null) {
        jo.put("status", status);
      }

      if (email != null) {
        jo.put("email", email);
      }

      if (phone != null) {
        jo.put("phone", phone);
      }

      // createUtc is a long, so it has no null check and always appears.
      jo.put("createUtc", createUtc);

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
