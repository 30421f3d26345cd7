package com.dalvetec.utils;

/** Reads the share payload out of a scanned QR text. */
public class QrUtils {
    /** The JSON text of a scanned share string, or null when the text carries none. */
    public static String parse(String qrText) {
        return TextCodec.decode(qrText);
    }
}
