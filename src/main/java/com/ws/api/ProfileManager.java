package com.ws.api;

import android.util.Base64;

import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.ErrorMessages;
import com.ws.utils.http.ErrorCodes;

import com.ws.a.message.MessageSender;
import com.ws.net.message.ClientRequest;
import com.ws.net.message.LoginResponse;
import com.ws.net.message.NewUserRequest;
import com.ws.net.message.ResponseStatus;

import org.json.JSONObject;

import okhttp3.HttpUrl;

/**
 * The older account facade (captcha, register, activate, reset password, login). Captcha,
 * activation and reset go to the deprecated ApiRequest, which first opens a client auth for this
 * terminal and sends its auth token; login and register go to the session API (AccountApi), as the
 * sim pages do. Results go to loginListeners, captchaListeners and callbacks.
 */
@Deprecated
public class ProfileManager {
    private final Account account;
    private final ApiRequest api;
    private String authToken;

    public final CallbackList<AccountListener.LoginListener> loginListeners = new CallbackList<>();
    public final CallbackList<AccountListener.CaptchaListener> captchaListeners = new CallbackList<>();
    public final CallbackList<AccountService.LoginCallback> callbacks = new CallbackList<>();

    ProfileManager(Account account) {
        this.account = account;
        HttpUrl base = HttpUrl.parse(ApiUrls.baseUrl);
        api = ApiRequest.forAccount(account).setHost(base.host()).setLocale(base.scheme()).setCode(base.port());
        api.send();
        // Every login (this facade's, the local one, the sim page's) comes through the session's
        // listeners; those added before this one (AppBootstrap's: the core takes the user) run first.
        account.getRefresher().listeners.add(new com.ws.a.message.AccountListener() {
            @Override
            public void onLogin() {
                loginListeners.dispatch(AccountListener.LoginListener::onSuccess);
                callbacks.dispatch(AccountService.LoginCallback::onLoginSuccess);
            }
        });
    }

    /** The reply of the session API, as the older API's JSON for the error handlers. */
    private static JSONObject json(ResponseStatus status) {
        return status == null ? new JSONObject() : parse(status.toString());
    }

