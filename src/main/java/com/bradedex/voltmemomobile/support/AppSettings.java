/*
 * Keeps the app's settings in the default SharedPreferences of the application context, reading
 * each value on demand and saving with commit, which writes synchronously. The vocabulary list
 * version, image list version, last notebook, prepared flag and current license are kept per note
 * type by appending the current type to the key, so setDefaultNoteType switches all of them to
 * that type's stored values. initDefaults seeds a first run with the note type, the initialized
 * flag, a new Mkey and the recite timings. Credentials store the email as plain text and the
 * password encrypted with AesCipher.
 */
package com.bradedex.voltmemomobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.crypto.AesCipher;

import java.util.Locale;
import java.util.UUID;

public class AppSettings
{

	public static void initDefaults()
	{
		setDefaultNoteType("en"); // default language English
		setInitialized(true);
		// Overwrites any existing Mkey, so calling initDefaults again gives the device a new Mkey.
		resetMkey(); // generate a random Mkey
		// other settings
		setReadTime(30);
		// Together with setReadTime above, these values match the getter defaults (30, 80, 400),
		// so reads give the same numbers before and after the first run.
		setRecallTime(80);
		setLoopInterval(400);
	}

	private static void resetMkey()
	{
		// "Android-" followed by a random UUID in its 36-character text form.
		String mkey = "Android-" + UUID.randomUUID();
		SharedPreferences sf = getPrefs();

		Editor editor = sf.edit();
		editor.putString("identifyMkeyTag", mkey);
		editor.commit();
	}

	private static SharedPreferences getPrefs()
	{
		Context ctx = BradeDexApplication.getAppContext();
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean isInitialized()
	{
		SharedPreferences sf = getPrefs();

		// The key is spelled "isInitialed"; changing the spelling would make existing installs
		// read as not initialised.
		return sf.getBoolean("isInitialed", false);
	}

	public static void setInitialized(boolean flag)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putBoolean("isInitialed", flag);
		editor.commit();
	}

	public static int getVocListVersion()
	{
		String key = "vocListVersion";

		// With note type "fr" the key becomes "vocListVersionfr"; a type with no stored version
		// reads 0.
		SharedPreferences sf = getPrefs();

		// query the item from internal memories
		return sf.getInt(key + getDefaultNoteType(), 0);
	}

	public static void setVocListVersion(int version)
	{
		// query settings
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();

		String key = "vocListVersion" + getDefaultNoteType();
		editor.putInt(key, version);
		editor.commit();
	}

	public static int getImgListVersion()
	{// returns the version of Image list

		String key = "imgListVersion";

		// query settings
		SharedPreferences sf = getPrefs();

		// query the item from internal memories
		return sf.getInt(key + getDefaultNoteType(), 0);
	}

	public static void setImgListVersion(int version)
	{
		// query settings
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();

		String key = "imgListVersion" + getDefaultNoteType();
		editor.putInt(key, version);
		editor.commit();
	}

	public static String getLastNotebook()
	{
		// query settings
		SharedPreferences prefs = getPrefs();
		String notebookKey = "lastNotebook" + getDefaultNoteType();

		// query the item from internal memories
		return prefs.getString(notebookKey, "");
	}

	public static void setLastNotebook(String nbId)
	{
		// query settings
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();

		String settingKey = "lastNotebook" + getDefaultNoteType();
		editor.putString(settingKey, nbId);
		editor.commit();
	}

	public static void setDefaultNoteType(String noteType)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();

