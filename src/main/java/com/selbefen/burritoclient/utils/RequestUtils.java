package com.selbefen.burritoclient.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;

/**
 * Class contains useful methods which make work easier.
 */
public class RequestUtils {
    /**
     * This function is used to create unique keys for caching.
     * Input: unique {@link Request} object
     * Output: HEX-encoded MD5 key.
     */
    public static String getHash(Request request) {
        // The key is the full URL followed by every query value in order, and the digest is
        // written out as hex one byte at a time.
        String result = "";
        try
        {
            String paramsString = request.url().toString();

            for (int i = 0; i < request.url().querySize(); i++) {
                paramsString += request.url().queryParameterValue(i);
            }

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(paramsString.getBytes());

            byte[] messageDigestMD5 = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();

            for (byte b : messageDigestMD5) {
                // Two hex digits a byte, masked to 0-255: byte -1 gives "ff" and byte 10 gives "0a".
                stringBuffer.append(String.format("%02x", b & 0xFF));
            }
            result = stringBuffer.toString();
        }
        catch (NoSuchAlgorithmException exception)
        {
            exception.printStackTrace();
            // An empty key is returned if MD5 is unavailable.
            return "";
        }

        return result;
    }
}
