/*
 * Checks ActivityWordsView on lesson 1 of a four-word notebook: tapping rows, editing a word, and
 * marking or deleting words chosen in a selection action mode. openLessonOne opens the notebook
 * through NoteBookHolder, builds and saves a schedule, then starts the activity for lesson 1. idle
 * runs the main looper after each UI step. saved reads the file back with a separate NoteBook, so
 * its assertions see only what reached disk.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.holders.DataHolder;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.VoicePlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityWordsViewTest {
	String path;
	ActivityWordsView screen;
	ListView list;

	@Before
	public void openLessonOne() throws Exception {
		// The words are apple, zebra, yak and newt in that order, and the row positions below rely
		// on it.
		path = AppUtils.getNotebooksDir()
				+ TestNotebooks.write("words", "W", "apple", "苹果", "zebra", "斑马", "yak", "牦牛", "newt", "蝾螈");
		NoteBook book = NoteBookHolder.getNotebook();
		assertTrue(book.jBookOpen(path));
		book.MakeSchedule(40);
		book.jBookSave();
		book.ScheduleAct(new int[] { 1 }, 0);
		Intent intent = new Intent().putExtra("com.bradedex.voltmemomobile.CHECK_WORDS_IN_LESSON_NAME", 1);
		screen = Robolectric.buildActivity(ActivityWordsView.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.wordListView);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View row(int position) {
		return list.getChildAt(position);
	}

	List<String> saved(boolean marks) {
		// A fresh NoteBook, initialised before opening, keeps the check apart from the holder's
		// in-memory notebook.
		NoteBook book = new NoteBook();
		book.Initial();
		assertTrue(book.jBookOpen(path));
		List<String> notes = new ArrayList<String>();
		for (int i = 0; i < book.ShowSize(); i++)
			notes.add(book.ReadWord(i) + (marks ? book.ReadPureMark(i) : "=" + book.ReadExplain(i)));
		return notes;
	}

	void longPress(int position) {
		// The long-click listener is called directly, with the position also passed as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		idle();
	}

	@Test
	public void tapExpandsWordAndPlaysStoredVoice() throws Exception {
		// Only an ID3 header is written; AddVoiceData registers this file as apple's voice.
		byte[] mp3 = { 'I', 'D', '3', 3 };
		File download = new File(AppUtils.getAppCacheDir(), "dl.mp3");
		Files.write(download.toPath(), mp3);
		assertTrue(NoteBookHolder.getNotebook().AddVoiceData(download.getPath(), "apple"));
		// VoicePlayer's private player field is read by reflection to tell whether playback
		// started.
		Field player = VoicePlayer.class.getDeclaredField("player");
		player.setAccessible(true);

		shadowOf(list).performItemClick(0);
		idle();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.explanationTextView).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.editWordImageButton).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.explanationTextView).getVisibility());
		// Expanding apple shows its explanation and edit button, leaves zebra collapsed and plays
		// the stored voice.
		assertTrue(((MediaPlayer) player.get(DataHolder.getVoicePlayer())).isPlaying());

		shadowOf(list).performItemClick(0);
		idle();
		assertEquals(View.GONE, row(0).findViewById(R.id.explanationTextView).getVisibility());
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.explanationTextView).getVisibility());
		// The second tap collapses apple. Expanding zebra, which has no voice, leaves the player
		// field null.
		assertNull(player.get(DataHolder.getVoicePlayer()));
	}

	@Test
	public void editRefusesEmptyAndExistingWordsAndSavesChange() {
		shadowOf(list).performItemClick(0);
		idle();
		row(0).findViewById(R.id.editWordImageButton).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText word = (EditText) edit.findViewById(R.id.wordEditText);
		EditText explain = (EditText) edit.findViewById(R.id.explanationEditText);
		assertEquals("apple", word.getText().toString());
		assertEquals("苹果", explain.getText().toString());

		// The padded explanation is stored trimmed, as the final saved list shows.
		explain.setText(" 杏子 ");
		String[] refused = { "", "zebra" };
		String[] messages = { "单词不能为空", "单词已存在" };
		// Empty and already-present words are refused with a message dialog while the edit dialog
		// stays open.
		for (int i = 0; i < refused.length; i++) {
			word.setText(refused[i]);
			edit.findViewById(R.id.btnOK).performClick();
			AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(messages[i], shadowOf(message).getTitle().toString());
			message.dismiss();
			assertTrue(edit.isShowing());
		}
		// Refusals change neither the notebook in memory nor the file.
		assertEquals("apple", NoteBookHolder.getNotebook().ReadWord(0));
		assertEquals("苹果", NoteBookHolder.getNotebook().ReadExplain(0));
		assertEquals("apple=苹果", saved(false).get(0));

		word.setText("apricot");
		edit.findViewById(R.id.btnOK).performClick();
		idle();
		assertFalse(edit.isShowing());
		assertEquals("apricot", ((TextView) row(0).findViewById(R.id.wordTextView)).getText().toString());
		assertEquals(Arrays.asList("apricot=杏子", "zebra=斑马", "yak=牦牛", "newt=蝾螈"), saved(false));
	}

	@Test
	public void longPressStartsSelectionAndLastUncheckEndsIt() {
		longPress(1);
		// A long press opens the action mode with one word chosen. Later taps toggle choices
		// instead of expanding rows, so no dialog appears.
		assertNotNull(screen.actionMode);
		assertEquals("已选择 1 个单词", screen.actionMode.getTitle().toString());
		shadowOf(list).performItemClick(3);
		idle();
		assertEquals("已选择 2 个单词", screen.actionMode.getTitle().toString());
		assertNull(ShadowDialog.getLatestDialog());
		// Unchecking both chosen words ends the action mode.
		shadowOf(list).performItemClick(3);
		longPress(1);
		assertNull(screen.actionMode);
	}

	@Test
	public void markTogglesCheckedWordsAndSaves() {
		longPress(0);
		longPress(2);
		// Marking words 0 and 2 ends the action mode and saves at once.
		screen.actionMode.getMenu().performIdentifierAction(R.id.menu_mark, 0);
		idle();
		assertNull(screen.actionMode);
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.markShowView).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.markShowView).getVisibility());
		assertEquals(Arrays.asList("applem", "zebra", "yakm", "newt"), saved(true));
	}

	@Test
	public void deleteRemovesCheckedWordsAfterConfirmAndSaves() {
		longPress(0);
		longPress(2);
		screen.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(screen.actionMode);
		// Delete asks first. After confirming, the toast counts the removed words, and both the
		// list and the file keep only zebra and newt.
		assertEquals("已删除 2 个单词", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		assertEquals(Arrays.asList("zebra=斑马", "newt=蝾螈"), saved(false));
	}
}