		editor.putString("defaultNoteTypeTag", noteType);
		editor.commit();
	}

	/**
	 * Accepts only the same five codes that getDefaultNoteTypeId and isPrepared handle; the match
	 * is case-sensitive, so "EN" is rejected.
	 */
	public static boolean isSupportedLanguage(String language)
	{
		return language.equals("en") || language.equals("fr")
				|| language.equals("jpn") || language.equals("rus")
				|| language.equals("de");
	}

	/**
	 * Falls back to "en" when nothing has been stored, so the per-type keys then use the English
	 * set.
	 */
	public static String getDefaultNoteType()
	{
		SharedPreferences sf = getPrefs();
		return sf.getString("defaultNoteTypeTag", "en");
	}

	/**
	 * Maps en to 1, fr to 2, jpn to 3, de to 4 and rus to 5; an unknown type also gives 1, the
	 * same as English.
	 */
	public static int getDefaultNoteTypeId()
	{
		String defaultType = getDefaultNoteType();
		int nbTypeId = 1;
		if (defaultType.equals("en"))
		{
			nbTypeId = 1;
		}
		else if (defaultType.equals("fr"))
		{
			nbTypeId = 2;
		}
		else if (defaultType.equals("jpn"))
		{
			nbTypeId = 3;
		}
		else if (defaultType.equals("rus"))
		{
			nbTypeId = 5;
		}
		else if (defaultType.equals("de"))
		{
			nbTypeId = 4;
		}
		return nbTypeId;
	}

	public static String getPlatform()
	{
		return "android";
	}

	public static String getLanguageCode()
	{
		return "chs";
	}

	/**
	 * "Error-Mkey" comes back only when resetMkey has never stored a value.
	 */
	public static String getMkey()
	{ // retrieves the Mkey from local setting
		SharedPreferences sf = getPrefs();
		return sf.getString("identifyMkeyTag", "Error-Mkey");
	}

	public static int getReserved()
	{
		return 0;
	}

	/**
	 * Each supported type reads its own "<type>_PreparedTag" flag; an unknown type is logged and
	 * counts as not prepared.
	 */
	public static boolean isPrepared()
	{
		boolean present = false;
		String itemTag = "";
		String type = getDefaultNoteType();
		if (type.equals("en"))
		{
			itemTag = "en_PreparedTag";
			present = getPrefs().getBoolean(itemTag, false);
		}
		else if (type.equals("fr"))
		{
			itemTag = "fr_PreparedTag";
			present = getPrefs().getBoolean(itemTag, false);
		}
		else if (type.equals("jpn"))
		{
			itemTag = "jpn_PreparedTag";
			present = getPrefs().getBoolean(itemTag, false);
		}
		else if (type.equals("rus"))
		{
			itemTag = "rus_PreparedTag";
			present = getPrefs().getBoolean(itemTag, false);
		}
		else if (type.equals("de"))
		{
			itemTag = "de_PreparedTag";
			present = getPrefs().getBoolean(itemTag, false);
		}
		else
		{
			Log.d("BradeDex", "Error nbType: " + type);
		}

		return present;
	}

	public static void setPrepared(boolean value)
	{
		String type = getDefaultNoteType();
		String itemTag = "";
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();

		// For an unknown type nothing is put, so the commit below saves no change.
		if (type.equals("en"))
		{
			itemTag = "en_PreparedTag";
			editor.putBoolean(itemTag, value);
		}
		else if (type.equals("fr"))
		{
			itemTag = "fr_PreparedTag";
			editor.putBoolean(itemTag, value);
		}
		else if (type.equals("jpn"))
		{
			itemTag = "jpn_PreparedTag";
			editor.putBoolean(itemTag, value);
		}
		else if (type.equals("rus"))
		{
			itemTag = "rus_PreparedTag";
			editor.putBoolean(itemTag, value);
		}
		else if (type.equals("de"))
		{
			itemTag = "de_PreparedTag";
			editor.putBoolean(itemTag, value);
		}
		else
		{
			Log.d("BradeDex", "Error getDefaultNoteType: " + type);
		}

		editor.commit();
	}

	public static String getUserEmail()
	{
		String email = "";

		SharedPreferences sf = getPrefs();
		email = sf.getString("user_email", "");
		return email;
	}

	public static String getUserPassword()
	{ // retrieves the Password from local setting
		String password = "";
		SharedPreferences sf = getPrefs();
		password = sf.getString("user_password", "");
		// An empty stored value and one that fails to decrypt both give "".
		if (password.length() > 0)
		{
			try
			{
				// Must be the same string that saveCredentials encrypts with; any other string
				// makes stored passwords fail to decrypt and read as empty.
				String seed = "YOUR_ENCRYPTION_SEED";
				password = AesCipher.decrypt(seed, password);
				return password;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		return "";
	}

	public static void saveCredentials(String email, String password)
	{
		try
		{
			SharedPreferences sf = getPrefs();
			Editor editor = sf.edit();
			String seed = "YOUR_ENCRYPTION_SEED";
			// If encryption throws, neither the email nor the password is written.
			String encryptedPassword = AesCipher.encrypt(seed, password);
			editor.putString("user_email", email);
			editor.putString("user_password", encryptedPassword);
			editor.commit();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void clearCredentials()
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		// Stores blank strings instead of removing the keys; getUserEmail and getUserPassword
		// return "" either way.
		editor.putString("user_email", "");
		editor.putString("user_password", "");

		editor.commit();
	}

	public static String getAppVersion()
	{
		// This literal is returned only when the package manager can't find this app's package.
		String versionName = "0.352";
		try
		{
			versionName = BradeDexApplication
					.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							BradeDexApplication.getAppContext().getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return versionName;
	}

	public static String getSystemInfo()
	{
		String format = "Android %s, %s";

		// On release builds CODENAME is "REL", so the result reads "Android REL, " followed by the
		// release number.
		return String.format(
				format,
				android.os.Build.VERSION.CODENAME,
				android.os.Build.VERSION.RELEASE);
	}

	public static String getLocaleLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static void setLicense(String langID, String licenseValue)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		String nbTag = "licenseTag" + langID;
		editor.putString(nbTag, licenseValue);
		editor.commit();
	}

	public static String getLicense(String langID)
	{
		SharedPreferences sf = getPrefs();
		String nbTag = "licenseTag" + langID;
		// Gives "invalid-license" when no license has been stored for that language id.
		return sf.getString(nbTag, "invalid-license");
	}

	public static String getCurrentLicense()
	{
		SharedPreferences sf = getPrefs();
		// Reads the same key as getLicense(getDefaultNoteType()).
		String nbTag = "licenseTag" + getDefaultNoteType();
		return sf.getString(nbTag, "invalid-license");
	}

	public static String getLoginEmail()
	{
		return getUserEmail();
	}

	public static int getRecallTime()
	{
		SharedPreferences sf = getPrefs();
		return sf.getInt("reciteRecallTimeTag", 80);
	}

	public static void setRecallTime(int recallTime)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putInt("reciteRecallTimeTag", recallTime);
		editor.commit();
	}

	public static int getReadTime()
	{
		SharedPreferences sf = getPrefs();
		return sf.getInt("reciteReadTimeTag", 30);
	}

	public static void setReadTime(int readTime)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putInt("reciteReadTimeTag", readTime);
		editor.commit();
	}

	public static int getLoopInterval()
	{
		SharedPreferences sf = getPrefs();
		return sf.getInt("loopIntervalTag", 400);
	}

	public static void setLoopInterval(int loopInterval)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putInt("loopIntervalTag", loopInterval);
		editor.commit();
	}

	public static boolean isImageShown()
	{
		SharedPreferences sf = getPrefs();
		return sf.getBoolean("showImageTag", true);
	}

	public static void setImageShown(boolean showImg)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putBoolean("showImageTag", showImg);
		editor.commit();
	}

	public static boolean isReciteTutorShown()
	{
		SharedPreferences sf = getPrefs();
		return sf.getBoolean("reciteTutorShowedTag", false);
	}

	public static void setReciteTutorShown(boolean showReciteTutor)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putBoolean("reciteTutorShowedTag", showReciteTutor);
		editor.commit();
	}

	public static boolean isListHintShown()
	{
		SharedPreferences sf = getPrefs();
		return sf.getBoolean("listHintShowedTag", false);
	}

	public static void setListHintShown(boolean showListHint)
	{
		SharedPreferences sf = getPrefs();
		Editor editor = sf.edit();
		editor.putBoolean("listHintShowedTag", showListHint);
		editor.commit();
	}
}
