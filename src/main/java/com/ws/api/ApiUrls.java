/*
 * Holds the service endpoint templates. AccountApi fills each %s slot through String.format with
 * ids such as a login id, user id or session id.
 */
package com.ws.api;

public class ApiUrls {

    static boolean debug = false;
    /**
     * The api.baseUrl system property overrides the default base. The templates below are built
     * once at class initialization, so changing baseUrl later leaves them unchanged.
     */
    public static String baseUrl = System.getProperty("api.baseUrl",
            debug ? "http://192.168.1.227" : "https://api.cloud-service.example");

    public static String ownerUrl = baseUrl + "/v2/environment/owner/%s";
    public static String loginIdUrl = baseUrl + "/v2/user/loginIds/%s";
    public static String loginIdSessionUrl = baseUrl + "/v2/user/loginIds/%s/sessions/%s";
    public static String userSessionUrl = baseUrl + "/v2/user/users/%s/sessions/%s";
    public static String tokensUrl = baseUrl + "/v2/user/users/%s/sessions/%s/tokens";
    public static String userInfoUrl = baseUrl + "/v2/user/users/%s/info";
    public static String passwordUrl = baseUrl + "/v2/user/loginIds/%s/password";
    public static String userPasswordUrl = baseUrl + "/v2/user/users/%s/password/";
    public static String avatarUrl = baseUrl + "/v2/user/users/%s/avatar";
    public static final String thirdPartyTokensUrl = baseUrl +
            "/v2/user/users/%s/3rd/ys/tokens/sub";
}
