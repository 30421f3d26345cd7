/*
 * Builds the account, session and client-auth calls of a REST API. Each method turns its arguments
 * into a slash-separated path and a JSON text body, then hands both to requestWithBody or
 * requestWithQuery, which a subclass implements. host, locale and code are stored for the subclass
 * to use, and account supplies the guest id; the setters return this for chaining.
 */
package com.ws.api;

import com.ws.a.request.RequestBodies.AcceptRequest;
import com.ws.a.request.RequestBodies.AccessTokenBody;
import com.ws.a.request.RequestBodies.LoginRequest;
import com.ws.a.request.RequestBodies.MimeBody;
import com.ws.a.request.RequestBodies.RegisterRequest;
import com.ws.a.request.RequestBodies.ResetPasswordRequest;
import com.ws.a.request.RequestBodies.RobotAuthRequest;
import com.ws.a.request.RequestBodies.ValidationRequest;

@Deprecated
public abstract class ApiRequest {
    protected String host;
    protected String locale;
    protected int code;
    protected Account account;

    /**
     * Returns the shared HttpRequest singleton with its account replaced, so every caller shares
     * one instance and the last account set.
     */
    public static ApiRequest forAccount(Account account) {
        ApiRequest req = HttpRequest.getInstance();
        req.setAccount(account);
        return req;
    }

    private String clientAuthPath() {
        // Ends in the term id from the Account singleton, not from the account field.
        return "environment/clientAuth/" + Account.getTermId();
    }

    /**
     * Builds JSON by concatenation with the result quoted as a string: 1 gives {"clientAuth":
     * {"authResult": "1"}}, whitespace aside.
     */
    private String authResultBody(int result) {
        return "{\n" +
                "    \"clientAuth\": {\n" +
                "        \"authResult\": \"" + result + "\"\n" +
                "    }\n" +
                "}";
    }

    /**
     * Reads the guest id from the account field, so setAccount or forAccount must run first; with
     * a null account this throws NullPointerException.
     */
    private String clientIdBody() {
        return "{\n" +
                "    \"clientID\":\"" + account.getGuestId() + "\"\n" +
                "}";
    }

    /**
     * Wraps the token and a fixed image/jpeg MIME value in an AcceptRequest and uses its
     * toString() as the body.
     */
    private String avatarBody(String token) {
        String avatarUri = "image/jpeg";
        AcceptRequest request = new AcceptRequest(
                token, new MimeBody(avatarUri));
        return request.toString();
    }

    void deleteClientAuth(int result, Callback callback) {
        requestWithBody("DELETE", clientAuthPath(), authResultBody(result), callback);
    }

    void putClientAuth(Callback callback) {
        requestWithBody("PUT", clientAuthPath(), clientIdBody(), callback);
    }

    void getRobotAuth(String token, Callback callback) {
        String robot = "environment/robotAuth/" + Account.getTermId();
        // Sent as a GET, with the body carried in the query.
        requestWithQuery("GET", robot, avatarBody(token), callback);
    }

    void getUserBaseInfo(String userId, String token, Callback callback) { // 获取用户基础信息(nickName等)
        AccessTokenBody baseInfo = new AccessTokenBody(token);
        requestWithQuery("GET", "user/users/" + userId + "/baseInfo",
                baseInfo.toString(), callback);
    }

    void deleteNewUserValidation(String phone, String type, String token,
                                 Callback callback) {
        ValidationRequest verify = new ValidationRequest(
                phone, type);
        requestWithBody("DELETE", "user/newUsers/" + token + "/validation",
                verify.toString(), callback);
    }

    void postLoginPassword(String userId, String password,
                           String oldPassword, String vcode,
                           Callback callback) {
        ResetPasswordRequest newPassword = new ResetPasswordRequest(
                password, oldPassword, vcode);
        requestWithBody("POST", "user/loginUsers/" + userId + "/password",
                newPassword.toString(), callback);
    }

    void putNewUser(String validation, String password, String phone,
                    String email, String token, Callback callback) {
        RegisterRequest register = new RegisterRequest(
                validation, Account.getTermId(), password, phone, email, token);
        // The path uses the email when one is given, otherwise the token; the register body
        // carries both, along with the term id.
        String userId = null == email ? token : email;
        requestWithBody("PUT", "user/newUsers/" + userId,
                register.toString(), callback);
    }

    void putLoginSession(String token, String userId,
                         String phone, String email, String password, String safeCode, String ua,
                         Callback callback) {
        LoginRequest login = new LoginRequest(
                token, phone, email, password, safeCode, ua);
        // The session path pairs the user id with this terminal's id, so deleteUserSession with
        // the same user id addresses the same session.
        requestWithBody("PUT", "user/loginUsers/" + userId + "/sessions/"
                + Account.getTermId(), login.toString(), callback);
    }

    void getLoginPassword(String userId, String vcode,
                          String token, Callback callback) {
        RobotAuthRequest robotAuth = new RobotAuthRequest(
                token, vcode, Account.getTermId());
        requestWithQuery("GET", "user/loginUsers/" + userId + "/password",
                robotAuth.toString(), callback);
    }

    void deleteUserSession(String userId, String token,
                           Callback callback) {
        AccessTokenBody cleared = new AccessTokenBody(token);
        requestWithBody("DELETE", "user/users/" + userId + "/sessions/"
                + Account.getTermId(), cleared.toString(), callback);
    }

    /**
     * Implementations receive the method name, a path with no leading slash, and the body text to
     * send in the request body.
     */
    protected abstract void requestWithBody(String method,
                                            String path, String body,
                                            Callback callback); // 发送HttpBody

    /**
     * Same inputs, but the body is carried in the URL; every caller in this class passes GET.
     */
    protected abstract void requestWithQuery(String method,
                                             String path, String body,
                                             Callback callback); // 发送HttpQuery

    /**
     * Prepares the transport; the HttpRequest version creates the HTTP client, so it must run
     * before any request.
     */
    protected abstract void send();

    public ApiRequest setHost(String host) {
        this.host = host;
        return this;
    }

    public ApiRequest setAccount(Account account) {
        this.account = account;
        return this;
    }

    public ApiRequest setLocale(String locale) {
        this.locale = locale;
        return this;
    }

    public ApiRequest setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * Outcome of one request; HttpRequest calls onSuccess only for HTTP 200, possibly with null
     * text, and onFailure for everything else.
     */
    public interface Callback {
        void onSuccess(final String response);

        void onFailure();
    }
}
