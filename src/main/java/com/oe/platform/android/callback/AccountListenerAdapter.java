package com.oe.platform.android.callback;

import com.ws.a.message.AccountListener;

/**
 * An account listener that also takes an error report (code and message) from its owner.
 */
public class AccountListenerAdapter implements AccountListener {
    public void onError(int err, String msg) {
    }
}
