package com.evlatia.musichype.login;

/**
 * Standard Base64 (with padding, no line breaks), as used for HTTP Basic authentication.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
