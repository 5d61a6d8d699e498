/*
 * Covers rules in the support helpers: email and alphanumeric checks, credentials stored in the
 * default shared preferences, unzipping, licence key checks, the version check against the server
 * on port 80, and the message chosen for each sync error code. AppSettings and the preferences are
 * read back through the application context, so stored values show up to later calls within a
 * test. A test that swaps the server's data always restarts it with the usual data folder in a
 * finally block.
 */
package com.bradedex.voltmemomobile.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingsRulesTest {
	/**
	 * The same application whose default preferences AppSettings writes and whose string resources
	 * the error messages use.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void emailAndPasswordChecks() {
		// Dots and hyphens are allowed in both parts. A domain with no dot, a space, or an empty
		// local part is each rejected.
		assertTrue(AppUtils.isValidEmail("first.last-x@mail.example.com"));
		assertFalse(AppUtils.isValidEmail("first@mail"));
		assertFalse(AppUtils.isValidEmail("first last@mail.com"));
		assertFalse(AppUtils.isValidEmail("@mail.com"));
		assertTrue(AppUtils.isAlphanumeric("Abc123"));
		// Only letters and digits pass, so a space or an underscore fails.
		assertFalse(AppUtils.isAlphanumeric("abc 123"));
		assertFalse(AppUtils.isAlphanumeric("abc_123"));
	}

	@Test
	public void credentialsRoundTripEncryptedAndClear() {
		AppSettings.saveCredentials("test@example.com", "abc123");
		// The raw preference value is read under "user_password" to show that the plain password
		// is not what gets stored.
		String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("user_password", "");
		assertNotEquals("abc123", stored);
		assertEquals("test@example.com", AppSettings.getUserEmail());
		assertEquals("abc123", AppSettings.getUserPassword());
		// a new salt and IV each time: the same password is never stored the same way twice
		AppSettings.saveCredentials("test@example.com", "abc123");
		assertNotEquals(stored, PreferenceManager.getDefaultSharedPreferences(context).getString("user_password", ""));
		// A different password also changes the stored value and still decrypts correctly.
		AppSettings.saveCredentials("test@example.com", "xyz789");
		assertNotEquals(stored, PreferenceManager.getDefaultSharedPreferences(context).getString("user_password", ""));
		assertEquals("xyz789", AppSettings.getUserPassword());
		// After clearing, both getters return "" rather than null.
		AppSettings.clearCredentials();
		assertEquals("", AppSettings.getUserEmail());
		assertEquals("", AppSettings.getUserPassword());
	}

	@Test
	public void unzipMakesFoldersTheArchiveDoesNotList() throws Exception {
		File zip = new File(AppUtils.createTempFilePath());
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The archive has only a file entry and no "sub/" directory entry, so unzipFile itself
		// must create the parent folder.
		out.putNextEntry(new ZipEntry("sub/en_voice.lst"));
		out.write("hello".getBytes(StandardCharsets.UTF_8));
		out.close();
		File dir = new File(AppUtils.getAppCacheDir(), "unzipped");
		// The target is passed with a trailing "/", and the file is expected at
		// dir/sub/en_voice.lst.
		assertTrue(AppUtils.unzipFile(zip.getPath(), dir.getPath() + "/"));
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "sub/en_voice.lst").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void licenceKeyCheckRefusesStoredValuesItDidNotIssue() {
		// With nothing stored, the key check fails. After a key the app did not issue is stored,
		// it still fails, as do the main key check and the verified flag.
		assertFalse(IntegrityChecker.verifyKey("en"));
		AppSettings.saveCredentials("test@example.com", "abc123");
		AppSettings.setLicense("en", "0123456789abcdef0123456789abcdef01234567");
		assertFalse(IntegrityChecker.verifyKey("en"));
		assertFalse(IntegrityChecker.checkMainKey());
		IntegrityChecker.verifyIntegrity();
		assertFalse(IntegrityChecker.isVerified());
		// a sign-in (the stand-in hands out no licence) leaves every language locked
		assertTrue(ServerApi.login("test@example.com", "abc123", "en", AppSettings.getMkey(), "chs"));
		// Each language code is passed as the assertion message, so a failure names the language.
		for (String lang : new String[] { "en", "fr", "jpn", "rus", "de" })
			assertFalse(lang, IntegrityChecker.verifyKey(lang));
	}

	@Test
	public void versionCheckComparesServerAndAppVersions() throws Exception {
		// Output arrays that checkVersion fills: a version and a download URL for each of two
		// slots.
		int[] versions = new int[2];
		String[] urls = new String[2];
		// With the usual server data, the result is 20, both versions are positive, and the first
		// URL ends in the first version number.
		assertEquals(20, ServerApi.checkVersion("en", versions, urls));
		assertTrue(versions[0] > 0 && versions[1] > 0);
		assertEquals("http://www.app-server.example/comm/data/en_voice_" + versions[0] + ".zip", urls[0]);

		// A data folder whose version.txt holds "0.4" is served instead.
		File data = Files.createTempDirectory("newer").toFile();
		Files.write(new File(data, "version.txt").toPath(), "0.4\n".getBytes(StandardCharsets.UTF_8));
		server.StandInServer.start(80, data);
		try {
			// Against it, the result is 0 and both arrays are reset to zeros and nulls, even
			// though the previous call had filled them.
			assertEquals(0, ServerApi.checkVersion("en", versions, urls));
			assertArrayEquals(new int[] { 0, 0 }, versions);
			assertArrayEquals(new String[] { null, null }, urls);
		} finally {
			// Restoring the usual data folder keeps later tests on the normal server even if an
			// assertion failed.
			server.StandInServer.start(80, new File("stubs/server/data"));
		}
	}

	@Test
	public void errorCodesGiveTheirMessages() {
		// Code 18 ignores the detail text, while 22 and 33 format it into their message. Code 12
		// maps to the server error, 83 to the no-language message, and an unmapped code such as 99
		// falls back to the unknown error.
		SyncErrorMessages.setError("disk full", 18);
		assertEquals(context.getString(R.string.w_user_or_passwd_invalid), SyncErrorMessages.getErrorMessage());
		SyncErrorMessages.setError("disk full", 22);
		assertEquals(String.format(context.getString(R.string.w_general_error), "disk full"),
				SyncErrorMessages.getErrorMessage());
		SyncErrorMessages.setError("disk full", 33);
		assertEquals(String.format(context.getString(R.string.w_local_misc_error), "disk full"),
				SyncErrorMessages.getErrorMessage());
		SyncErrorMessages.setError("x", 12);
		assertEquals(context.getString(R.string.w_server_error), SyncErrorMessages.getErrorMessage());
		SyncErrorMessages.setError("x", 83);
		assertEquals(context.getString(R.string.s_no_language_authorized_error), SyncErrorMessages.getErrorMessage());
		SyncErrorMessages.setError("x", 99);
		assertEquals(context.getString(R.string.w_unknown_error), SyncErrorMessages.getErrorMessage());
	}
}
