package com.ws.a.message;

/**
 * Account events that AccountApi dispatches to its listeners. Every event has an empty default,
 * so a listener overrides only the ones it needs.
 */
public interface AccountListener {
    /** A login succeeded and its session was saved. */
    default void onLogin() {}

    /** The session was ended and cleared. */
    default void onLogout() {}

    /** The server no longer accepts the session's token. */
    default void onTokenInvalid() {}

    /** A new access token replaced the old one. */
    default void onTokenRefreshed() {}

    /** The user's profile changed. */
    default void onUserInfoChanged() {}

    /** The user's avatar changed. */
    default void onAvatarChanged() {}
}
