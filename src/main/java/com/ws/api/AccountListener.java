/*
 * Groups two callback interfaces as nested types; the outer interface declares nothing itself and
 * only serves as their namespace.
 */
package com.ws.api;

/**
 * Listeners of the ProfileManager: login results and captcha results.
 */
public interface AccountListener {

    interface LoginListener {
        void onRequest();

        void onSuccess();

        void onError(int errorCode, String msg);

        void onCancel();

        void onTimeout();

        void onActivateRequired();
    }

    interface CaptchaListener {
        void onVerifyRequired();

        void onError(int errorCode, String msg);

        void onCaptchaLoaded(byte[] captchaArray);
    }
}
