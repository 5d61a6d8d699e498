/*
 * Checks the word recitation screen's timing and results on Robolectric's paused main looper,
 * where idle(ms) advances virtual time and the test watches the word, the two explanation choices
 * and the counters change. start writes a notebook, schedules it at 40 words per lesson, activates
 * lesson 1 and launches the activity with that lesson in its intent. With default settings the
 * choices appear after 75 ticks of 100 ms, a right answer moves on after about 500 ms, and a wrong
 * answer keeps the word for a little over 2.8 s of reading. saved reopens the notebook file to
 * check what the activity wrote.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.PackCore.CacheImageExplanation;
import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.holders.DataHolder;
import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(AppTestRunner.class)
public class ActivityReciteTest {
	/**
	 * The same extra key ActivityOverview sends; the result intent carries the lesson back under
	 * it.
	 */
	private static final String LESSON = "com.bradedex.voltmemomobile.I_RECITE_LESSON";
	/**
	 * Three word and explanation pairs, so at 40 per lesson they make one lesson of three words.
	 */
	private static final String[] WORDS = { "alpha", "甲", "beta", "乙", "gamma", "丙" };
	/**
	 * Notebook file name from the last start, read again by saved.
	 */
	private String file;
	/**
	 * Count of MediaPlayer instances created since countPlays installed its listener, used as the
	 * number of voice plays; as an instance field it starts at zero in each test.
	 */
	private int plays;

	private ActivityRecite start(String... notes) throws Exception {
		// Marked as shown first, because otherwise the first recitation opens the tutor and
		// pauses, as ActivityReciteTutorTest shows.
		AppSettings.setReciteTutorShown(true);
		file = TestNotebooks.write("recite", "Recite", notes);
		NoteBook book = NoteBookHolder.getNotebook();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + file));
		book.MakeSchedule(40);
		book.jBookSave();
		// Activates lesson 1 before the activity reads it.
		book.ScheduleAct(new int[] { 1 }, AppSettings.getReserved());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecite.class).putExtra(LESSON, 1);
		return Robolectric.buildActivity(ActivityRecite.class, intent).setup().get();
	}

	private static void idle(long ms) {
		// idleFor moves the paused looper's clock forward and runs everything due by then, so
		// ticks and delayed posts fire at exact virtual times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Work on real threads, such as downloads, gets real sleeps of 50 ms, up to 200 times
		// (about 10 s), while the looper runs their callbacks; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private static String choices(ActivityRecite a) {
		// Both choice texts joined by a bar, so "|" alone means both are empty.
		return text(a.firstExplanationButton) + "|" + text(a.secondExplanationButton);
	}

	/** The choices stay empty until ms after now (ticks fall on whole 100 ms, now sits half-way). */
	private static void assertChoicesAfter(ActivityRecite a, long ms) {
		// Checking 150 ms before and 150 ms after the expected moment keeps clear of the tick that
		// falls half-way between them.
		idle(ms - 150);
		assertEquals("|", choices(a));
		idle(300);
		// Two distinct parts after the split mean both choices are shown and differ; an all-empty
		// "|" splits to no parts at all.
		assertEquals(2, new HashSet<String>(Arrays.asList(choices(a).split("\\|"))).size());
	}

	private static void tap(ActivityRecite a, String explanation) {
		(explanation.equals(text(a.firstExplanationButton)) ? a.firstExplanationArea : a.secondExplanationArea)
				.performClick();
	}

	private static String other(ActivityRecite a, String explanation) {
		// Removes the given explanation and the bar, leaving the other choice's text.
		return choices(a).replace(explanation, "").replace("|", "");
	}

	private NoteBook saved() {
		// A fresh NoteBook read from the file, apart from the one NoteBookHolder holds, so asserts
		// see only what was saved.
		NoteBook book = new NoteBook();
		book.Initial();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + file));
		return book;
	}

	@Test
	public void wordShowsThenBothChoicesAfterRecallTime() throws Exception {
		ActivityRecite a = start(WORDS);
		idle(50);
		assertEquals("alpha", text(a.wordButton));
		assertChoicesAfter(a, 7400);
		assertTrue(choices(a).contains("甲"));
	}

	@Test
	public void rightChoiceShowsItThenNextWordAfterDelayWithFullRecallPhase() throws Exception {
		ActivityRecite a = start(WORDS);
		// At 7550 ms the choices are already shown.
		idle(7550);
		tap(a, "甲");
		// After a right tap only the right explanation stays shown, so the two texts joined equal
		// it.
		assertEquals("甲", text(a.firstExplanationButton) + text(a.secondExplanationButton));
		idle(400);
		// The word stays during the short delay after a right answer; then the next word comes and
		// the remaining count drops from 3 to 2.
		assertEquals("alpha", text(a.wordButton));
		assertEquals("  3 Words", text(a.wordLeftTextView));
		idle(200);
		assertEquals("beta", text(a.wordButton));
		assertEquals("  2 Words", text(a.wordLeftTextView));
		// restart at +500, first tick at +550, choices at its 75th tick (+7950)
		assertChoicesAfter(a, 7350);
	}

	@Test
	public void wrongChoiceOrWordTapEntersReadingPhase() throws Exception {
		ActivityRecite a = start(WORDS);
		idle(7550);
		tap(a, other(a, "甲"));
		assertEquals("甲", text(a.firstExplanationButton) + text(a.secondExplanationButton));
		// A wrong tap starts the reading phase: after 2800 ms the word is still there, and 400 ms
		// later the next word appears with empty choices.
		idle(2800);
		assertEquals("alpha", text(a.wordButton));
		idle(400);
		assertEquals("beta", text(a.wordButton));
		assertEquals("|", choices(a));
		// Tapping the word area shows the explanation at once instead of waiting for the choices.
		a.wordArea.performClick();
		assertEquals("乙", text(a.firstExplanationButton) + text(a.secondExplanationButton));
	}

	@Test
	public void readingTimeRunningOutCountsWordWrong() throws Exception {
		ActivityRecite a = start(WORDS);
		idle(550);
		// Tapping the word before the choices show skips straight to reading; when the reading
		// time runs out the word counts as wrong, so the count stays at 3.
		a.wordButton.performClick();
		idle(2800);
		assertEquals("alpha", text(a.wordButton));
		idle(400);
		assertEquals("beta", text(a.wordButton));
		assertEquals("  3 Words", text(a.wordLeftTextView));
		a.onBackPressed();
		// Ending through the back dialog's negative button saves the notebook.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		NoteBook book = saved();
		// On the reread notebook, ScheduleAct with {-9} yields a show list of exactly one word,
		// the missed alpha.
		book.ScheduleAct(new int[] { -9 }, 1);
		assertEquals(1, book.ShowSize());
		assertEquals("alpha", book.ReadWord(0));
	}

	@Test
	public void timeCostUpdates() throws Exception {
		ActivityRecite a = start(WORDS);
		assertEquals(" 0 Mins", text(a.timeCostTextView));
		// 80 050 ms after start the label reads whole minutes, 1.
		idle(80_050);
		assertEquals(" 1 Mins", text(a.timeCostTextView));
	}

	@Test
	public void lastRightAnswerOpensAllRecitedDialogReturningOk() throws Exception {
		ActivityRecite a = start("alpha", "甲", "beta", "乙");
		// Each right tap comes after the choices show; the 8000 ms idle covers the move to beta
		// and its full recall time.
		idle(7550);
		tap(a, "甲");
		idle(8000);
		tap(a, "乙");
		idle(600);
		// Right after the last right answer the all-recited dialog opens; its OK finishes with
		// RESULT_OK, the end flag true and lesson 1.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("单词已记完", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("com.bradedex.voltmemomobile.I_RECITE_IS_END", false));
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(LESSON, 0));
		assertEquals(1, saved().ScheduleTurn(0));
	}

	@Test
	public void quickSecondRightTapCountsOneWordAndLastWordStillEndsLesson() throws Exception {
		ActivityRecite a = start("alpha", "甲", "beta", "乙");
		idle(7550);
		tap(a, "甲");
		// A second tap 100 ms later, during the delay, must not count another word: beta still
		// follows and no dialog opens.
		idle(100);
		tap(a, "甲");
		idle(600);
		assertEquals("beta", text(a.wordButton));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(7300);
		tap(a, "乙");
		idle(100);
		tap(a, "乙");
		idle(600);
		assertEquals("单词已记完", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void pauseButtonPausesAndResumes() throws Exception {
		ActivityRecite a = start(WORDS);
		// Pausing at 3050 ms freezes the recall countdown, so 10 s later the choices are still
		// empty.
		idle(3050);
		a.pauseButton.performClick();
		assertEquals("继续", text(a.pauseButton));
		assertEquals(a.getResources().getColor(R.color.white), a.pauseButton.getCurrentTextColor());
		idle(10_000);
		assertEquals("|", choices(a));
		a.pauseButton.performClick();
		assertEquals("暂停", text(a.pauseButton));
		assertEquals(a.getResources().getColor(R.color.main_color), a.pauseButton.getCurrentTextColor());
		// After resuming, only the rest of the countdown runs, so the choices come 4350 ms later,
		// close to 7400 minus the 3000 ms spent before the pause.
		assertChoicesAfter(a, 4350);
	}

	@Test
	public void markTogglesNotebookMarkAndIndicator() throws Exception {
		ActivityRecite a = start(WORDS);
		// Mark puts an m into the word's mark string in the held notebook and shows the indicator;
		// a second press removes both.
		a.markButton.performClick();
		assertTrue(NoteBookHolder.getNotebook().ReadPureMark(0).contains("m"));
		assertEquals(View.VISIBLE, a.markImageView.getVisibility());
		assertEquals(a.getString(R.string.un_mark), text(a.markButton));
		a.markButton.performClick();
		assertFalse(NoteBookHolder.getNotebook().ReadPureMark(0).contains("m"));
		assertEquals(View.GONE, a.markImageView.getVisibility());
		assertEquals(a.getString(R.string.mark), text(a.markButton));
	}

	@Test
	public void exitDialogEndAndCancelSaveAndReturnLesson() throws Exception {
		// Runs twice, ending once by the negative button and once by cancelling the dialog; both
		// paths must finish with RESULT_CANCELED, lesson 1 and the end flag false, and save a
		// recited time for the first word.
		for (boolean cancel : new boolean[] { false, true }) {
			ActivityRecite a = start(WORDS);
			idle(7550);
			tap(a, "甲");
			idle(600);
			a.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("结束单词记忆", shadowOf(dialog).getTitle().toString());
			if (cancel)
				dialog.cancel();
			else
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle(0);
			assertTrue(a.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(LESSON, 0));
			assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("com.bradedex.voltmemomobile.I_RECITE_IS_END", true));
			assertTrue(saved().ReadRecitedTime(0) > 0);
		}
	}

	@Test
	public void exitDialogContinueResumesWhereItWas() throws Exception {
		ActivityRecite a = start(WORDS);
		idle(3050);
		// The back dialog pauses like the pause button: nothing advances in 10 s, and its positive
		// button resumes with the same 4350 ms left.
		a.onBackPressed();
		idle(10_000);
		assertEquals("|", choices(a));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(a.isFinishing());
		assertEquals("暂停", text(a.pauseButton));
		assertChoicesAfter(a, 4350);
	}

	@Test
	public void settingsDialogShowsValuesDefaultsResetAndOkStoresAndApplies() throws Exception {
		// Non-default values are stored before start so the dialog can be checked for reading them
		// back; image shown is compared as 1 or 0 in the same list.
		AppSettings.setRecallTime(120);
		AppSettings.setReadTime(50);
		AppSettings.setLoopInterval(800);
		AppSettings.setImageShown(false);
		ActivityRecite a = start(WORDS);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ajust));
		SeekBar recall = (SeekBar) a.settingsDialog.findViewById(R.id.recallTimeSeekBar);
		SeekBar read = (SeekBar) a.settingsDialog.findViewById(R.id.readingTimeSeekBar);
		SeekBar loop = (SeekBar) a.settingsDialog.findViewById(R.id.intervalTimeSeekBar);
		CheckBox image = (CheckBox) a.settingsDialog.findViewById(R.id.showImageExplanationCheckBox);
		assertEquals(Arrays.asList(120, 50, 800, 0), Arrays.asList(recall.getProgress(), read.getProgress(),
				loop.getProgress(), image.isChecked() ? 1 : 0));
		// The defaults link resets the bars to 80, 30, 400 and image on; nothing is stored until
		// OK.
		a.settingsDialog.findViewById(R.id.defaultParamsTextView).performClick();
		assertEquals(Arrays.asList(80, 30, 400, 1), Arrays.asList(recall.getProgress(), read.getProgress(),
				loop.getProgress(), image.isChecked() ? 1 : 0));
		recall.setProgress(150);
		a.settingsDialog.findViewById(R.id.btnOK).performClick();
		assertFalse(a.settingsDialog.isShowing());
		assertEquals(150, AppSettings.getRecallTime());
		assertEquals(30, AppSettings.getReadTime());
		assertEquals(400, AppSettings.getLoopInterval());
		assertTrue(AppSettings.isImageShown());
		// OK stores every value and applies it: recall 150 gives an activity recallTime of 145, 5
		// less, just as the default 80 gives 75 in the cancel test, and the loop interval becomes
		// the voice player's replay delay.
		assertEquals(Arrays.asList(145, 30, 400), Arrays.asList(a.recallTime, a.readingTime,
				DataHolder.getVoicePlayer().getReplayDelay()));
		assertTrue(a.showImage);
	}

	@Test
	public void settingsDialogCancelLeavesValues() throws Exception {
		ActivityRecite a = start(WORDS);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ajust));
		((SeekBar) a.settingsDialog.findViewById(R.id.recallTimeSeekBar)).setProgress(150);
		a.settingsDialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(a.settingsDialog.isShowing());
		// Cancel keeps the stored 80 and the active 75.
		assertEquals(80, AppSettings.getRecallTime());
		assertEquals(75, a.recallTime);
	}

	private void countPlays() {
		// Every MediaPlayer the activity creates counts as one play.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				plays++;
			}
		});
	}

	@Test
	public void voiceRepeatsAtLoopIntervalUntilPaused() throws Exception {
		// Three ID3 bytes make a minimal voice file, stored for alpha before start so the first
		// word plays at once.
		File mp3 = new File(AppUtils.createTempFilePath());
		FileOutputStream out = new FileOutputStream(mp3);
		out.write(new byte[] { 'I', 'D', '3' });
		out.close();
		assertTrue(NoteBookHolder.getNotebook().AddVoiceData(mp3.getPath(), "alpha"));
		countPlays();
		ActivityRecite a = start(WORDS);
		assertEquals(1, plays);
		// 1 s of voice (the test's media info), then the 400 ms loop interval
		idle(1300);
		// At 1300 ms the second play has not started; by 1500 ms it has, after the 1 s of voice
		// plus the 400 ms interval.
		assertEquals(1, plays);
		idle(200);
		assertEquals(2, plays);
		a.pauseButton.performClick();
		// While paused, no replay happens.
		idle(5000);
		assertEquals(2, plays);
		// each play closes the voice file it opened
		int open = new File("/proc/self/fd").list().length;
		// Thirty plays must leave fewer than ten extra descriptors open, counted in /proc/self/fd,
		// which needs a Linux host.
		for (int i = 0; i < 30; i++)
			DataHolder.getVoicePlayer().playOnce("alpha");
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void listedVoiceIsDownloadedThenPlayed() throws Exception {
		countPlays();
		// water has no stored voice, so it is fetched in the background and played once stored;
		// the wait ends at the first play, and the stored bytes contain the word.
		start("water", "水", "alpha", "甲");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plays == 1;
			}
		});
		assertTrue(new String(NoteBookHolder.getNotebook().GetVocData("water"), "UTF-8").contains("water"));
	}

	private static void assertImagePanel(ActivityRecite a, String text) {
		assertEquals(View.VISIBLE, a.imageExplanationLayout.getVisibility());
		assertEquals(text, text(a.explanationTextView));
		assertNotNull(a.explanationImageView.getDrawable());
	}

	@Test
	public void storedImageShowsInReadingPhase() throws Exception {
		// Record written here: a 4-byte big-endian length, text of that length, then the image
		// bytes starting with the PNG signature.
		ByteArrayOutputStream dat = new ByteArrayOutputStream();
		new DataOutputStream(dat).writeInt(4);
		dat.write("kiwi".getBytes("UTF-8"));
		dat.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		File file = new File(AppUtils.createTempFilePath());
		FileOutputStream out = new FileOutputStream(file);
		out.write(dat.toByteArray());
		out.close();
		assertTrue(ImageExplanationHolder.getCache().AddImageData(file.getPath(), "kiwi", 1));
		ActivityRecite a = start("kiwi", "猕猴桃", "alpha", "甲");
		idle(550);
		// The panel stays hidden until reading; tapping the word shows it with the stored text and
		// image and hides the wrong choice's area.
		assertEquals(View.GONE, a.imageExplanationLayout.getVisibility());
		a.wordArea.performClick();
		assertImagePanel(a, "kiwi");
		assertEquals(View.GONE, (a.firstIsRight ? a.secondExplanationArea : a.firstExplanationArea).getVisibility());
	}

	@Test
	public void listedImageIsFetchedStoredAndShown() throws Exception {
		// apple has no stored image, so it is fetched in the background; the wait needs both the
		// visible panel and apple's voice data.
		final ActivityRecite a = start("apple", "苹果", "alpha", "甲");
		a.wordArea.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.imageExplanationLayout.getVisibility() == View.VISIBLE
						&& NoteBookHolder.getNotebook().GetVocData("apple").length > 0;
			}
		});
		assertImagePanel(a, "apple (苹果)");
		// A fresh cache opened from its file shows that the fetched image was saved to disk, not
		// only shown.
		CacheImageExplanation stored = new CacheImageExplanation();
		stored.Initial();
		assertTrue(stored.OpenData(AppUtils.getVoiceImageDir() + "image_en-999.vfo.cache"));
		assertTrue(stored.FindImageMatch("apple", 1));
	}
}
