/*
 * Builds store page addresses. Each starts from a fixed base with an optional URL-encoded redirect
 * parameter, followed by the page path. When an account is logged in, the user id and the token
 * fields from the login response are appended as query parameters.
 */
package com.oe.platform.android.constant;

import com.ws.api.Account;
import com.ws.net.message.LoginResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class MallUrls {

    public static String devServerUrl = "http://192.168.1.227";

    public static String websiteUrl = "http://www.corp.example";

    public static String mallPageUrl(final String redirectUri) {
        return buildMallUrl("#/main/mall", redirectUri);
    }

    public static String buildMallUrl(final String path, final String redirectUri) {
        String mallUrl;
        // With a null redirectUri, or if encoding fails, the base is used without the redirect
        // parameter; UTF-8 is always supported, so the fallback branch is not expected to run.
        if (redirectUri != null) {
            try {
                mallUrl = "https://mall.store.example" + "?redirectUri=" + URLEncoder.encode(redirectUri, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mallUrl = "https://mall.store.example";
            }
        } else {
            mallUrl = "https://mall.store.example";
        }

        mallUrl += path;

        Account account = Account.getInstance();
        if (account.isLoggedIn()) {
            LoginResponse response = account.getTokenInfo();
            LoginResponse.Tokens tokens = response.tokens;
            mallUrl += "?userId=" + account.getUserId()
                    + "&accessToken=" + tokens.accessToken + "&storeUtc=" + tokens.loginUtc + "&expiresIn=" + tokens.expiresIn + "&refreshToken=" + tokens.refreshToken;
        }
        return mallUrl;

    }

    public static String forumUrl = "http://bbs.store.example/forum.php?mod=forumdisplay&fid=2";

}
