/*
 * Hashes text with the JDK's MessageDigest; RegistrationGateway uses it for passwords before they
 * are sent.
 */
package com.belvator.parentalcontrol.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StaticUtils {

    /** The SHA-1 hash of the text's UTF-8 bytes, as 40 lowercase hex digits. */
    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte gives two digits, so 0x0A gives "0a" and -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
