// Rule: sign = lower-case hex SHA-1 of the UTF-8 bytes of the raw request string (40 chars; "" if no digest).
package com.bradedex.voltmemomobile.support;

import com.bradedex.voltmemomobile.crypto.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request for the app's servers. Each caller builds the raw string from the values it
 * sends, in plain text before any Base64 (for example mail + mkey + nbtp + version + xml for a
 * comment), and sends the result as the "sign" parameter; the server recomputes it from the
 * decoded values to check it.
 */
public class RequestSigner {
    public static String sign(String raw) {
        String sign = "";
        try {
            sign = Sha1Digest.hash(raw);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }
}
