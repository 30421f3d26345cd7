/*
 * Sends account requests (login, anonymous login, logout, token refresh, profile, avatar, password
 * and owner lookup) through the shared HttpClient and turns each reply into a result for a
 * MessageSender. Each public method builds a JSON body and a URL from an ApiUrls template plus ids
 * taken from the Account session, then passes execute a lambda that calls the matching handle
 * method. The handlers read rspCode, update the session on success, report to the optional
 * responder and dispatch AccountListener events. The session is shared state: the login, refresh,
 * profile and avatar handlers write into it, while logout and failed silent refreshes clear it.
 */
package com.ws.api;

import android.text.TextUtils;

import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.DeviceInfo;
import com.dalvetec.utils.ErrorMessages;
import com.ws.utils.http.ErrorCodes;
import com.ws.utils.http.HttpClient;
import com.ws.utils.http.HttpMethod;
import com.ws.utils.http.HttpRequest;
import com.ws.utils.http.HttpResponse;
import com.ws.a.message.AccountListener;
import com.ws.a.message.MessageSender;
import com.ws.net.message.AccountProfile;
import com.ws.net.message.AvatarUpdateInfo;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.NewUserRequest;
import com.ws.net.message.PasswordLoginRequest;
import com.ws.net.message.ResponseStatus;
import com.ws.net.message.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要管理帐户管理，认证认证相关的接口
 */
public class AccountApi {

    /**
     * Shared account state. Public methods read ids and tokens from it, and handlers write login,
     * token and user info back into it.
     */
    private final Account session;

    /**
     * Listeners notified after a successful login, logout, token refresh, profile or avatar
     * change, and when a token becomes invalid.
     */
    public final CallbackList<AccountListener> listeners
            = new CallbackList<AccountListener>();

    /**
     * Package-private, so instances come from within com.ws.api with an existing session.
     */
    AccountApi(Account session) {
        this.session = session;
    }

    /**
     * Reads one device attribute and lowercases it. A missing key returns null instead of
     * throwing, so callers must cope with null fields.
     */
    private String normalizeParam(Map<String, String> params, String param) {
        String value = params.get(param);
        if (value != null) {
            value = value.toLowerCase();
            if (value.length() > 16)
                value = value.substring(0, 17);
        }

        return value;
    }

    /**
     * Builds a new map for each request: the default locale's toString (for example zh_CN) as
     * Accept-Language, plus a JSON content type.
     */
    private HashMap<String, String> buildHeaders() {
        final HashMap<String, String> headers
                = new HashMap<String, String>();
        Locale locale = Locale.getDefault();
        headers.put("Accept-Language", locale.toString());
        headers.put("content-type", "application/json");

        return headers;
    }

    /**
     * Settles on one error code. A transport failure uses response.errorCode, a server reply uses
     * rspCode, and a SUCCESS rspCode becomes an empty-token or empty-user-id code when that field
     * is blank. Only a reply that passes all of these checks logs the session in. onLogin fires
     * only when the final code is SUCCESS, after the responder has been told.
     */
    private void handleSessionResponse(final long time, final String id,
                                       final MessageSender responder, final HttpResponse response) {
        LoginResponse rspInfo = null;
        ResponseStatus errorInfo = null;
        int errCode = ErrorCodes.ERROR_DEFAULT;

        if (response.isSuccess()) {
            // A reply without rspCode yields ERROR_DEFAULT rather than SUCCESS.
            errCode = response.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
                rspInfo = LoginResponse.fromJson(response.json);
                // time is the moment the request was sent, captured by updateSession, not when the
                // reply arrived.
                rspInfo.tokens.loginUtc = time;
                if (TextUtils.isEmpty(rspInfo.tokens.accessToken)) {
                    errCode = ErrorCodes.ERROR_EMPTY_ACCESS_TOKEN;
                } else if (TextUtils.isEmpty(rspInfo.userId)) {
                    errCode = ErrorCodes.ERROR_EMPTY_USER_ID;
                } else {
                    UserInfo user = UserInfo.fromJson(response.json);
                    // The JSON is parsed again here, and this LoginResponse goes to the session
                    // while rspInfo goes to the responder.
                    LoginResponse login = LoginResponse.fromJson(response.json);
                    login.tokens.loginUtc = time;
                    this.session.login(id, login, user);
                }

            } else {
                errorInfo = ResponseStatus.fromJson(response.json);
                rspInfo = null;
            }
        } else {
            errCode = response.errorCode;
        }

