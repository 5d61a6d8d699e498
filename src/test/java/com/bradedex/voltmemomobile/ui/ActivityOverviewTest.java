/*
 * Drives the main overview screen under Robolectric. Each test starts the screen fresh, acts
 * through its buttons, dialogs and activity results, then checks the label texts, the stored
 * AppSettings and the shared notebook held by NoteBookHolder. The helpers cover the common steps:
 * scheduled writes a notebook, schedules it and records it as the last one opened; click presses a
 * button and asserts which activity it launched; answer feeds a RESULT_OK reply back to that
 * launch. Tests that need an open notebook either call scheduled before start, so the screen finds
 * it on creation, or pick one through the notebook list afterwards.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityOverviewTest {
	/**
	 * Prefix for intent extra keys; answer and the recite test append the bare key, such as
	 * NOTEBOOK_LIST_CHOOSE_NAME, to it.
	 */
	private static final String EXTRA = "com.bradedex.voltmemomobile.";

	/**
	 * setup() takes the activity through create, start and resume, so its labels are already
	 * filled when a test reads them.
	 */
	private static ActivityOverview start() {
		return Robolectric.buildActivity(ActivityOverview.class).setup().get();
	}

	/** A notebook split into lessons of perDay words, remembered as the last one opened. */
	private static String scheduled(int perDay, String... wordsAndExplanations) throws Exception {
		// Arguments alternate word then explanation, so two arguments make one entry; the returned
		// name is relative to the notebooks directory, as the open below shows.
		String name = TestNotebooks.write("basic", "Basic Words", wordsAndExplanations);
		NoteBook book = NoteBookHolder.getNotebook();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + name));
		// With perDay 1 and three words, MakeSchedule yields three lessons, which
		// resetModeAsksThenRemakesSchedule checks through ScheduleSize.
		book.MakeSchedule(perDay);
		// Saving puts the schedule in the file, so a later fresh open, as after
		// NoteBookHolder.release, sees the same lessons.
		book.jBookSave();
		AppSettings.setLastNotebook(name);
		return name;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent click(ActivityOverview overview, int buttonId, Class<?> expected) {
		overview.findViewById(buttonId).performClick();
		// getNextStartedActivity removes the launch from the shadow's queue, so each call checks a
		// new launch and returns null once none is left.
		Intent started = shadowOf(overview).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	private static void answer(ActivityOverview overview, Intent started, String key, Object value) {
		Intent data = new Intent();
		// Only Integer and String values are put as typed extras; any other type goes to the
		// String cast.
		if (value instanceof Integer)
			data.putExtra(EXTRA + key, (Integer) value);
		else
			data.putExtra(EXTRA + key, (String) value);
		// receiveResult delivers the data to the activity as the result of the launch in started;
		// the idle then runs any work the result handler posted to the main thread.
		shadowOf(overview).receiveResult(started, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutNotebookShowsLanguageAndSaysNoneIsOpen() {
		ActivityOverview overview = start();
		assertEquals("当前语言：英语", text(overview, R.id.overviewLanguageTextView));
		assertEquals("当前单词本：未打开单词本", text(overview, R.id.overviewNotebookTextView));
		assertEquals("当前课程：未选择", text(overview, R.id.overviewLessonTextView));
		// With no notebook open, recite only shows a toast, and the null from
		// getNextStartedActivity confirms nothing was launched.
		overview.findViewById(R.id.overviewReciteButton).performClick();
		assertEquals("请先选择单词本", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(overview).getNextStartedActivity());
	}

	@Test
	public void lastNotebookIsReopenedWithItsLesson() throws Exception {
		scheduled(1, "apple", "苹果", "book", "书");
		// Releasing the held notebook makes the new activity reopen it from the remembered name,
		// so the lesson shown proves the schedule was saved with the file.
		NoteBookHolder.release();
		ActivityOverview overview = start();
		assertEquals("当前单词本：Basic Words", text(overview, R.id.overviewNotebookTextView));
		assertEquals("当前课程：Lesson 1", text(overview, R.id.overviewLessonTextView));
	}

	@Test
	public void chosenNotebookOpensIsRememberedAndOffersSchedule() throws Exception {
		String name = TestNotebooks.write("travel", "Travel Words", "airport", "机场", "ticket", "票");
		ActivityOverview overview = start();
		Intent started = click(overview, R.id.overviewNotebookButton, ActivityClassifyNotebookList.class);
		answer(overview, started, "NOTEBOOK_LIST_CHOOSE_NAME", name);
		assertEquals("当前单词本：Travel Words", text(overview, R.id.overviewNotebookTextView));
		assertEquals(name, AppSettings.getLastNotebook());
		// Opening a notebook from the list at once shows the options dialog with the voice
		// checkbox.
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		assertTrue(options.findViewById(R.id.overviewVoiceCheckBox) instanceof CheckBox);
	}

	@Test
	public void notebookThatCannotBeOpenedIsNotRemembered() {
		ActivityOverview overview = start();
		Intent started = click(overview, R.id.overviewNotebookButton, ActivityClassifyNotebookList.class);
		// A name with no file behind it makes the open fail: a toast appears, and the last
		// notebook setting stays empty.
		answer(overview, started, "NOTEBOOK_LIST_CHOOSE_NAME", "missing.nbk");
		assertEquals("无法打开单词本", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppSettings.getLastNotebook());
		assertEquals("当前单词本：未打开单词本", text(overview, R.id.overviewNotebookTextView));
	}

	@Test
	public void applyingOptionsWithVoicesSchedulesAndStoresEveryVoice() throws Exception {
		String[] words = { "house", "friend", "school" };
		String name = TestNotebooks.write("daily", "Daily", words[0], "房子", words[1], "朋友", words[2], "学校");
		ActivityOverview overview = start();
		answer(overview, click(overview, R.id.overviewNotebookButton, ActivityClassifyNotebookList.class),
				"NOTEBOOK_LIST_CHOOSE_NAME", name);
		Dialog options = ShadowDialog.getLatestDialog();
		((CheckBox) options.findViewById(R.id.overviewVoiceCheckBox)).setChecked(true);
		((Spinner) options.findViewById(R.id.overviewWordsPerDaySpinner)).setSelection(0);
		options.findViewById(R.id.btnOK).performClick();
		assertFalse(options.isShowing());
		assertEquals(1, NoteBookHolder.getNotebook().ScheduleSize());
		assertEquals("当前课程：Lesson 1", text(overview, R.id.overviewLessonTextView));
		// Right after OK none of the three downloads has finished, so the status counts 3.
		assertEquals("正在下载语音，还剩 3 个", overview.statusText.getText().toString());

		// Downloads run off the main thread; this polls up to 200 times at 50 ms, about 10 s,
		// idling the looper so posted progress updates land, until pendingCount reaches zero.
		for (int i = 0; i < 200 && overview.pendingCount > 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("所有单词的语音都已下载", overview.statusText.getText().toString());
		assertEquals("确定", overview.confirmButton.getText().toString());
		// Non-empty voice data for every word shows that each download was stored in the notebook.
		for (String word : words)
			assertTrue(word, NoteBookHolder.getNotebook().GetVocData(word).length > 0);
		press(overview.downloadDialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(overview.downloadDialog.isShowing());
	}

	@Test
	public void abortSkipsTheDownloadsNotYetStarted() throws Exception {
		String name = TestNotebooks.write("office", "Office", "meeting", "会议", "report", "报告", "email", "电子邮件");
		ActivityOverview overview = start();
		answer(overview, click(overview, R.id.overviewNotebookButton, ActivityClassifyNotebookList.class),
				"NOTEBOOK_LIST_CHOOSE_NAME", name);
		Dialog options = ShadowDialog.getLatestDialog();
		((CheckBox) options.findViewById(R.id.overviewVoiceCheckBox)).setChecked(true);
		options.findViewById(R.id.btnOK).performClick();
		// The neutral button aborts; the loop still waits for pendingCount to drop, and the dialog
		// stays open afterwards so the abort message can be read.
		overview.downloadDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		for (int i = 0; i < 200 && overview.pendingCount > 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(overview.getString(R.string.s_download_is_abort), overview.statusText.getText().toString());
		assertTrue(overview.downloadDialog.isShowing());
	}

	@Test
	public void resetModeAsksThenRemakesSchedule() throws Exception {
		scheduled(1, "apple", "苹果", "book", "书", "water", "水");
		ActivityOverview overview = start();
		overview.findViewById(R.id.overviewScheduleButton).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		((Spinner) options.findViewById(R.id.overviewWordsPerDaySpinner)).setSelection(1);
		options.findViewById(R.id.btnOK).performClick();
		// OK only opens a confirmation, so the schedule still has 3 lessons until its positive
		// button is pressed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, NoteBookHolder.getNotebook().ScheduleSize());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, NoteBookHolder.getNotebook().ScheduleSize());
		assertFalse(options.isShowing());
		// A separate NoteBook opened from the file checks that the remade schedule was saved, not
		// only changed in memory.
		NoteBook reread = new NoteBook();
		reread.Initial();
		assertTrue(reread.jBookOpen(AppUtils.getNotebooksDir() + AppSettings.getLastNotebook()));
		assertEquals(1, reread.ScheduleSize());
	}

	@Test
	public void wordListApplyShowsTheLessonWords() throws Exception {
		// At 40 words per day both words fall into lesson 1, so the list shows two words.
		scheduled(40, "apple", "苹果", "book", "书");
		ActivityOverview overview = start();
		overview.findViewById(R.id.overviewWordListButton).performClick();
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("单词列表（2 个单词）：apple，book", text(overview, R.id.overviewWordListTextView));
	}

	@Test
	public void chosenLessonBecomesCurrent() throws Exception {
		scheduled(1, "apple", "苹果", "book", "书", "water", "水");
		ActivityOverview overview = start();
		// The lesson picker answers with an Integer extra that is the lesson number itself.
		answer(overview, click(overview, R.id.overviewLessonButton, ActivityListChoose.class), "I_GET_LESSON", 3);
		assertEquals("当前课程：Lesson 3", text(overview, R.id.overviewLessonTextView));
	}

	@Test
	public void reciteStartsWithTheLessonAndReadsItsResult() throws Exception {
		scheduled(1, "apple", "苹果", "book", "书");
		ActivityOverview overview = start();
		Intent started = click(overview, R.id.overviewReciteButton, ActivityRecite.class);
		// Recite receives the current lesson, 1, in its intent.
		assertEquals(1, started.getIntExtra(EXTRA + "I_RECITE_LESSON", 0));
		Intent data = new Intent().putExtra(EXTRA + "I_RECITE_LESSON", 2).putExtra(EXTRA + "I_RECITE_IS_END", true);
		// The reply is RESULT_CANCELED yet it is still read: lesson 2 with the end flag is shown
		// as finished.
		shadowOf(overview).receiveResult(started, Activity.RESULT_CANCELED, data);
		assertEquals("当前课程：Lesson 2（已记完）", text(overview, R.id.overviewLessonTextView));
	}

	@Test
	public void chosenLanguageSwitchesTypeAndLoadsItsData() {
		ActivityOverview overview = start();
		answer(overview, click(overview, R.id.overviewLanguageButton, ActivityLanguageChoose.class),
				"I_CHANGE_NOTE_TYPE", "fr");
		// Switching type stores fr as the default and loads French data into the held notebook, so
		// a French word is found in its list.
		assertEquals("fr", AppSettings.getDefaultNoteType());
		assertEquals("当前语言：法语", text(overview, R.id.overviewLanguageTextView));
		assertTrue(NoteBookHolder.getNotebook().VocDataExistInList("pomme"));
	}

	@Test
	public void settingsAndSyncOpenTheirScreens() {
		ActivityOverview overview = start();
		click(overview, R.id.overviewSettingButton, ActivitySetting.class);
		click(overview, R.id.overviewSyncButton, ActivitySyncChoice.class);
	}

	@Test
	public void backAsksToExitAndOkFinishes() {
		ActivityOverview overview = start();
		// Back only opens a confirmation; the activity finishes after its positive button is
		// pressed.
		overview.onBackPressed();
		assertFalse(overview.isFinishing());
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(overview.isFinishing());
	}
}
