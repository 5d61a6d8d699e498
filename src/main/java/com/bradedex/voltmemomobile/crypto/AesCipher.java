/*
 * Encrypts and decrypts text with a password using AES-GCM, with the key stretched from the
 * password by PBKDF2. encrypt produces one upper-case hex string holding salt, IV and ciphertext.
 * decrypt splits that string at the same byte offsets, derives the same key from the stored salt
 * and decrypts. The public hex helpers convert between that string and raw bytes on both sides.
 */
package com.bradedex.voltmemomobile.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String passwordRaw, String clear) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidAlgorithmParameterException {
        // a random 16-byte salt for the key and 12-byte IV for AES-GCM, stored in front of the ciphertext
        byte[] saltAndIv = new byte[28];
        // One random draw fills both salt and IV, so each call yields a different output even for
        // the same password and text.
        new SecureRandom().nextBytes(saltAndIv);
        byte[] key = deriveKey(passwordRaw.toCharArray(), Arrays.copyOf(saltAndIv, 16));
        // clear.getBytes() uses the platform default charset, and decrypt rebuilds the string with
        // the same default, so both sides need the same default.
        byte[] encrypted = encryptBytes(key, Arrays.copyOfRange(saltAndIv, 16, 28), clear.getBytes());
        // The output is 56 hex chars of salt and IV, then the ciphertext with its 16-byte GCM tag;
        // e.g. 5 bytes of text give 28 + 21 = 49 bytes, or 98 hex chars.
        return bytesToHex(saltAndIv) + bytesToHex(encrypted);
    }

    public static String decrypt(String passwordRaw, String cipher) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidAlgorithmParameterException {
        // An odd-length input loses its last hex digit, and a string under 56 hex chars fails in
        // Arrays.copyOfRange before any decryption.
        byte[] raw = hexToBytes(cipher);
        byte[] key = deriveKey(passwordRaw.toCharArray(), Arrays.copyOf(raw, 16));
        // GCM checks the tag in doFinal, so a wrong password or an altered string fails with a
        // BadPaddingException subclass instead of returning wrong text.
        byte[] clearBytes = decryptBytes(key, Arrays.copyOfRange(raw, 16, 28), Arrays.copyOfRange(raw, 28, raw.length));
        return new String(clearBytes);
    }

    // 128-bit AES key derived from the password and salt with PBKDF2 (10000 rounds)
    private static byte[] deriveKey(char[] passwordRaw, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return factory.generateSecret(new PBEKeySpec(passwordRaw, salt, 10000, 128)).getEncoded();
    }

    private static byte[] encryptBytes(byte[] key, byte[] iv, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Uses a 128-bit tag; decryptBytes must use the same tag length and the same IV to verify
        // it.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
        return cipher.doFinal(clear);
    }

    private static byte[] decryptBytes(byte[] key, byte[] iv, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
        return cipher.doFinal(encrypted);
    }

    public static byte[] hexToBytes(String hex) {
        // Two hex digits per byte; Integer.valueOf with radix 16 accepts both cases, e.g. "a7" and
        // "A7" both give (byte) 0xA7, i.e. -89, and any other character throws
        // NumberFormatException.
        byte bytes[] = new byte[hex.length()>>1];
        for(int n=0,k=0; n<bytes.length; n++) {
            String pair = hex.substring(k, k+2);
            k += 2;
            int i = Integer.valueOf(pair, 16).intValue();
            bytes[n] = (byte)i;
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        // A null array gives an empty string rather than an exception.
        if (bytes == null) return "";
        StringBuffer strBuf = new StringBuffer(bytes.length*2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(strBuf, bytes[i]);
        }
        return strBuf.toString();
    }

    private static void appendHexByte(StringBuffer strBuf, byte bt) {
        String hexDigits = "0123456789ABCDEF";
        // bt >> 4 sign-extends a negative byte, and & 0x0f keeps only the high nibble; e.g. (byte)
        // 0xA7 gives 0xFFFFFFFA & 0x0F = 10, so 'A', then 7, giving "A7".
        strBuf.append(hexDigits.charAt(bt >> 4 & 0x0f)).append(hexDigits.charAt(bt & 0x0f));
    }
}
