package com.ws.api;

/**
 * The account operations' result callbacks that ProfileManager.callbacks hold.
 */
public interface AccountService {

    interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailed(int code, String message);

        void onLogout();

        void onRegistered();

        void onPasswordReset();

        void onProfileUpdated();
    }
}
