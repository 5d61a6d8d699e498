/*
 * Shows the settings screen as a list whose detail texts come from stored preferences,
 * purchase-key checks and notebook counts, and turns each row tap into a dialog or a background
 * task. loadSettings fills every row once at creation; later changes only rewrite the affected
 * rows through setLanguage, refreshAccountView and clearAccount, each ending with
 * notifyDataSetChanged. Dialog buttons are wired to separate listener classes built with this
 * activity, and the package-visible methods such as loginAccount, saveAccount, setLanguage and
 * showMessage are what those listeners can call. The login and comment dialogs are kept in fields,
 * while the contact dialog stays local.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.SettingsAdapter;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.IntegrityChecker;
import com.bradedex.voltmemomobile.support.PurchaseOnClickListener;

public class ActivitySetting extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds one detail text per row; the row indexes it uses must match the positions handled in
	 * onItemClick.
	 */
	private SettingsAdapter settingAdapter;
	private ListView settingListView;
	Dialog loginDialog;
	Dialog commentDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		loadSettings();
	}
	
	/**
	 * The adapter gets its details before it is attached to the list, so the first draw already
	 * shows them. For example, with no stored email, row 0 shows the no-account string rather than
	 * an empty line.
	 */
	private void loadSettings() {
		String account = AppSettings.getUserEmail();
		String languageName = AppUtils.getLanguageSettingName(AppSettings.getDefaultNoteType());
		// String.format with %d gives the count as a plain decimal string, formatted with the
		// default locale.
		String voiceCount = String.format("%d", NoteBookHolder.getNotebook().VoiceCount());
		String imageCount = String.format("%d", ImageExplanationHolder.getCache().ImageCount());
		
		// rows: 0 account, 1 purchased packs, 2 language, 3 voice count, 4 image count
		settingAdapter = new SettingsAdapter(this);
		// An empty stored email means no account is logged in; onAccountClicked and
		// refreshAccountView apply the same test.
		if (account.length() != 0)
			settingAdapter.setDetail(0, account);
		else
			settingAdapter.setDetail(0, getString(R.string.setting_str_no_account));
		settingAdapter.setDetail(1, getPurchasedLanguages());
		settingAdapter.setDetail(2, languageName);
		settingAdapter.setDetail(3, voiceCount);
		settingAdapter.setDetail(4, imageCount);
		settingListView = (ListView)findViewById(R.id.settingListView);
		settingListView.setAdapter(settingAdapter);
		settingListView.setOnItemClickListener(this);
	}
	
	/**
	 * Tests the five language keys in a fixed order and appends each verified display name plus a
	 * space. Example: if only "fr" and "de" verify, the list is French then German with a trailing
	 * space, and the result becomes the already-purchased label followed by that list. If none
	 * verify, the purchase-now text is returned instead.
	 */
	private String getPurchasedLanguages() {
		String languages = "";
		if (IntegrityChecker.verifyKey("en"))
			languages += getString(R.string.setting_display_english) + " ";
		if (IntegrityChecker.verifyKey("fr"))
			languages += getString(R.string.setting_display_french) + " ";
		if (IntegrityChecker.verifyKey("jpn"))
			languages += getString(R.string.setting_display_japanese) + " ";
		if (IntegrityChecker.verifyKey("rus"))
			languages += getString(R.string.setting_display_russian) + " ";
		if (IntegrityChecker.verifyKey("de"))
			languages += getString(R.string.setting_display_german) + " ";
		
		if (languages.length() == 0)
			languages = getString(R.string.setting_str_purchase_now);
		else
			languages = getString(R.string.w_already_purchase) + " " + languages.trim();
		
		return languages;
	}
	
	/**
	 * Rewrites only rows 3 and 4 and does not notify the adapter, so the caller must call
	 * notifyDataSetChanged, as setLanguage does.
	 */
	private void refreshCounts() {
		String voiceCount = String.format("%d", NoteBookHolder.getNotebook().VoiceCount());
		String imageCount = String.format("%d", ImageExplanationHolder.getCache().ImageCount());
		settingAdapter.setDetail(3, voiceCount);
		settingAdapter.setDetail(4, imageCount);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position,
			long id) {
		
		// Only positions 0, 1, 2, 5, 6 and 7 start an action; the count rows 3 and 4, and any
		// other position, only reach the log line below.
		switch (position) {
		case 0:
			onAccountClicked();
			break;
		case 1:
			showPurchaseDialog();
			break;
		case 2:
			showLanguageChooser();
		    break;
		case 5:
			startDataUpdate();
			break;
		case 6:
			showCommentDialog();
			break;
		case 7:
			showContactDialog();
			break;
		default:
			break;
		};
		
		// Every tap is logged with the row's item, which is cast to String.
		String item = (String)settingAdapter.getItem(position);
		Log.d("BradeDex", item);
	}
	
	private void showContactDialog() {
		Dialog contactDialog = new Dialog(this);
		contactDialog.setContentView(R.layout.dialog_contact);
		contactDialog.setTitle(getString(R.string.contact_dialog_title));
		Button closeBtn = (Button)contactDialog.findViewById(R.id.btnOK);
		closeBtn.setOnClickListener(new SettingDismissClickListener(this, contactDialog));
		contactDialog.show();
		fitDialogWidth(contactDialog);
	}
	
	/**
	 * Sets the dialog window's width to the width of the default display. Every caller runs it
	 * right after show().
	 */
	private void fitDialogWidth(Dialog dlg) {
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = display.getWidth();
		dlg.getWindow().setAttributes(params);
	}
	
	private void showPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.s_purchase_title));
		builder.setMessage(getString(R.string.s_goto_website_to_purchase));
		builder.setPositiveButton(getString(R.string.purchase), new PurchaseOnClickListener(this));
		builder.setNegativeButton(getString(R.string.cancel_btn), new SettingDialogCloseListener(this));
		builder.setCancelable(true);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	private void showCommentDialog() {
		// When an email is stored it is prefilled and focus goes to the comment field, so the user
		// can type the comment straight away.
		String oldEmail = AppSettings.getUserEmail();
		
		commentDialog = new Dialog(this);
		commentDialog.setContentView(R.layout.dialog_comment);
		commentDialog.setTitle(getString(R.string.comment_dialog_title));
		Button okBtn = (Button)commentDialog.findViewById(R.id.btnOK);
		Button cancelBtn = (Button)commentDialog.findViewById(R.id.btnCancel);
		EditText emailText = (EditText)commentDialog.findViewById(R.id.userEmailEditText);
		EditText commentText = (EditText)commentDialog.findViewById(R.id.userCommentEditText);

		emailText.setHint(getString(R.string.comment_your_email));
		commentText.setHint(getString(R.string.comment_your_comment));
		okBtn.setText(getString(R.string.send_comment_dialog_btn));
		cancelBtn.setText(getString(R.string.cancel_btn));
		
		if (oldEmail.length() > 0) {
			emailText.setText(oldEmail);
			commentText.requestFocus();
		}
		okBtn.setOnClickListener(new CommentSubmitListener(this, emailText, commentText));
		cancelBtn.setOnClickListener(new SettingCloseClickListener(this));
		commentDialog.show();
		fitDialogWidth(commentDialog);
	}
	
	private void startDataUpdate() {
		DataUpdateTask task = new DataUpdateTask(this);
		task.execute();
	}
	
	/**
	 * The order of these names must match the index mapping in setLanguage: 0 English, 1 French, 2
	 * Japanese, 3 Russian, 4 German.
	 */
	private void showLanguageChooser() {
		CharSequence options[] = new CharSequence[] {
				getString(R.string.setting_display_english),
				getString(R.string.setting_display_french),
				getString(R.string.setting_display_japanese),
				getString(R.string.setting_display_russian),
				getString(R.string.setting_display_german) };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_language));
		builder.setItems(options, new SettingItemClickListener(this, options));
		builder.show();
	}
	
	/**
	 * Maps the chooser index to a language code, falling back to "en" for any index outside 0 to
	 * 4. For example, 3 gives "rus". The code is stored before the type trigger runs, and the
	 * counts are read again after it, so rows 3 and 4 show the state after the switch.
	 */
	void setLanguage(int which) {
		String language = "en";
		switch(which) {
		case 0: language = "en"; break;
		case 1: language = "fr"; break;
		case 2: language = "jpn"; break;
		case 3: language = "rus"; break;
		case 4: language = "de"; break;
		default: language = "en"; break;
		}
		
		AppSettings.setDefaultNoteType(language);
		AppUtils.runTypeTrigger();
		refreshCounts();
		settingAdapter.setDetail(2, AppUtils.getLanguageSettingName(language));
		settingAdapter.notifyDataSetChanged();
	}
	
	private void showLoginDialog() {
		loginDialog = new Dialog(this);
		loginDialog.setContentView(R.layout.dialog_login);
		loginDialog.setTitle(getString(R.string.login_the_account));
		Button okBtn = (Button)loginDialog.findViewById(R.id.btnOK);
		Button cancelBtn = (Button)loginDialog.findViewById(R.id.btnCancel);
		EditText usernameText = (EditText)loginDialog.findViewById(R.id.txtUsername);
		EditText passwordText = (EditText)loginDialog.findViewById(R.id.txtPassword);
		
		usernameText.setHint(getString(R.string.your_account_email));
		passwordText.setHint(getString(R.string.your_passsword));
		okBtn.setText(getString(R.string.login_dialog_btn));
		cancelBtn.setText(getString(R.string.cancel_btn));
		
		okBtn.setOnClickListener(new SettingLoginClickListener(this, usernameText, passwordText));
		cancelBtn.setOnClickListener(new SettingCancelClickListener(this));
		loginDialog.show();
		fitDialogWidth(loginDialog);
	}
	
	/**
	 * resetLanguageSettings must run before row 1 is rebuilt, because getPurchasedLanguages reads
	 * the key checks again and should see the cleared state.
	 */
	final void clearAccount() {
		AppSettings.clearCredentials();
		IntegrityChecker.resetLanguageSettings();
		settingAdapter.resetAccountDetail();
		settingAdapter.setDetail(1, getPurchasedLanguages());
		settingAdapter.notifyDataSetChanged();
	}
	
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.logout_account));
		builder.setMessage(getString(R.string.logout_account_message));
		builder.setPositiveButton(getString(R.string.logout), new SettingConfirmClickListener(this));
		builder.setNegativeButton(getString(R.string.cancel_btn), new SettingDialogDismissListener(this));
		builder.setCancelable(true);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	/**
	 * A non-empty stored email leads to the logout confirmation; an empty one leads to the login
	 * form.
	 */
	private void onAccountClicked() {
		String userEmail = AppSettings.getUserEmail();
		if (userEmail.length() > 0)
			showLogoutDialog();
		else
			showLoginDialog();
	}
	
	/**
	 * The login runs in LoginTask, which gets the username and password as its two execute
	 * arguments.
	 */
	void loginAccount(String username, String password) {
		LoginTask loginTask = new LoginTask(this);
		loginTask.execute(username, password);
	}
	
	/**
	 * Rebuilds rows 0 and 1 from stored state using the same rules as loadSettings.
	 */
	final void refreshAccountView() {
		String userEmail = AppSettings.getUserEmail();
		if (userEmail.length() != 0) {
			settingAdapter.setDetail(0, userEmail);
		} else {
			settingAdapter.setDetail(0, getString(R.string.setting_str_no_account));
		}
		settingAdapter.setDetail(1, getPurchasedLanguages());
		settingAdapter.notifyDataSetChanged();
	}
	
	void saveAccount(String username, String password) {
		AppSettings.saveCredentials(username, password);
	}
	
	/**
	 * With an empty msg the dialog shows only the title. The finish flag is handed to the OK
	 * button's listener.
	 */
	void showMessage(String title, String msg, boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (msg.length() > 0)
			builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ok_btn), new SettingDialogFinishListener(this, finish));
		builder.setCancelable(true);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
}
