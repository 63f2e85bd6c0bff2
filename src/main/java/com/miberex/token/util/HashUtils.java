/*
 * Hashes a string with MD5 or SHA-512 and returns the digest as lowercase hex.
 */
package com.miberex.token.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final String LOG_TAG = LogUtils.makeLogTag(HashUtils.class);

    public static String md5(String message) {
        return hash(message, "MD5");
    }

    public static String sha512(String message) {
        return hash(message, "SHA-512");
    }

    private static String hash(String message, String algorithm) {
        MessageDigest md;
        // Stays empty if the algorithm is unavailable, so callers get "" instead of an exception.
        String result = "";
        try {
            md = MessageDigest.getInstance(algorithm);
                try {
                    // message must be non-null; its UTF-8 bytes are hashed, falling back to the
                    // default charset.
                    md.update(message.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException ee) {
                    LogUtils.error(LOG_TAG, "UnsupportedEncodingException.", ee);
                    md.update(message.getBytes());
                }

            byte[] arr = md.digest();

            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, negative ones too (-1 gives "ff"), so MD5 yields
            // 32 characters and SHA-512 yields 128.
            for (byte aArr : arr)
                sb.append(String.format("%02x", aArr));

            result = sb.toString();

        } catch (NoSuchAlgorithmException nse) {
            LogUtils.error(LOG_TAG, "NoSuchAlgorithmException.", nse);
        }
        return result;
    }
}
