/*
 * Builds the client registration payload: identifiers, a password, and four nested sections for
 * device, locale, push and client-app details. Each class here serializes only its non-null
 * fields, and each nested section serializes itself into a sub-object. Several Java field names
 * map to shorter JSON keys, so the key strings are what the wire format uses.
 */
package com.ws.net.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequest {
  public String clientId;
  public String packageId;
  /**.the password.*/
  public String password;
  /**
   * The four sections start as empty instances, so toJson writes each of them as an object, even
   * an empty {}, unless a caller sets it to null.
   */
  public DeviceInfo termInfo = new DeviceInfo();
  public LocaleInfo prefer = new LocaleInfo();
  public PushInfo pushInfo = new PushInfo();
  public TermInfo clientInfo = new TermInfo();

  public JSONObject toJson() throws JSONException {
    JSONObject jo = new JSONObject();

    if (clientId != null) {
      jo.put("clientId", clientId);
    }

    if (packageId != null) {
      jo.put("packageId", packageId);
    }

    if (password != null) {
      jo.put("password", password);
    }

    if (termInfo != null) {
      jo.put("termInfo", termInfo.toJson());
    }

    if (prefer != null) {
      jo.put("prefer", prefer.toJson());
    }

    if (pushInfo != null) {
      jo.put("pushInfo", pushInfo.toJson());
    }

    if (clientInfo != null) {
      jo.put("clientInfo", clientInfo.toJson());
    }

    return jo;
  }

  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
      // Returns "{}" when serialization fails, so logging never throws.
      return "{}";
    }
  }


  public static class PushInfo {
    public String type;
    public String token;

    public JSONObject toJson() throws JSONException {
      JSONObject jo = new JSONObject();

      if (type != null) {
        jo.put("type", type);
      }

      if (token != null) {
        jo.put("token", token);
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
   * Carries the preferred language, region and time zone. The timezone field is written under the
   * key "tz".
   */
  public static class LocaleInfo {
    public String lang;
    public String region;
    public String timezone;

    public JSONObject toJson() throws JSONException {
      JSONObject jo = new JSONObject();

      if (lang != null) {
        jo.put("lang", lang);
      }

      if (region != null) {
        jo.put("region", region);
      }

      if (timezone != null) {
        jo.put("tz", timezone);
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
   * Carries device details. userAgent, version, manufacturer and deviceId go out under the keys
   * "ua", "v", "manu" and "id", while the other fields keep their own names.
   */
  public static class DeviceInfo {
    public String name;
    public String os;
    public String userAgent;
    public String version;
    public String rom;
    public String manufacturer;
    public String model;
    public String ip;
    public String deviceId;

    public JSONObject toJson() throws JSONException {
      JSONObject jo = new JSONObject();

      if (name != null) {
        jo.put("name", name);
      }

      if (os != null) {
        jo.put("os", os);
      }

      if (userAgent != null) {
        jo.put("ua", userAgent);
      }

      if (version != null) {
        jo.put("v", version);
      }

      if (rom != null) {
        jo.put("rom", rom);
      }

      if (manufacturer != null) {
        jo.put("manu", manufacturer);
      }

      if (model != null) {
        jo.put("model", model);
      }

      if (ip != null) {
        jo.put("ip", ip);
      }

      if (deviceId != null) {
        jo.put("id", deviceId);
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
   * Groups account and app version data under the JSON key "clientInfo". Both parts start as empty
   * instances, so both appear as objects by default.
   */
  public static class TermInfo {
    public AccountInfo account = new AccountInfo();
    public AppInfo app = new AppInfo();

    public JSONObject toJson() throws JSONException {
      JSONObject jo = new JSONObject();

      if (account != null) {
        jo.put("account", account.toJson());
      }

      if (app != null) {
        jo.put("app", app.toJson());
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
     * Holds the app's version, written as "v", together with its appId and type.
     */
    public static class AppInfo {
      public String version;
      public String appId;
      public String type;

      public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();

        if (version != null) {
          jo.put("v", version);
        }

        if (appId != null) {
          jo.put("appId", appId);
        }
        if (type != null) {
          jo.put("type", type);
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
     * Holds only the account version, written as "v". With no version set, toJson yields {}.
     */
    public static class AccountInfo {
      public String version;
      public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();

        if (version != null) {
          jo.put("v", version);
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

  }


}
