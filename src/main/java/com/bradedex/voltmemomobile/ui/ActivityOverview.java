/*
 * The main screen, opened by the splash. It shows the current language, notebook and lesson and
 * opens every other screen with startActivityForResult, reading back the extras they return. The
 * last notebook of the current language is reopened at start. A notebook without a schedule gets
 * the download-options dialog, whose apply makes the schedule and can download every listed
 * word's voice with a progress dialog; the same dialog in reset mode remakes the schedule.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.IntegrityChecker;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityOverview extends ActionBarActivity implements View.OnClickListener {
	private static final int REQUEST_LANGUAGE = 1;
	private static final int REQUEST_NOTEBOOK = 2;
	private static final int REQUEST_LESSON = 3;
	private static final int REQUEST_RECITE = 4;
	private static final int REQUEST_SETTING = 5;
	private static final int REQUEST_SYNC = 6;

	/** Set by the Abort button; voice downloads not yet started are skipped. */
	boolean aborted;
	/** Voice downloads whose result has not been posted yet. */
	int pendingCount;
	TextView statusText;
	Button confirmButton;
	/** The voice download progress dialog; its Hide button hides it while the downloads go on. */
	AlertDialog downloadDialog;

	private TextView languageText;
	private TextView notebookText;
	private TextView lessonText;
	private TextView wordListText;
	private String noteType;
	/** File name of the open notebook in the notebooks folder, "" when none is open. */
	private String notebookName = "";
	/** The current lesson, 0 when there is none. */
	private int lessonId;
	private boolean lessonEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview);
		languageText = (TextView) findViewById(R.id.overviewLanguageTextView);
		notebookText = (TextView) findViewById(R.id.overviewNotebookTextView);
		lessonText = (TextView) findViewById(R.id.overviewLessonTextView);
		wordListText = (TextView) findViewById(R.id.overviewWordListTextView);
		bindButton(R.id.overviewReciteButton, "开始记忆");
		bindButton(R.id.overviewLessonButton, "选择课程");
		bindButton(R.id.overviewWordListButton, "单词列表");
		bindButton(R.id.overviewNotebookButton, "选择单词本");
		bindButton(R.id.overviewScheduleButton, "学习计划");
		bindButton(R.id.overviewLanguageButton, "切换语言");
		bindButton(R.id.overviewSyncButton, "同步单词本");
		bindButton(R.id.overviewSettingButton, "设置");
		openNotebook(AppSettings.getLastNotebook());
	}

	private void bindButton(int id, String text) {
		Button button = (Button) findViewById(id);
		button.setText(text);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.overviewReciteButton:
			if (checkNotebook() && showLesson()) {
				Intent intent = new Intent(this, ActivityRecite.class);
				intent.putExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", lessonId);
				startActivityForResult(intent, REQUEST_RECITE);
			}
			break;
		case R.id.overviewLessonButton:
			if (checkNotebook())
				startActivityForResult(new Intent(this, ActivityListChoose.class), REQUEST_LESSON);
			break;
		case R.id.overviewWordListButton:
			if (checkNotebook() && showLesson())
				showWordListDialog();
			break;
		case R.id.overviewNotebookButton:
			startActivityForResult(new Intent(this, ActivityClassifyNotebookList.class), REQUEST_NOTEBOOK);
			break;
		case R.id.overviewScheduleButton:
			if (checkNotebook())
				showDownloadOptions(false);
			break;
		case R.id.overviewLanguageButton:
			startActivityForResult(new Intent(this, ActivityLanguageChoose.class), REQUEST_LANGUAGE);
			break;
		case R.id.overviewSyncButton:
			startActivityForResult(new Intent(this, ActivitySyncChoice.class), REQUEST_SYNC);
			break;
		case R.id.overviewSettingButton:
			startActivityForResult(new Intent(this, ActivitySetting.class), REQUEST_SETTING);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LANGUAGE:
			if (resultCode == RESULT_OK && data != null) {
				AppSettings.setDefaultNoteType(data.getStringExtra("com.bradedex.voltmemomobile.I_CHANGE_NOTE_TYPE"));
				AppUtils.runTypeTrigger();
				openNotebook(AppSettings.getLastNotebook());
			}
			break;
		case REQUEST_NOTEBOOK:
			if (resultCode == RESULT_OK && data != null) {
				String name = data.getStringExtra("com.bradedex.voltmemomobile.NOTEBOOK_LIST_CHOOSE_NAME");
				if (openNotebook(name)) {
					AppSettings.setLastNotebook(name);
					if (NoteBookHolder.getNotebook().ScheduleSize() == 0)
						showDownloadOptions(true);
				} else {
					Toast.makeText(this, "无法打开单词本", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case REQUEST_LESSON:
			if (resultCode == RESULT_OK && data != null) {
				lessonId = data.getIntExtra("com.bradedex.voltmemomobile.I_GET_LESSON", lessonId);
				lessonEnd = false;
				refreshViews();
			}
			break;
		case REQUEST_RECITE:
			// The recite screen returns the lesson with RESULT_OK or RESULT_CANCELED alike.
			if (data != null) {
				lessonId = data.getIntExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", lessonId);
				lessonEnd = data.getBooleanExtra("com.bradedex.voltmemomobile.I_RECITE_IS_END", false);
				refreshViews();
			}
			break;
		case REQUEST_SETTING:
		case REQUEST_SYNC:
			// The settings can switch the language and a sync can rewrite the notebook file.
			if (requestCode == REQUEST_SYNC || !noteType.equals(AppSettings.getDefaultNoteType()))
				openNotebook(AppSettings.getLastNotebook());
			break;
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exit));
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton(getString(R.string.exit), new OverviewExitListener(this));
		builder.setNegativeButton(getString(R.string.cancel_btn), new DismissDialogClickListener(this));
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Opens the named notebook of the current language and makes its recommended lesson current;
	 * an empty name or a file that can't be opened leaves no notebook open.
	 */
	private boolean openNotebook(String name) {
		NoteBook book = NoteBookHolder.getNotebook();
		noteType = AppSettings.getDefaultNoteType();
		notebookName = "";
		lessonId = 0;
		lessonEnd = false;
		if (name != null && name.length() > 0 && book.jBookOpen(AppUtils.getNotebooksDir() + name)) {
			notebookName = name;
			if (book.ScheduleSize() > 0)
				lessonId = book.RecommendLesson();
		}
		refreshViews();
		return notebookName.length() > 0;
	}

	private void refreshViews() {
		languageText.setText("当前语言：" + AppUtils.getLanguageDisplayName(AppSettings.getDefaultNoteType()));
		if (notebookName.length() == 0)
			notebookText.setText("当前单词本：未打开单词本");
		else
			notebookText.setText("当前单词本：" + NoteBookHolder.getNotebook().GetBookName());
		String lesson = lessonId == 0 ? "未选择" : NoteBookHolder.getLessonName(lessonId);
		lessonText.setText("当前课程：" + lesson + (lessonEnd ? "（已记完）" : ""));
	}

	/** An open notebook without a schedule gets the download-options dialog first. */
	private boolean checkNotebook() {
		if (notebookName.length() == 0) {
			Toast.makeText(this, "请先选择单词本", Toast.LENGTH_LONG).show();
			return false;
		}
		if (NoteBookHolder.getNotebook().ScheduleSize() == 0) {
			showDownloadOptions(true);
			return false;
		}
		return true;
	}

	/**
	 * Makes the notebook show the current lesson's words the way the lesson list does, with the
	 * same lock on lessons 10 and above.
	 */
	private boolean showLesson() {
		NoteBook book = NoteBookHolder.getNotebook();
		if (lessonId == 0) {
			Toast.makeText(this, "请先选择课程", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!IntegrityChecker.checkMainKey() && lessonId >= 10) {
			AppUtils.showPurchaseDialog(this);
			return false;
		}
		if (lessonId > 0)
			book.ScheduleAct(new int[] { lessonId }, AppSettings.getReserved());
		else
			NoteBookHolder.applyLessonFilter(lessonId);
		if (book.ShowSize() == 0) {
			Toast.makeText(this, getString(R.string.s_no_words_in_list), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/** applyMode true: first schedule of the notebook; false: reset mode, which asks first. */
	private void showDownloadOptions(boolean applyMode) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.overview_download_options);
		dialog.setTitle(applyMode ? "制定学习计划" : "重新制定学习计划");
		CheckBox voiceBox = (CheckBox) dialog.findViewById(R.id.overviewVoiceCheckBox);
		voiceBox.setText("下载全部离线语音");
		Spinner spinner = (Spinner) dialog.findViewById(R.id.overviewWordsPerDaySpinner);
		// The positions match the listeners' choices 40, 50, 80, 100.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "每天 40 个单词", "每天 50 个单词", "每天 80 个单词", "每天 100 个单词" });
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		Button okBtn = (Button) dialog.findViewById(R.id.btnOK);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel);
		okBtn.setText(getString(R.string.ok_btn));
		cancelBtn.setText(getString(R.string.cancel_btn));
		okBtn.setOnClickListener(new DownloadOptionsClickListener(this, applyMode, voiceBox, spinner, dialog));
		cancelBtn.setOnClickListener(new DownloadOptionsCancelListener(this, dialog));
		dialog.show();
	}

	boolean applyDownloadOptions(boolean downloadVoices, int wordsPerDay) {
		return createSchedule(downloadVoices, wordsPerDay);
	}

	/** Splits the notebook into lessons of wordsPerDay words; false when it holds no words. */
	boolean createSchedule(boolean downloadVoices, int wordsPerDay) {
		NoteBook book = NoteBookHolder.getNotebook();
		book.MakeSchedule(wordsPerDay);
		if (book.ScheduleSize() == 0) {
			Toast.makeText(this, getString(R.string.s_no_words_in_list), Toast.LENGTH_LONG).show();
			return false;
		}
		book.jBookSave();
		lessonId = book.RecommendLesson();
		lessonEnd = false;
		refreshViews();
		if (downloadVoices)
			downloadAllVoices();
		return true;
	}

	/**
	 * Downloads the voice of every word of the notebook that the voice list has and the notebook
	 * doesn't store yet, one task after another, with the progress dialog.
	 */
	private void downloadAllVoices() {
		NoteBook book = NoteBookHolder.getNotebook();
		book.ResetShowList();
		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < book.ShowSize(); i++) {
			String word = book.ReadWord(i);
			if (book.VocDataExistInList(word) && book.GetVocData(word).length == 0)
				words.add(word);
		}

		aborted = false;
		pendingCount = words.size();
		statusText = new TextView(this);
		statusText.setPadding(40, 40, 40, 40);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下载离线语音");
		builder.setView(statusText);
		builder.setPositiveButton(getString(R.string.ok_btn), new ResetProgressClickListener(this));
		builder.setNeutralButton("中止", null);
		builder.setNegativeButton("隐藏", null);
		builder.setOnCancelListener(new ResetProgressCancelListener(this));
		downloadDialog = builder.create();
		downloadDialog.show();
		confirmButton = downloadDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Set after show so that Abort and Hide don't close the dialog themselves.
		downloadDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new AbortDownloadListener(this));
		downloadDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new HideButtonListener(this));
		if (pendingCount == 0) {
			statusText.setText(getString(R.string.s_all_words_offline));
			return;
		}
		statusText.setText(String.format(getString(R.string.s_downloading_info), pendingCount));
		confirmButton.setText(getString(R.string.downloading_dialog_btn));

		Handler handler = new Handler();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		for (String word : words) {
			String url = "http://voice.flashcards.example/basic/" + book.NoteType() + "/" + book.WordToHashPath(word) + "v.mp3";
			executor.execute(new VoiceDownloadTask(this, url, AppUtils.createTempFilePath(), handler, book, word));
		}
		executor.shutdown();
	}

	/**
	 * The word-list dialog lists the words of the current lesson; Apply shows that list on this
	 * screen.
	 */
	private void showWordListDialog() {
		NoteBook book = NoteBookHolder.getNotebook();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < book.ShowSize(); i++)
			names.add(book.ReadWord(i));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("单词列表：" + NoteBookHolder.getLessonName(lessonId));
		builder.setItems(names.toArray(new CharSequence[names.size()]), null);
		builder.setPositiveButton("应用", new ApplyListClickListener(this, names));
		builder.setNegativeButton(getString(R.string.cancel_btn), new DismissDialogClickListener(this));
		builder.setCancelable(true);
		builder.create().show();
	}

	void applyWordList(ArrayList names) {
		wordListText.setText(String.format("单词列表（%d 个单词）：", names.size()) + TextUtils.join("，", names));
	}
}
