/*
 * Process-wide account state: terminal id, login name, user profile, tokens and login flag, saved
 * as JSON by toJson and reloaded by restoreFrom. restoreFrom accepts a version 2 layout (nested
 * tokenInfo and newUserInfo) or an older flat layout. It then drops the login when the token has
 * expired or no user id is present, and asks AccountApi for a refresh when expiry is within a day.
 * The package methods login, setTokens, setTokenInfo and updateUserInfo update the same singleton.
 */
package com.ws.api;

import android.text.TextUtils;
import android.util.Log;

import com.ws.a.message.RestoreListener;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.UserInfo;

import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    private static final String TAG = "b";
    /**
     * Created eagerly, so termId is a fresh random UUID per process until restoreFrom reads a
     * saved one.
     */
    private static Account INSTANCE = new Account();
    private static ProfileManager profileManager;
    /**
     * Built with this account; restoreFrom uses it to request a token refresh.
     */
    private AccountApi refresher;
    private String termId;
    /**
     * Set only by login and not written by toJson, so a save and restore loses it.
     */
    String loginName;
    UserInfo userInfo;
    LoginResponse tokenInfo;
    @Deprecated
    public String userName;
    private boolean loggedIn;

    private Account() {
        termId = UUID.randomUUID().toString();
        refresher = new AccountApi(this);
        userName = "";
        userInfo = new UserInfo();
        tokenInfo = new LoginResponse();
        loggedIn = false;
    }

    public static Account getInstance() {
        return INSTANCE;
    }

    private static void noop(int code) {
    }

    /**
     * Splits on '/' or '-' and needs exactly three numeric parts; the month is made zero-based for
     * GregorianCalendar, so a month of 3 becomes index 2, and the result is local midnight in
     * milliseconds. Null input, a wrong part count or a non-numeric part yields 0.
     */
    private long parseDate(String dateText) {
        if (dateText == null) {
            return 0;
        }

        // Accepts both date formats: YYYY-MM-DD and YYYY/MM/DD
        try {
            String[] subs = dateText.split("(/|-)");
            if (subs.length == 3) {
                return new GregorianCalendar(Integer.parseInt(subs[0]), Integer.parseInt(subs[1]) - 1, Integer.parseInt(subs[2])).getTimeInMillis();
            }
        } catch (Throwable error) {
            Log.w(TAG, "Parse date failed(not: YYYY/MM/DD or YYYY-MM-DD): " + dateText);
        }

        return 0;
    }

    /**
     * A missing tokenInfo key clears the login flag; a non-object value or a missing newUserInfo
     * leaves the current objects in place.
     */
    private void restoreV2(JSONObject json) {
        if (json.has("tokenInfo")) {
            JSONObject tokenInfoJson = json.optJSONObject("tokenInfo");
            if (tokenInfoJson != null) {
                tokenInfo = LoginResponse.fromJson(tokenInfoJson);
            }
        } else {
            loggedIn = false;
        }

        if (json.has("newUserInfo")) {
            JSONObject userInfoJson = json.optJSONObject("newUserInfo");
            if (userInfoJson != null) {
                userInfo = UserInfo.fromJson(userInfoJson);
            }
        }
    }

    private void restoreV1(JSONObject json) {
        // Old accountInfo
        tokenInfo.userId = json.optString("userID", tokenInfo.userId);
        tokenInfo.tokens.accessToken = json.optString("accessToken",
                tokenInfo.tokens.accessToken);
        // The old layout stored expiry in seconds and this class stores milliseconds, so 7200
        // becomes 7,200,000; dividing the default by 1000 keeps the current value when the key is
        // absent. loginUtc is not set here, so the expiry check uses the existing value.
        tokenInfo.tokens.expiresIn = json.optLong("accessTokenExpiresIn",
                tokenInfo.tokens.expiresIn / 1000) * 1000;
        tokenInfo.tokens.refreshToken = json.optString("refreshToken",
                tokenInfo.tokens.refreshToken);
    }

    public static String getTermId() {
        return Account.getInstance().termId;
    }

    void setTokenInfo(LoginResponse tokenInfo) {
        // Copies the current user id onto the incoming object before storing it, so new tokens
        // keep the user id; the caller's object is modified.
        tokenInfo.userId = getUserId();
        this.tokenInfo = tokenInfo;
    }

    public void restore(String from) {
        restoreFrom(from, null);
    }

    void login(String loginName, LoginResponse tokenInfo, UserInfo userInfo) {
        this.tokenInfo = tokenInfo;
        this.userInfo = userInfo;
        this.loginName = loginName;
        // Falls back to the login name when the profile has no nickname.
        this.userName = TextUtils.isEmpty(userInfo.baseInfo.nickName) ? loginName : userInfo.baseInfo.nickName;
        loggedIn = true;
    }

    /**
     * Reports through the listener: 0 for empty input or a usable login, -2 when the saved state
     * is logged out or the token is unusable, and -1 when parsing throws. A null listener is
     * replaced by a no-op.
     */
    public void restoreFrom(String from, RestoreListener listener) {
        Log.d(TAG, "Restore account");
        if (listener == null) {
            listener = Account::noop;
        }
        // Restore account from json text.
        if ("{}".equalsIgnoreCase(from) || TextUtils.isEmpty(from)) {
            // toJson returns "{}" on failure, so that case also ends here with 0 and leaves state
            // untouched.
            listener.onRestore(0);
            return;
        }
        try {
            JSONObject json = new JSONObject(from);
            termId = json.optString("termId", termId);
            userName = json.optString("userName", userName);
            // Each optX call keeps the current value when its key is missing, so a missing isLogin
            // keeps the current login flag.
            loggedIn = json.optBoolean("isLogin", loggedIn);
            if (!loggedIn) {
                listener.onRestore(-2);
                clear();
                return;
            }
            if (json.has("version")) {
                Log.d(TAG, "It is Account 2.0");
                restoreV2(json);
            } else {
                // Old accountInfo
                Log.d(TAG, "It is Account 1.0");
                restoreV1(json);
            }
            // Validate tokens
            if (tokenInfo.tokens.loginUtc + tokenInfo.tokens.expiresIn
                    <= System.currentTimeMillis()) {
                // Expired when loginUtc + expiresIn is at or before now; clear() then also resets
                // userName to null.
                Log.d(TAG, "Token from restore is expired, token info: "
                        + tokenInfo + ", timestamp: " + System.currentTimeMillis());
                loggedIn = false;
                clear();
            }
            if (tokenInfo.userId == null || "".equals(tokenInfo.userId)) {
                loggedIn = false;
                clear();
            }
            if (!loggedIn) {
                listener.onRestore(-2);
            } else {
                // Within one day (86,400,000 ms) of expiry, a refresh is requested before 0 is
                // reported.
                if (tokenInfo.tokens.loginUtc + tokenInfo.tokens.expiresIn
                        <= System.currentTimeMillis() + 3600 * 24 * 1000) {
                    // Refresh token
                    refresher.refreshToken(false, null);
                }
                listener.onRestore(0);
            }
        } catch (Throwable error) {
            // Any exception, malformed JSON included, reports -1 and marks the account logged out
            // without calling clear, so fields already read stay.
            listener.onRestore(-1);
            loggedIn = false;
            Log.e(TAG, "restoreFrom() account failed, error: " + error);
            error.printStackTrace();
        }
    }

    void setTokens(String userName, String loginId, String userId, String token,
                   String refreshToken, long tokenTimeSeconds) {
        this.userName = userName;
        tokenInfo.userId = userId;
        tokenInfo.tokens.accessToken = token;
        tokenInfo.tokens.refreshToken = refreshToken;
        // Expiry arrives in seconds and is stored in milliseconds, with loginUtc stamped now;
        // restoreFrom adds these two to test expiry.
        tokenInfo.tokens.expiresIn = tokenTimeSeconds * 1000;
        tokenInfo.tokens.loginUtc = System.currentTimeMillis();
        loggedIn = true;
    }

    void updateUserInfo(JSONObject userInfo) {
        try {
            // A missing baseInfo throws before any field changes and is only logged; contactInfo
            // is optional and read only when present.
            JSONObject baseInfo = userInfo.getJSONObject("baseInfo");
            JSONObject loginInfo = userInfo.optJSONObject("contactInfo");
            userInfo.optJSONObject("extendInfo");
            this.userInfo.baseInfo.nickName = baseInfo.optString(
                    "nickName", this.userInfo.baseInfo.nickName);
            this.userInfo.baseInfo.gender = baseInfo.optString(
                    "gender", this.userInfo.baseInfo.gender);
            this.userInfo.baseInfo.avatarUri = baseInfo.optString(
                    "avatarUri", this.userInfo.baseInfo.avatarUri);
            this.userInfo.baseInfo.birthday = parseDate(baseInfo.optString(
                    "birthday", "0000/00/00"));
            // Status comes from baseInfo and defaults to normal, the value isAvailable requires.
            this.userInfo.loginInfo.status = baseInfo.optString(
                    "status", "normal");
            if (null != loginInfo) {
                this.userInfo.loginInfo.phone = loginInfo.optString(
                        "phone", this.userInfo.loginInfo.phone);
                this.userInfo.loginInfo.email = loginInfo.optString(
                        "email", this.userInfo.loginInfo.email);
            }
        } catch (JSONException error) {
            error.printStackTrace();
            Log.e(TAG, "Update user info failed: " + userInfo);
        }
    }

    public String getId() {
        return termId;
    }

    public boolean isGuest() {
        return "00000000-7F00-0000-0000-000100000000".equals(tokenInfo.userId);
    }

    /**
     * Picks the first non-empty of login name, phone and email, and otherwise returns userName,
     * which is null after clear().
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.loginName)) { // Login name
            return this.loginName;
        } else if (!TextUtils.isEmpty(userInfo.loginInfo.phone)) { // Phone number
            return userInfo.loginInfo.phone;
        } else if (!TextUtils.isEmpty(userInfo.loginInfo.email)) { // Email address
            return userInfo.loginInfo.email;
        } else { // UserName
            return userName;
        }
    }

    public String getUserId() {
        return tokenInfo.userId;
    }

    public String getAccessToken() {
        return tokenInfo.tokens.accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LoginResponse getTokenInfo() {
        return tokenInfo;
    }

    public String getGuestId() {
        return "12345678-0000-0000-0000-000000000000";
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isAvailable() {
        return loggedIn && "normal".equals(userInfo.loginInfo.status);
    }

    @Deprecated
    public ProfileManager getProfileManager() {
        // Created lazily once; the static field is checked again inside the lock on this instance.
        if (profileManager == null) {
            synchronized (this) {
                if (profileManager == null) {
                    profileManager = new ProfileManager(this);
                }
            }
        }
        return profileManager;
    }

    public AccountApi getRefresher() {
        return refresher;
    }

    /**
     * Replaces profile and tokens with fresh objects; termId is kept, and userName becomes null
     * rather than empty.
     */
    public void clear() {
        userName = null;
        userInfo = new UserInfo();
        tokenInfo = new LoginResponse();
        loggedIn = false;
    }

    /**
     * Writes version 2 so restoreFrom takes the v2 path; on any failure returns "{}", which
     * restoreFrom treats as empty.
     */
    public String toJson() {
        try {
            JSONObject out = new JSONObject();
            out.put("version", 2);
            out.put("termId", termId);
            out.put("userName", userName);
            out.put("isLogin", loggedIn);
            out.put("tokenInfo", tokenInfo.toJson());
            out.put("newUserInfo", userInfo.toJson());
            String output = out.toString();
            Log.d(TAG, "TO save");
            return output;
        } catch (Throwable error) {
            Log.e(TAG, "toSave() account failed, error: " + error);
            error.printStackTrace();
        }
        return "{}";
    }

    @Override
    public String toString() {
        return toJson();
    }
}
