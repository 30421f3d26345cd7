package com.oe.platform.android.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.ws.api.Account;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Checks account names and passwords, and signs image URLs with the signed-in account's token.
 */
public class AccountValidator {

    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

    /** Signed URLs of the current account; cleared when the account changes. */
    private static final HashMap<String, GlideUrl> signedUrls = new HashMap<>();

    public static boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && Patterns.EMAIL_ADDRESS.matcher(account).matches();
    }

    public static boolean isPhone(String account) {
        return !TextUtils.isEmpty(account) && PHONE.matcher(account).matches();
    }

    /** A phone number without its country code. */
    public static boolean needsPrefix(String account) {
        return isPhone(account) && !account.startsWith("+");
    }

    /** 6 to 20 characters, no spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /** The URL with the account's access token, for images the account server hands out. */
    public static synchronized Object resolveUrl(String url) {
        String token = Account.getInstance().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            return url;
        }
        GlideUrl signed = signedUrls.get(url);
        if (signed == null) {
            signed = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", "Bearer " + token).build());
            signedUrls.put(url, signed);
        }
        return signed;
    }

    /** Forgets the signed URLs, after sign-in, sign-out or sync. */
    public static synchronized void reset() {
        signedUrls.clear();
    }
}