        // The responder is optional. When it is null, the session is still updated and listeners
        // still fire.
        if (responder != null) {
            responder.sendCommandToGroup(errCode, rspInfo, errorInfo);
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch((listener) -> {
                listener.onLogin();
            });
        }
    }

    /**
     * Handles replies that only carry a result. It passes the code and, for server-side errors,
     * the parsed status to notifyCommand, and touches neither the session nor the listeners.
     */
    private static void handleResultResponse(
            final MessageSender responder, final HttpResponse response) {
        ResponseStatus errorInfo = null;
        int errCode = ErrorCodes.ERROR_DEFAULT;

        if (response.isSuccess()) {
            errCode = response.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode != ErrorMessages.ServiceErrors.SUCCESS) {
                errorInfo = ResponseStatus.fromJson(response.json);
            }
        } else {
            errCode = response.errorCode;
        }

        if (responder != null) {
            responder.notifyCommand(errCode, errorInfo);
        }
    }

    /**
     * The refresh reply is treated as carrying no user id, so the current session user id is
     * filled in on both parsed copies. On SUCCESS with a non-empty access token, the session's
     * token info is replaced and onTokenRefreshed fires. Any other outcome, including a blank
     * token, fires onTokenInvalid only when notifyFailure is true.
     */
    private void handleTokenRefreshResponse(final MessageSender responder,
                                            final boolean notifyFailure, final HttpResponse resp) {
        // The login time is stamped when the reply is handled, unlike a full login, which uses the
        // send time.
        final long time = System.currentTimeMillis();

        LoginResponse rspInfo = null;
        ResponseStatus errorInfo = null;
        int errCode = ErrorCodes.ERROR_DEFAULT;

        if (resp.isSuccess()) {
            errCode = resp.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
                rspInfo = LoginResponse.fromJson(resp.json);
                rspInfo.userId = this.session.getUserId();
                rspInfo.tokens.loginUtc = time;
                if (TextUtils.isEmpty(rspInfo.tokens.accessToken)) {
                    errCode = ErrorCodes.ERROR_EMPTY_ACCESS_TOKEN;
                } else {
                    LoginResponse login =
                            LoginResponse.fromJson(resp.json);
                    login.userId = this.session.getUserId();
                    login.tokens.loginUtc = time;
                    this.session.setTokenInfo(login);
                }

            } else {
                errorInfo = ResponseStatus.fromJson(resp.json);
            }
        } else {
            errCode = resp.errorCode;
        }

        // Reports through replyCommandToGroup. onAuthError overrides exactly this method to catch
        // refresh failures.
        if (responder != null) {
            responder.replyCommandToGroup(errCode, rspInfo, errorInfo);
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch((listener) -> {
                listener.onTokenRefreshed();
            });
        } else if (notifyFailure) {
            this.listeners.dispatch((listener) -> {
                listener.onTokenInvalid();
            });
        }
    }

    /**
     * Fetches info for any user id, but session.userInfo is replaced and onUserInfoChanged fires
     * only when id matches the session's user id. id must be non-null because equals is called on
     * it.
     */
    private void handleUserResponse(final String id, final MessageSender responder,
                                    final HttpResponse response) {
        int errCode = ErrorCodes.ERROR_DEFAULT;
        ResponseStatus errorInfo = null;
        UserInfo info = null;
        final boolean isCurrentUser = id.equals(this.session.getUserId());

        if (response.isSuccess()) {
            errCode = response.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
                info = UserInfo.fromJson(response.json);
                if (isCurrentUser) {
                    this.session.userInfo = UserInfo.fromJson(response.json);
                }

            } else {
                errorInfo = ResponseStatus.fromJson(response.json);
            }
        } else {
            errCode = response.errorCode;
        }

        // The responder receives the info even when the fetched user is not the current one.
        if (responder != null) {
            responder.replyCommandToChannel(errCode, info, errorInfo);
        }

        if (isCurrentUser && errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch((listener) -> {
                listener.onUserInfoChanged();
            });
        }
    }

    /**
     * On success, the returned avatarUri is written into session.userInfo.baseInfo, so the
     * session's user info must already be loaded. The responder receives the same uri.
     */
    private void handleAvatarResponse(
            final MessageSender responder, final HttpResponse response) {
        String uri = null;
        int errCode = ErrorCodes.ERROR_DEFAULT;
        ResponseStatus errorInfo = null;

        if (response.isSuccess()) {

            errCode = response.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode != ErrorMessages.ServiceErrors.SUCCESS) {
                errorInfo = ResponseStatus.fromJson(response.json);
            } else {
                uri = response.json.optString("avatarUri");
                this.session.userInfo.baseInfo.avatarUri = uri;
            }
        } else {
            errCode = response.errorCode;
        }

        if (responder != null) {
            responder.sendCommandToName(errCode, uri, errorInfo);
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch((listener) -> {
                listener.onAvatarChanged();
            });
        }
    }

    /**
     * Replaces the session's user info with the server copy. The access token is read before that
     * replacement and written back afterwards into both the session copy and the copy sent to the
     * responder.
     */
    private void handleProfileResponse(final MessageSender responder, final HttpResponse response) {
        UserInfo info = null;
        int errCode = ErrorCodes.ERROR_DEFAULT;
        ResponseStatus errorInfo = null;
        // Read before the session's userInfo is overwritten below. Reading it afterwards would
        // return the value from the new server copy.
        final String token = this.session.userInfo.accessToken;
        if (response.isSuccess()) {

            errCode = response.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode != ErrorMessages.ServiceErrors.SUCCESS) {
                errorInfo = ResponseStatus.fromJson(response.json);
            } else {
                info = UserInfo.fromJson(response.json);
                this.session.userInfo = UserInfo.fromJson(response.json);
                // 保留更新前的accessToken
                info.accessToken = token;
                this.session.userInfo.accessToken = token;
            }
        } else {
            errCode = response.errorCode;
        }

        if (responder != null) {
            responder.sendCommandToChannel(errCode, info, errorInfo);
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch((listener) -> {
                listener.onUserInfoChanged();
            });
        }
    }

    /**
     * The session is cleared before the responder is called, so the responder already sees a
     * logged-out state. onLogout fires last.
     */
    private void handleDeleteResponse(final MessageSender responder,
                                      final HttpResponse resp) {

        int errCode = ErrorCodes.ERROR_DEFAULT;
        ResponseStatus errorInfo = null;

        if (resp.isSuccess()) {
            errCode = resp.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);
            if (errCode != ErrorMessages.ServiceErrors.SUCCESS) {
                errorInfo = ResponseStatus.fromJson(resp.json);
            }
        } else {
            errCode = resp.errorCode;
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS)
            this.session.clear();

        if (responder != null) {
            responder.sendCommand(errCode, errorInfo);
        }

        if (errCode == ErrorMessages.ServiceErrors.SUCCESS) {
            this.listeners.dispatch(AccountListener::onLogout);
        }
    }

    /**
     * Same flow as handleResultResponse, but it reports through replyCommand. It is used for
     * login-id updates.
     */
    private static void handlePasswordResponse(
            final MessageSender responder, final HttpResponse resp) {
        int errCode = ErrorCodes.ERROR_DEFAULT;
        ResponseStatus errorInfo = null;

        if (resp.isSuccess()) {
            errCode = resp.json.optInt("rspCode", ErrorCodes.ERROR_DEFAULT);

            if (errCode != ErrorMessages.ServiceErrors.SUCCESS) {
                errorInfo = ResponseStatus.fromJson(resp.json);
            }
        } else {
            errCode = resp.errorCode;
        }

        if (responder != null) {
            responder.replyCommand(errCode, errorInfo);
        }
    }

    /**
     * Passes expiresIn to sendTimestamp. expiry stays -1 when the HTTP call fails, and a reply
     * missing expiresIn gives 0 through optLong. No ResponseStatus is parsed here.
     */
    private static void handleExpiryResponse(
            MessageSender responder, HttpResponse resp) {

        int errCode = ErrorCodes.ERROR_DEFAULT;
        long expiry = -1;

        if (resp.isSuccess()) {
            errCode = resp.json.optInt("rspCode");
            expiry = resp.json.optLong("expiresIn");
        } else {
            errCode = resp.errorCode;
        }

        if (responder != null) {
            responder.sendTimestamp(errCode, expiry);
        }
    }

    /**
     * 当接口发生错误时候，SDK会自动处理接口一些错误，如authToken过期的，会自动刷新authToken
     *
     * @param error        错误码
     * @param errorMessage 错误描述
     */
    public void onAuthError(int error, String httpUrl, String errorMessage) {

        // Only TOKEN_INVALID triggers a refresh, and not for the anonymous user id set by
        // loginAnonymously. The refresh runs with notifyFailure false, so the handler itself stays
        // quiet on failure.
        if (ErrorMessages.ServiceErrors.TOKEN_INVALID == error) {
            // refresh token when the token is expire.
            if ("00000000-7F00-0000-0000-000100000000".equalsIgnoreCase(Account.getInstance().getUserId()))
                return;
            // Overrides replyCommandToGroup because handleTokenRefreshResponse reports through it.
            // On failure, this callback clears the session and fires onTokenInvalid itself. On
            // success it does nothing, since the handler already stored the tokens and fired
            // onTokenRefreshed.
            refreshToken(false, new MessageSender() {
                @Override
                public void replyCommandToGroup(int errorNo, LoginResponse response, ResponseStatus status) {
                    if (errorNo != ErrorMessages.ServiceErrors.SUCCESS) {
                        AccountApi.this.session.clear();
                        AccountApi.this.listeners.dispatch(AccountListener::onTokenInvalid);
                    }
                }
            });
        }
    }

    /**
     * 上传头像
     *
     * @param info      头像参数
     * @param responder 请求结果
     */
    public void uploadAvatar(final AvatarUpdateInfo info, final MessageSender responder) {
        // Validation runs before the current access token is injected into info. The URL is keyed
        // by info.userId, not by the session's user id.
        AvatarUpdateInfo.validate(info);
        info.accessToken = this.session.getAccessToken();
        final String url = String.format(ApiUrls.avatarUrl, info.userId);

        try {
            final HttpRequest request = new HttpRequest(
                    HttpMethod.POST, url, this.buildHeaders(), info.toJson());
            HttpClient.getInstance().execute(request, (response) -> {
                this.handleAvatarResponse(responder, response);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * 退出登录
     *
     * @param responder 退出登录结果
     */
    public void logout(final MessageSender responder) {
        // The anonymous session is logged out locally: success goes to the responder, the session
        // is cleared and onLogout fires, with no HTTP request.
        if ("00000000-7F00-0000-0000-000100000000".equalsIgnoreCase(this.session.getUserId())) {
            if (responder != null) {
                responder.sendCommand(ErrorMessages.ServiceErrors.SUCCESS, null);
            }
            this.session.clear();
            this.listeners.dispatch(AccountListener::onLogout);
            return;
        }

        // If a put throws, the body is still sent with whichever fields were added before it.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("accessToken", this.session.tokenInfo.tokens.accessToken);
            obj.put("refreshToken", this.session.tokenInfo.tokens.refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The template takes the user id first and the session id second.
        final String url
                = String.format(ApiUrls.userSessionUrl, this.session.getUserId(), this.session.getId());

        final HttpRequest request = new HttpRequest(
                HttpMethod.DELETE, url, this.buildHeaders(), obj);

        HttpClient.getInstance().execute(request, (response) -> {
            this.handleDeleteResponse(responder, response);
        });
    }

    /**
     * 登录
     *
     * @param id        LoginId
     * @param info      登录参数
     * @param responder 登录结果
     */
    public void updateSession(final String id, final ClientRequest info, final MessageSender responder) {

        // The anonymous login id skips the request entirely and logs in locally.
        if ("00000000-7F00-0000-0000-000100000000".equalsIgnoreCase(id)) {
            this.loginAnonymously(id, responder);
            return;
        }

        // The caller's ClientRequest is modified in place: the client id, device fields, locale
        // preferences and app type are all set here before serialization.
        info.clientId = this.session.getGuestId();

        Map<String, String> deviceInfo = DeviceInfo.getDeviceInfo();

        info.termInfo = new ClientRequest.DeviceInfo();
        info.termInfo.manufacturer = normalizeParam(deviceInfo, "brand");
        info.termInfo.deviceId = normalizeParam(deviceInfo, "id");
        info.termInfo.model = normalizeParam(deviceInfo, "model");
        info.termInfo.name = normalizeParam(deviceInfo, "name");
        info.termInfo.os = normalizeParam(deviceInfo, "os").toLowerCase();
        info.termInfo.version = normalizeParam(deviceInfo, "version");
        info.termInfo.rom = normalizeParam(deviceInfo, "rom");

        info.prefer = new ClientRequest.LocaleInfo();
        info.prefer.lang = Locale.getDefault().toString();
        // Uses the time zone ID, for example Asia/Shanghai, not an offset.
        info.prefer.timezone = TimeZone.getDefault().getID();

        info.clientInfo.app.type = "2";


        JSONObject object = null;

        try {
            object = info.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If serialization fails, the method returns with no request and no responder call.
        if (object == null) {
            return;
        }

        final String url
                = String.format(ApiUrls.loginIdSessionUrl, id, this.session.getId());

        final HttpRequest request = new HttpRequest(HttpMethod.PUT, url, this.buildHeaders(), object);

        // Captured before sending, so loginUtc records when the request started.
        final long time = System.currentTimeMillis();

        HttpClient.getInstance().execute(request, (response) -> {
            this.handleSessionResponse(time, id, responder, response);
        });
    }

    /**
     * 验证并登录
     *
     * @param id        LoginId
     * @param info      验证和登录参数
     * @param responder 请求结果
     */
    public void updateLoginId(String id,
                              final NewUserRequest info, final MessageSender responder) {

        // The env id is filled from the session only when the caller left it null. An explicit
        // value is kept.
        if (info.env.envId == null) {
            info.env.envId = this.session.getId();
        }

        JSONObject object = null;
        try {
            object = info.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If serialization fails, no request is sent and the responder is not called.
        if (object == null) {
            return;
        }

        final String url = String.format(ApiUrls.loginIdUrl, id);

        final HttpRequest request =
                new HttpRequest(HttpMethod.PUT, url, this.buildHeaders(), object);

        HttpClient.getInstance().execute(request, (response) -> {
            // The result is reported through replyCommand.
            handlePasswordResponse(responder, response);
        });
    }

    /**
     * 修改密码
     *
     * @param id        LoginId
     * @param info      验证和登录参数
     * @param responder 请求结果
     */
    public void changePassword(String id, final PasswordLoginRequest info, final MessageSender responder) {
        // The URL is keyed by the login id, not the user id. The result is reported through
        // notifyCommand, with no session or listener change.
        final String url = String.format(ApiUrls.passwordUrl, id);

        if (info.env.envId == null) {
            info.env.envId = this.session.getId();
        }

        JSONObject object = null;
        try {
            object = info.toJson();
        } catch (JSONException e) {
            // If toJson throws, the method returns before sending, so the responder gets no call.
            e.printStackTrace();
            return;
        }

        final HttpRequest request =
                new HttpRequest(HttpMethod.POST, url, this.buildHeaders(), object);

        HttpClient.getInstance().execute(request, (response) -> {
            handleResultResponse(responder, response);
        });
    }

    /**
     * 更新个人信息
     *
     * @param id        用户Id
     * @param profile   更新参数
     * @param responder 请求结果
     */
    public void updateUserInfo(String id, AccountProfile profile, final MessageSender responder) {

        // The current access token goes into the body, overriding any value the caller set on
        // profile.
        profile.accessToken = this.session.getAccessToken();

        final String url = String.format(ApiUrls.userInfoUrl, id);

        JSONObject object = null;
        try {
            object = profile.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        final HttpRequest request =
                new HttpRequest(HttpMethod.POST, url, this.buildHeaders(), object);

        // On success, the handler replaces the session's user info even if id is not the current
        // user.
        HttpClient.getInstance().execute(request, (response) -> {
            this.handleProfileResponse(responder, response);
        });
    }

    /**
     * 查询其它用户授权信息
     *
     * @param id        查询用户Id
     * @param callback 请求结果
     */
    public void queryOwner(String id, final MessageSender callback) {
        // A null appId means packageId is left out of the request body.
        requestAuthorization(id, (String) null, callback);
    }

    /**
     * 查询其它用户授权信息
     *
     * @param otherUserId 其它用户Id
     * @param appId       其它用户授权appid
     * @param responder   请求结果
     */
    public void requestAuthorization(String otherUserId,
                                     String appId, final MessageSender responder) {

        // otherUserId goes into the body as authTo. The URL is keyed by the session id instead.
        final JSONObject request = new JSONObject();
        try {
            request.put("type", "owner");
            request.put("authTo", otherUserId);
            if (appId != null) request.put("packageId", appId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url
                = String.format(ApiUrls.ownerUrl, this.session.getId());

        final HttpRequest req = new HttpRequest(HttpMethod.GET, url, this.buildHeaders(), request);

        // The reply's expiresIn value reaches the responder through sendTimestamp.
        HttpClient.getInstance().execute(req, (response) -> {
            handleExpiryResponse(responder, response);
        });
    }

    /**
     * 刷新token.
     *
     * @param notifyFailure 刷新失败时是否通知监听者
     * @param responder The response callback
     */
    public void refreshToken(final boolean notifyFailure, final MessageSender responder) {

        // Requires session.tokenInfo to be set, because the refresh token is read from it. A
        // JSONException returns without a request or any callback.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("refreshToken", this.session.tokenInfo.tokens.refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The user id and session id both come from the current session, so the refresh always
        // targets the logged-in session.
        final String url = String.format(
                ApiUrls.tokensUrl, this.session.getUserId(), this.session.getId());
        final HttpRequest request = new HttpRequest(
                HttpMethod.POST, url, this.buildHeaders(), obj);

        HttpClient.getInstance().execute(request, (response) -> {
            this.handleTokenRefreshResponse(
                    responder, notifyFailure, response);
        });
    }

    /**
     * 匿名登录
     *
     * @param id        LoginId
     * @param responder 请求结果
     */
    public void loginAnonymously(String id, final MessageSender responder) {

        // Stores fixed placeholder tokens locally without any HTTP call. The third value is the
        // anonymous id that updateSession, logout and onAuthError check against.
        this.session.setTokens(
                id, "--", "00000000-7F00-0000-0000-000100000000",
                "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 2147483647L);
        if (responder != null) {
            // The responder receives session.tokenInfo, the object just set, with no error status.
            // onLogin then fires as in a normal login.
            responder.sendCommandToGroup(ErrorMessages.ServiceErrors.SUCCESS, this.session.tokenInfo, null);
        }
        this.listeners.dispatch(AccountListener::onLogin);
    }

    /**
     * 获取个人信息
     *
     * @param id        用户Id
     * @param responder 请求结果
     */
    public void fetchUserInfo(final String id, final MessageSender responder) {

        // The access token is sent in the body of a GET rather than in a header.
        final String url = String.format(ApiUrls.userInfoUrl, id);
        final JSONObject object = new JSONObject();
        try {
            object.put("accessToken", this.session.tokenInfo.tokens.accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        final HttpRequest request = new HttpRequest(
                HttpMethod.GET, url, buildHeaders(), object);

        // The handler compares id with the session user to decide whether to update the session
        // and fire onUserInfoChanged.
        HttpClient.getInstance().execute(request, (response) -> {
            this.handleUserResponse(id, responder, response);
        });
    }
}
