package com.bradedex.voltmemomobile.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String passwordRaw, String clear) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = deriveKey(passwordRaw.getBytes());
        byte[] encrypted = encryptBytes(key, clear.getBytes());
        return bytesToHex(encrypted);
    }

    public static String decrypt(String passwordRaw, String cipher) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = deriveKey(passwordRaw.getBytes());
        byte[] raw = hexToBytes(cipher);
        byte[] clearBytes = decryptBytes(key, raw);
        return new String(clearBytes);
    }

    // 128-bit AES key generated from a SHA1PRNG seeded with the password bytes
    private static byte[] deriveKey(byte[] passwordRaw) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keygen = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        secureRandom.setSeed(passwordRaw);
        keygen.init(128, secureRandom);
        return keygen.generateKey().getEncoded();
    }

    private static byte[] encryptBytes(byte[] key, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] hexToBytes(String strhex) {
        byte bts[] = new byte[strhex.length()>>1];
        for(int n=0,k=0; n<bts.length; n++) {
            String str = strhex.substring(k, k+2);
            k += 2;
            int i = Integer.valueOf(str, 16).intValue();
            bts[n] = (byte)i;
        }
        return bts;
    }

    public static String bytesToHex(byte[] aChunk) {
        if (aChunk == null) return "";
        StringBuffer strBuf = new StringBuffer(aChunk.length*2);
        byte bt;
        for (int i = 0; i < aChunk.length; i++) {
            bt = aChunk[i];
            appendHexByte(strBuf, bt);
        }
        return strBuf.toString();
    }

    private static void appendHexByte(StringBuffer strBuf, byte bt) {
        String hextabs = "0123456789ABCDEF";
        strBuf.append(hextabs.charAt(bt >> 4 & 0x0f)).append(hextabs.charAt(bt & 0x0f));
    }
}
