package com.dalvetec.utils;

import java.net.URLDecoder;

/**
 * Reads the JSON text carried by a share string, which is built as
 * {@code baseUrl + "?body=" + URLEncoder.encode(json, "UTF-8")}.
 */
public class TextCodec {
    /** Returns the URL-decoded "body" query value, or null when the string holds none. */
    public static String decode(String shareString) {
        if (shareString == null) return null;
        int q = shareString.indexOf('?');
        String query = q >= 0 ? shareString.substring(q + 1) : shareString;
        for (String part : query.split("&")) {
            if (part.startsWith("body=")) {
                try {
                    String body = URLDecoder.decode(part.substring(5), "UTF-8");
                    return body.isEmpty() ? null : body;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