    /** Runs the request with the client auth token, fetching one first when none is held. */
    private void withAuth(java.util.function.Consumer<String> request, ResultHandler onError) {
        if (authToken != null) {
            request.accept(authToken);
            return;
        }
        api.putClientAuth(new ApiRequest.Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json = parse(response);
                int code = json.optInt("rspCode", ErrorMessages.ServiceErrors.SUCCESS);
                if (code != ErrorMessages.ServiceErrors.SUCCESS) {
                    onError.handle(code, json);
                    return;
                }
                authToken = json.optString("authToken", null);
                request.accept(authToken);
            }

            @Override
            public void onFailure() {
                onError.handle(ErrorCodes.ERROR_DEFAULT, new JSONObject());
            }
        });
    }

    private interface ResultHandler {
        void handle(int code, JSONObject json);
    }

    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String message(int code, JSONObject json) {
        String msg = json.optString("errDispMsg", "");
        return msg.isEmpty() ? json.optString("reason", "") : msg;
    }

    /** Wraps a handler so that it gets the reply's rspCode, or ERROR_DEFAULT on a failed request. */
    private ApiRequest.Callback reply(ResultHandler handler) {
        return new ApiRequest.Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject json = parse(response);
                int code = json.optInt("rspCode", ErrorMessages.ServiceErrors.SUCCESS);
                if (ErrorMessages.ServiceErrors.AUTH_TOKEN_INVALID == code) authToken = null;
                handler.handle(code, json);
            }

            @Override
            public void onFailure() {
                handler.handle(ErrorCodes.ERROR_DEFAULT, new JSONObject());
            }
        };
    }

    private void loginError(int code, JSONObject json) {
        String msg = message(code, json);
        if (ErrorMessages.ServiceErrors.STATUS_INVALID == code) {
            loginListeners.dispatch(AccountListener.LoginListener::onActivateRequired);
        } else {
            loginListeners.dispatch(l -> l.onError(code, msg));
        }
        callbacks.dispatch(c -> c.onLoginFailed(code, msg));
    }

    private void captchaError(int code, JSONObject json) {
        if (ErrorMessages.ServiceErrors.CAPTCHA_REQUIRED == code) {
            captchaListeners.dispatch(AccountListener.CaptchaListener::onVerifyRequired);
        } else {
            String msg = message(code, json);
            captchaListeners.dispatch(l -> l.onError(code, msg));
        }
    }

    /** Loads a captcha image (base64 "data" of the reply) for this terminal. */
    public void requestCaptcha() {
        withAuth(token -> api.getRobotAuth(token, reply((code, json) -> {
            if (code != ErrorMessages.ServiceErrors.SUCCESS) {
                captchaError(code, json);
                return;
            }
            byte[] image = Base64.decode(json.optString("data", ""), Base64.DEFAULT);
            captchaListeners.dispatch(l -> l.onCaptchaLoaded(image));
        })), this::captchaError);
    }

    /** Registers by e-mail or phone (the other is null); the captcha answer goes along. */
    public void registerAccount(String captcha, String password, String email, String phone) {
        loginListeners.dispatch(AccountListener.LoginListener::onRequest);
        NewUserRequest req = new NewUserRequest();
        req.newUserInfo.password = password;
        req.env.result = captcha;
        req.packageId = "com.oe.platform.android.main";
        account.getRefresher().updateLoginId(email != null ? email : phone, req, new MessageSender() {
            @Override
            public void replyCommand(int code, ResponseStatus status) {
                if (code != ErrorMessages.ServiceErrors.SUCCESS) {
                    loginError(code, json(status));
                    return;
                }
                // A new account is activated with the code sent to the e-mail or phone.
                loginListeners.dispatch(AccountListener.LoginListener::onActivateRequired);
                callbacks.dispatch(AccountService.LoginCallback::onRegistered);
            }
        });
    }

    /** Asks the server to send a password-reset code to the account, with the captcha answer. */
    public void sendCode(String account, String captcha) {
        withAuth(token -> api.getLoginPassword(account, captcha, token, reply((code, json) -> {
            if (code != ErrorMessages.ServiceErrors.SUCCESS) {
                captchaError(code, json);
                return;
            }
            loginListeners.dispatch(AccountListener.LoginListener::onActivateRequired);
        })), this::captchaError);
    }

    /** Activates a registered account with the code it was sent. */
    public void activateAccount(String code, String account) {
        withAuth(token -> api.deleteNewUserValidation(token, code, account, reply((rc, json) -> {
            if (rc != ErrorMessages.ServiceErrors.SUCCESS) {
                loginError(rc, json);
                return;
            }
            loginListeners.dispatch(AccountListener.LoginListener::onSuccess);
        })), this::loginError);
    }

    /** Sets a new password with the reset code. */
    public void resetPassword(String account, String code, String password) {
        withAuth(token -> api.postLoginPassword(account, token, code, password, reply((rc, json) -> {
            if (rc != ErrorMessages.ServiceErrors.SUCCESS) {
                loginError(rc, json);
                return;
            }
            loginListeners.dispatch(AccountListener.LoginListener::onSuccess);
            callbacks.dispatch(AccountService.LoginCallback::onPasswordReset);
        })), this::loginError);
    }

    /**
     * Opens a session for this terminal. The reply carries userID, accessToken, refreshToken and
     * accessTokenExpiresIn (seconds), as the account stored them before version 2.
     */
    public void login(String account, String password, String pushType, String pushToken,
                      String packageId, String clientId) {
        loginListeners.dispatch(AccountListener.LoginListener::onRequest);
        ClientRequest req = new ClientRequest();
        req.password = password;
        req.packageId = packageId;
        // success reaches loginListeners and callbacks through the session's onLogin (see the constructor)
        this.account.getRefresher().updateSession(account, req, new MessageSender() {
            @Override
            public void sendCommandToGroup(int code, LoginResponse response, ResponseStatus status) {
                if (code != ErrorMessages.ServiceErrors.SUCCESS) loginError(code, json(status));
            }
        });
    }

    /** Signs in locally with the anonymous session, without the server. */
    public void loginLocal(String name) {
        account.getRefresher().loginAnonymously(name, null);
    }
}
