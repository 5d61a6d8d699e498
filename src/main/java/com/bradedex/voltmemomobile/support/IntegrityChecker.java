/*
 * License check that hashes the master key, a language code and the login email, plus a fixed
 * suffix, and compares the result with the stored license string for that language.
 * verifyIntegrity runs the check for the default note type and caches the outcome in a static
 * flag. isVerified returns that flag until the next verifyIntegrity call. verifyKey runs the same
 * check for any given language.
 */
package com.bradedex.voltmemomobile.support;

import com.bradedex.voltmemomobile.crypto.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class IntegrityChecker {
    private static boolean integrityVerified = false;
    public static void verifyIntegrity(){
        if(checkMainKey())
            integrityVerified = true;
        else
            integrityVerified = false;
    }
    public static boolean isVerified(){
        return integrityVerified;
    }
    /**
     * Blanks the stored license of each of the five note types the app knows.
     */
    public static void resetLanguageSettings(){
        AppSettings.setLicense("en", "");
        AppSettings.setLicense("fr", "");
        AppSettings.setLicense("jpn", "");
        AppSettings.setLicense("rus", "");
        AppSettings.setLicense("de", "");
    }
    public static boolean checkMainKey(){
        String mkey = AppSettings.getMkey();
        String default_lang = AppSettings.getDefaultNoteType();
        String email = AppSettings.getLoginEmail();
        String salted_key = mkey + default_lang + email;
        String computed_hash = computeSaltedHash(salted_key);
        String stored_hash = AppSettings.getCurrentLicense();
        if (computed_hash.equals(stored_hash)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean verifyKey(String lang){

        String mkey = AppSettings.getMkey();
        String default_lang = lang;
        String email = AppSettings.getLoginEmail();
        String salted_key = mkey + default_lang + email;
        String computed_hash = computeSaltedHash(salted_key);
        String stored_hash = AppSettings.getLicense(lang);
        if (computed_hash.equals(stored_hash))
            return true;
        else
            return false;

    }
    /**
     * Changing the order of the parts or the suffix changes every hash, so stored licenses would
     * stop matching. If hashing throws, the stack trace is printed and an empty string is
     * returned.
     */
    public static String computeSaltedHash(String str){
        String additional = "LICENSE_SALT_PLACEHOLDER";
        str += additional;
        String output_hash = "";
        try {
            output_hash = Sha1Digest.hash(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output_hash;
    }
}
