/*
 * Builds JSON request bodies as small objects whose toString returns the JSON text. Nothing is
 * serialized until toString runs, so values read inside toString reflect the moment of the call.
 * Nested objects are composed by concatenating their own toString output. RegisterRequest's
 * RegisterRobotAuth is reused by RobotAuthRequest, and jsonEscape is the one helper shared by all
 * the classes.
 */
package com.ws.a.request;

import com.dalvetec.utils.DeviceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each nested class builds its JSON body by string concatenation, so most values are inserted
 * without quoting or escaping; passwords and emails go through jsonEscape.
 */
@Deprecated
public class RequestBodies {
    private static String jsonEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    /**
     * Body for setting a new password, combining an auth token, a retrieve-password token and the
     * new password.
     */
    public static class ResetPasswordRequest {
        private String authToken;
        private String retrievePasswordToken;
        private String newPassword;

        public ResetPasswordRequest(String token, String retrievePasswordToken, String newPassword) {
            this.authToken = token;
            this.retrievePasswordToken = retrievePasswordToken;
            this.newPassword = newPassword;
        }

        @Override
        public String toString() {
            return "{\"authToken\":\""
                    + authToken + "\",\"retrievePasswordToken\":\""
                    + retrievePasswordToken + "\",\"newPassword\":\""
                    + jsonEscape(newPassword) + "\"}";
        }
    }

    public static class RobotAuthRequest {
        private String authToken;
        private RegisterRequest.RegisterRobotAuth robotAuth;

        /**
         * Parameters arrive as (token, verifyResult, environmentId) but RegisterRobotAuth takes
         * environmentId first, so the order is swapped here to match. The nested type is private
         * to RegisterRequest yet reachable because both classes sit in the same top-level class.
         */
        public RobotAuthRequest(String token, String verifyResult, String environmentId) {
            this.authToken = token;
            this.robotAuth = new RegisterRequest.RegisterRobotAuth(environmentId, verifyResult);
        }

        @Override
        public String toString() {
            return "{\"authToken\":\""
                    + authToken + "\",\"robotAuth\":" + robotAuth + "}";
        }
    }

    /**
     * Login body holding credentials, push registration details and optional client and package
     * ids. The terminal description and locale preferences are not stored; they are gathered when
     * toString runs.
     */
    public static class LoginRequest {
        private String authToken;
        private String password;
        private TerminalInfo terminalInfo;

        private String pushToken;
        private String pushType;

        private String packageId;

        private String clientId;

        public LoginRequest(
                String authToken,
                String password,
                String pushType,
                String pushToken,
                String packageId,
                String clientId) {
            this.terminalInfo = new TerminalInfo();
            this.authToken = authToken;
            this.password = password;
            this.pushToken = pushToken;
            this.pushType = pushType;
            this.packageId = packageId;
            this.clientId = clientId;
        }

        @Override
        public String toString() {
            // Language, country and time zone are read from the JVM defaults on every toString
            // call. For example, a default of en_US in America/New_York gives prefer
            // {"lang":"en","region":"US","tz":"America/New_York"}.
            String language = Locale.getDefault().getLanguage();
            String region = Locale.getDefault().getCountry();
            String tz = TimeZone.getDefault().getID();
            String prefer = "{\"lang\":\"" + language + "\",\"region\":\"" + region + "\",\"tz\":\"" + tz + "\"}";
            // clientId and packageId are emitted only when non-null, whereas pushType and
            // pushToken are always written inside quotes. The clientInfo versions are fixed
            // literals.
            return "{\"authToken\":\""
                    + authToken + "\",\"password\":\""
                    + jsonEscape(password) + "\",\"terminalInfo\":"
                    + terminalInfo.toString()
                    + ",\"prefer\":"
                    + prefer
                    + (clientId != null ? ",\"clientId\": \"" + clientId + "\"" : "")
                    + (packageId != null ? ",\"packageId\": \"" + packageId + "\"" : "")
                    + ",\"pushInfo\":{\"type\":\""
                    + pushType
                    + "\",\"token\":\""
                    + pushToken
                    + "\"}"
                    + ",\"clientInfo\":{\"account\":{\"version\":\"1.0\"}, \"app\":{\"version\":\"2.0\"}}"
                    + "}";
        }

