/*
 * Exercises the settings list screen: each row is read through the list adapter and tapped by
 * position, and the dialogs it opens for login, logout, purchase, language, data update, comment
 * and contact are driven through their buttons. Network work goes to the server started on port
 * 80, and setUp makes AsyncTasks run inline, so each tap's work is done before idle returns.
 * Results are checked in dialog titles and messages, toasts, AppSettings and the held notebook and
 * image cache.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivitySettingTest {
	private ActivitySetting setting;

	@Before
	public void setUp() {
		// Runnable::run makes every AsyncTask run at once on the calling thread; it is set before
		// building so tasks started during setup run the same way.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
	}

	private String row(int position) {
		ListView list = (ListView) setting.findViewById(R.id.settingListView);
		// getView with a null convertView builds a fresh row, so the text reflects the adapter's
		// current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.settingDetailTextView))
				.getText().toString();
	}

	private void tap(int position) {
		shadowOf((ListView) setting.findViewById(R.id.settingListView)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return shadowOf(latestAlert()).getMessage().toString();
	}

	private static String title(Dialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String mail, String password) {
		// Opens the login dialog through row 0 only when it is not already showing, so calls after
		// a refused login reuse the same dialog and fields.
		if (setting.loginDialog == null || !setting.loginDialog.isShowing())
			tap(0);
		((EditText) setting.loginDialog.findViewById(R.id.txtUsername)).setText(mail);
		((EditText) setting.loginDialog.findViewById(R.id.txtPassword)).setText(password);
		click(setting.loginDialog, R.id.btnOK);
	}

	@Test
	public void listShowsAccountPurchaseLanguageAndCounts() {
		assertEquals(setting.getString(R.string.setting_str_no_account), row(0));
		assertEquals(setting.getString(R.string.setting_str_purchase_now), row(1));
		assertEquals(setting.getString(R.string.setting_display_english), row(2));
		// Row 3 shows the held notebook's voice count and row 4 the image cache's count.
		int voices = NoteBookHolder.getNotebook().VoiceCount();
		assertTrue(voices > 0);
		assertEquals(String.valueOf(voices), row(3));
		assertEquals(String.valueOf(ImageExplanationHolder.getCache().ImageCount()), row(4));

		AppSettings.saveCredentials("test@example.com", "abc123");
		// Saved credentials are read when the activity is created, so a new one is built to see
		// the account in row 0.
		setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		assertEquals("test@example.com", row(0));
		assertEquals(setting.getString(R.string.setting_str_purchase_now), row(1));
	}

	@Test
	public void loginInputChecksShowToasts() {
		// Three input checks in turn: an empty field, an address failing the format check, and a
		// password with a hyphen; each only shows a toast, leaving the dialog open and nothing
		// stored.
		login("", "abc123");
		assertEquals(setting.getString(R.string.s_please_input_login_info), ShadowToast.getTextOfLatestToast());
		login("test@example", "abc123");
		assertEquals(setting.getString(R.string.s_email_address_invalid), ShadowToast.getTextOfLatestToast());
		login("test@example.com", "abc-123");
		assertEquals(setting.getString(R.string.s_invalid_password_string), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.loginDialog.isShowing());
		assertEquals("", AppSettings.getUserEmail());
	}

	@Test
	public void loginRefusalsShowServerAnswer() {
		// A refused login shows the server's reason in a failure dialog and keeps the login dialog
		// open.
		login("test@example.com", "wrong1");
		assertEquals(setting.getString(R.string.s_login_fail), title(latestAlert()));
		assertEquals(setting.getString(R.string.s_invalid_account_or_passwd), message());
		assertTrue(setting.loginDialog.isShowing());
		// this account may not use the current note type (en): code 83
		login("french@example.com", "bonjour1");
		assertEquals(setting.getString(R.string.s_no_language_authorized), message());
		assertEquals("", AppSettings.getUserEmail());
		assertEquals(setting.getString(R.string.setting_str_no_account), row(0));
	}

	@Test
	public void loginSavesCredentialsAndLogoutClearsThem() {
		login("test@example.com", "abc123");
		assertEquals(setting.getString(R.string.s_login_succ), title(latestAlert()));
		assertFalse(setting.loginDialog.isShowing());
		assertEquals("test@example.com", AppSettings.getUserEmail());
		assertEquals("abc123", AppSettings.getUserPassword());
		// The stored preference holds the password encoded, not as entered, while getUserPassword
		// still returns the original.
		String stored = PreferenceManager.getDefaultSharedPreferences(setting).getString("user_password", "");
		assertTrue(stored.matches("[0-9A-F]{100}")); // salt, IV, 6 bytes and the GCM tag
		assertEquals("test@example.com", row(0));
		assertEquals(setting.getString(R.string.setting_str_purchase_now), row(1));

		// With an account stored, row 0 opens a logout confirmation instead of the login dialog.
		tap(0);
		AlertDialog logout = latestAlert();
		assertEquals(setting.getString(R.string.logout_account), title(logout));
		logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AppSettings.getUserEmail());
		assertEquals("", AppSettings.getUserPassword());
		assertEquals(setting.getString(R.string.setting_str_no_account), row(0));
	}

	@Test
	public void purchaseDialogOpensPurchasePageAndCancelCloses() {
		tap(1);
		AlertDialog dialog = latestAlert();
		assertEquals(setting.getString(R.string.s_purchase_title), title(dialog));
		// Positive opens the purchase address through an ACTION_VIEW intent; negative closes the
		// dialog with nothing started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(setting.getString(R.string.purchase_url), browser.getDataString());

		tap(1);
		dialog = latestAlert();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(setting).getNextStartedActivity());
		assertEquals(setting.getString(R.string.setting_str_purchase_now), row(1));
	}

	@Test
	public void languageChoiceSwitchesNoteTypeAndRows() {
		// Kept so the voice count shown for French can be compared with the English one.
		String englishVoices = row(3);
		tap(2);
		// Item 1 of the language list is French.
		shadowOf(latestAlert()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fr", AppSettings.getDefaultNoteType());
		assertEquals(setting.getString(R.string.setting_display_french), row(2));
		assertEquals(String.valueOf(NoteBookHolder.getNotebook().VoiceCount()), row(3));
		assertNotEquals(englishVoices, row(3));
		assertEquals(String.valueOf(ImageExplanationHolder.getCache().ImageCount()), row(4));
		assertTrue(new File(AppUtils.getVoiceHashListDir(), "fr_voice.lst").isFile());
	}

	@Test
	public void dataUpdateDownloadsNewerListsThenSaysLatest() throws Exception {
		File voices = new File(AppUtils.getVoiceHashListDir(), "en_voice.lst");
		File images = new File(AppUtils.getImageHashListDir(), "en_image.lst");
		// Deleting both local lists makes the update download them; the stored versions then equal
		// each list's line count, and the notebook's voice count matches.
		assertTrue(voices.delete() && images.delete());
		tap(5);
		assertEquals(setting.getString(R.string.s_data_is_updated), title(latestAlert()));
		assertEquals(Files.readAllLines(voices.toPath()).size(), AppSettings.getVocListVersion());
		assertEquals(Files.readAllLines(images.toPath()).size(), AppSettings.getImgListVersion());
		assertEquals(AppSettings.getVocListVersion(), NoteBookHolder.getNotebook().VoiceCount());

		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second update with the lists present reports that they are already the latest.
		tap(5);
		assertEquals(setting.getString(R.string.s_data_is_latest), title(latestAlert()));
	}

	@Test
	public void dataUpdateWithFailingServerShowsError() throws Exception {
		// Stopping the server makes the update fail with Internet Error, code 23; the finally
		// restarts it on port 80 with its data folder so later tests still reach it, even if the
		// tap throws.
		server.StandInServer.stop();
		try {
			tap(5);
		} finally {
			server.StandInServer.start(80, new File("stubs/server/data"));
		}
		assertEquals(setting.getString(R.string.s_fail_update), title(latestAlert()));
		assertEquals(String.format(setting.getString(R.string.s_error_code_msg), "Internet Error", 23),
				message());
		assertEquals(0, AppSettings.getVocListVersion());
	}

	@Test
	public void commentChecksInputThenIsSentAndThanked() throws Exception {
		// Row 6 opens the comment dialog; a missing address gets one toast, a malformed one
		// another, and only a valid address sends the comment and closes the dialog.
		tap(6);
		Dialog dialog = setting.commentDialog;
		EditText mail = (EditText) dialog.findViewById(R.id.userEmailEditText);
		EditText comment = (EditText) dialog.findViewById(R.id.userCommentEditText);
		comment.setText("Great app");
		click(dialog, R.id.btnOK);
		assertEquals(setting.getString(R.string.s_input_your_comment), ShadowToast.getTextOfLatestToast());
		mail.setText("me@mail");
		click(dialog, R.id.btnOK);
		assertEquals(setting.getString(R.string.s_email_address_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		mail.setText("me@mail.com");
		click(dialog, R.id.btnOK);
		assertFalse(dialog.isShowing());
		assertEquals(setting.getString(R.string.s_thank_you_comment), title(latestAlert()));
		// The server keeps each comment as a file; the test reads the last one in name order.
		File[] stored = new File(server.StandInServer.getWorkDir(), "comments").listFiles();
		Arrays.sort(stored);
		String text = new String(Files.readAllBytes(stored[stored.length - 1].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Great app") && text.contains("me@mail.com"));
	}

	@Test
	public void contactShowsItsDialog() {
		// Row 7 opens the contact dialog, which its OK button closes.
		tap(7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.contact_dialog_title), title(dialog));
		assertTrue(dialog.isShowing());
		click(dialog, R.id.btnOK);
		assertFalse(dialog.isShowing());
	}
}
