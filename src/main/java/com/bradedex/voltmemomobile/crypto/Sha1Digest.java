/*
 * Hashes text as UTF-8 with SHA-1 and returns the 20-byte digest as a 40-character lower-case hex
 * string.
 */
package com.bradedex.voltmemomobile.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digest {
    public static String hash(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
        byte input[] = text.getBytes("UTF-8");
        sha1Digest.update(input, 0, input.length);
        return toHex(sha1Digest.digest());
    }

    // Lower-case hex, high nibble first
    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for(byte by : b) {
            // Masking after the shift keeps only the high nibble even for a negative byte; the
            // second pass switches to the low nibble, e.g. 0x3C gives '3' then 'c'.
            int i = ((by >>> 4) & 0xF);
            for (int half = 0; half < 2; half++) {
                char c;
                if(i >= 0 && i <= 9) {
                    c = (char)('0' + i);
                }
                else {
                    c = (char)('a' + (i - 10));
                }
                sb.append(c);
                i = by & 0xF;
            }
        }
        return sb.toString();
    }
}