        /**
         * Describes the device from DeviceInfo.getDeviceInfo, fetched anew on each toString. A key
         * absent from the map yields null, which is written as the text null.
         */
        private static class TerminalInfo {
            public TerminalInfo() {
            }

            @Override
            public String toString() {
                Map<String, String> deviceInfo = DeviceInfo.getDeviceInfo();
                return "{\"name\":\""
                        + deviceInfo.get("user") + "\",\"modelInfo\":\""
                        + deviceInfo.get("model") + "\",\"platform\":\""
                        + deviceInfo.get("os") + "\",\"platformVersion\":\""
                        + deviceInfo.get("version") + "\"}";
            }
        }
    }

    /**
     * Body submitting a validation code, nested under validationInfo as {"validationCode":...}.
     */
    public static class ValidationRequest {
        private String authToken;
        private ValidationInfo validationInfo;

        public ValidationRequest(String authToken, String validationCode) {
            this.authToken = authToken;
            this.validationInfo = new ValidationInfo(validationCode);
        }

        @Override
        public String toString() {
            return "{\"authToken\":\""
                    + authToken + "\",\"validationInfo\":"
                    + validationInfo + "}";
        }

        private static class ValidationInfo {
            private String validationCode;

            public ValidationInfo(String validationCode) {
                this.validationCode = validationCode;
            }

            @Override
            public String toString() {
                return "{\"validationCode\":\"" + validationCode + "\"}";
            }
        }
    }

    public static class RegisterRequest {
        private String authToken;
        private RegisterRobotAuth robotAuth;
        private NewUserInfo newUserInfo;

        /**
         * Registration body combining robot-verification results with the new account's
         * credentials. The choice between email and phone is made only when NewUserInfo is
         * serialized.
         */
        public RegisterRequest(
                String token,
                String environmentId,
                String verifyResult,
                String password,
                String email,
                String phone) {
            this.authToken = token;
            this.robotAuth = new RegisterRobotAuth(environmentId, verifyResult);
            this.newUserInfo = new NewUserInfo(password, email, phone);
        }

        @Override
        public String toString() {
            return "{\"authToken\":\""
                    + authToken + "\",\"robotAuth\":"
                    + robotAuth + ",\"newUserInfo\":"
                    + newUserInfo + "}";
        }

        /**
         * Shared with RobotAuthRequest; serializes as {"environmentId":...,"verifyResult":...}.
         */
        private static class RegisterRobotAuth {
            private String environmentId;
            private String verifyResult;

            public RegisterRobotAuth(String environmentId, String verifyResult) {
                this.environmentId = environmentId;
                this.verifyResult = verifyResult;
            }

            @Override
            public String toString() {
                return "{\"environmentId\":\"" + environmentId
                        + "\",\"verifyResult\":\"" + verifyResult + "\"}";
            }
        }

        private static class NewUserInfo {
            private String password;
            private String email;
            private String phone;

            public NewUserInfo(String password, String email, String phone) {
                this.password = password;
                this.email = email;
                this.phone = phone;
            }

            @Override
            public String toString() {
                // email takes precedence over phone when both are given
                return email != null ?
                        "{\"password\":\"" + jsonEscape(password) + "\",\"email\":\"" + jsonEscape(email) + "\"}" :
                        "{\"password\":\"" + jsonEscape(password) + "\",\"phone\":\"" + phone + "\"}";
            }
        }
    }

    /**
     * The mime field is public, so changing it after construction changes the next toString
     * output.
     */
    public static class MimeBody {
        public String mime;

        public MimeBody(String mime) {
            this.mime = mime;
        }

        @Override
        public String toString() {
            return "{\"mime\":\"" + this.mime + "\"}";
        }
    }

    public static class AcceptRequest {
        public String authToken;
        public MimeBody accept;

        public AcceptRequest(String token, MimeBody accept) {
            authToken = token;
            this.accept = accept;
        }

        @Override
        public String toString() {
            // accept must be non-null here, because accept.toString() is called directly and would
            // throw NullPointerException otherwise.
            return "{\"authToken\":\"" + this.authToken + "\",\"accept\":" + accept.toString() + "}";
        }
    }

    public static class AccessTokenBody {
        private String accessToken;

        public AccessTokenBody(String token) {
            this.accessToken = token;
        }

        @Override
        public String toString() {
            return "{\"accessToken\":\"" + this.accessToken + "\"}";
        }
    }
}
