/*
 * Drives ActivityClassifyNotebookList through Robolectric: merging on open, fetching when no cache
 * exists, the category spinner, pull-to-refresh, tapping local and public notebooks, share codes,
 * and deleting through the action mode. Background work such as fetches and downloads reports back
 * on the main looper, so tests call waitFor, which idles that looper while polling. The server on
 * port 80 is stopped in some tests and always restarted with the usual data folder in finally.
 * List positions are one higher than store indexes because of the pull header.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.NoteBookList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ActivityClassifyNotebookListTest {
	/**
	 * The intent extra under which the activity returns the chosen notebook's file name.
	 */
	private static final String CHOSEN = "com.bradedex.voltmemomobile.NOTEBOOK_LIST_CHOOSE_NAME";

	private static ActivityClassifyNotebookList open() {
		// setup() runs the whole create-to-resume lifecycle, and idling the main looper then runs
		// anything the activity posted.
		ActivityClassifyNotebookList list = Robolectric.buildActivity(ActivityClassifyNotebookList.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 300 times, 50 ms apart (about 15 s), idling the main looper each pass so
		// results from background threads are delivered. The final assert fails the test if the
		// condition never came true.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static List<String> ids(NoteBookList store) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < store.getCount(); i++)
			ids.add(store.getNotebookId(i));
		return ids;
	}

	/**
	 * Sorts in place and returns the same list, for checks where row order is not under test.
	 */
	private static List<String> sorted(List<String> ids) {
		Collections.sort(ids);
		return ids;
	}

	private static int row(ActivityClassifyNotebookList list, String id) {
		// For example, a notebook at store index 2 sits at list position 3. A missing id gives
		// indexOf -1, which maps to the header at 0.
		return ids(list.notebookStore).indexOf(id) + 1; // the pull header is row 0
	}

	private static File offlineList() {
		// Location of the offline notebook list; deleting it makes opening start a server fetch.
		return new File(AppUtils.getBradeDexCacheDir(), "offline_en_nbklist.dat");
	}

	private static int headerHeight(ActivityClassifyNotebookList list) {
		// The header's height is above 0 while the refresh indicator shows, and 0 once it is
		// hidden.
		return ((HeaderViewListAdapter) list.notebookListView.getAdapter()).getView(0, null, list.notebookListView)
				.getLayoutParams().height;
	}

	private static void pull(ActivityClassifyNotebookList list) {
		// A 390-pixel downward drag from y=10 to y=400 within 200 ms, sent straight to the list's
		// touch handler.
		long t = SystemClock.uptimeMillis();
		list.notebookListView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.notebookListView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.notebookListView.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static AlertDialog latestAnswer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog too, so it is filtered out and waits end only when the
		// answer dialog appears.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	private static Dialog shareDialog(ActivityClassifyNotebookList list, String code) {
		// Opens the share-code dialog through the download menu item, types the code and presses
		// OK.
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.shareCodeEditText)).setText(code);
		dialog.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void openingMergesLocalNotebooksWithOfflineList() throws Exception {
		TestNotebooks.write("mine", "Mine", "cat", "猫");
		TestNotebooks.write("en_travel", "Travel Words", "ticket", "票");
		ActivityClassifyNotebookList list = open();
		NoteBookList store = list.notebookStore;
		// Both local files appear next to the two other listed notebooks. Because en_travel is
		// listed and also downloaded, it shows only once.
		assertEquals(Arrays.asList("en_basic_words", "en_office", "en_travel", "mine"), sorted(ids(store)));
		assertTrue(store.isLocal(ids(store).indexOf("mine")));
		assertTrue(store.isLocal(ids(store).indexOf("en_travel")));
		assertFalse(store.isLocal(ids(store).indexOf("en_office")));
		// A cache was present, so opening starts no fetch.
		assertFalse(list.loading);
	}

	@Test
	public void emptyListFetchesServerListAndCachesIt() throws Exception {
		assertTrue(offlineList().delete());
		final ActivityClassifyNotebookList list = open();
		// With no cache, opening starts a fetch at once. Rows then arrive in the server's order
		// and the cache is rewritten.
		assertTrue(list.loading);
		waitFor(() -> !list.loading);
		assertEquals(Arrays.asList("en_basic_words", "en_travel", "en_office"), ids(list.notebookStore));
		assertTrue(offlineList().isFile());
	}

	@Test
	public void threeMostRecentLocalNotebooksCarryRecent() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 4; i++)
			new File(AppUtils.getNotebooksDir(), TestNotebooks.write("n" + i, "N", "a", "b")).setLastModified(now - i * 60000L);
		ActivityClassifyNotebookList list = open();
		// Position 1 of the spinner is the Recent entry.
		list.actionBarSpinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("n0", "n1", "n2"), sorted(ids(list.notebookStore)));
	}

	@Test
	public void spinnerListsCategoriesAndFilters() {
		ActivityClassifyNotebookList list = open();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.actionBarSpinner.getCount(); i++)
			items.add((String) list.actionBarSpinner.getItemAtPosition(i));
		// The first two spinner entries are fixed, and categories follow, so position 4 is
		// "Travel".
		assertEquals(Arrays.asList(list.getString(R.string.w_all_notebooks), list.getString(R.string.w_recent), "Basic",
				"Daily", "Travel", "Work"), items);
		list.actionBarSpinner.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("en_travel"), ids(list.notebookStore));
		// The list count of 2 is the header plus the single travel row.
		assertEquals(2, list.notebookListView.getCount());
		list.actionBarSpinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.notebookStore.getCount());
	}

	@Test
	public void pullToRefreshFetchesAgainAndStopsIndicator() throws Exception {
		final ActivityClassifyNotebookList list = open();
		pull(list);
		// Right after the pull, loading has started and the header is stretched. Once done, the
		// header returns to 0.
		assertTrue(list.loading);
		assertTrue(headerHeight(list) > 0);
		waitFor(() -> !list.loading);
		assertEquals(0, headerHeight(list));
		// After the refresh, exactly one file starting with en_nbklist_ should remain in the app
		// cache.
		assertEquals(1, new File(AppUtils.getAppCacheDir()).list((d, n) -> n.startsWith("en_nbklist_")).length);
		assertEquals(3, list.notebookStore.getCount());
	}

	@Test
	public void failingRefreshKeepsCachedListAndLogsError() throws Exception {
		final ActivityClassifyNotebookList list = open();
		// With the server down, the refresh must fail. The three cached rows should remain, the
		// header should close, and the failure should be logged under "BradeDex".
		server.StandInServer.stop();
		try {
			pull(list);
			waitFor(() -> !list.loading);
		} finally {
			server.StandInServer.start(80, new File("stubs/server/data"));
		}
		assertEquals(0, headerHeight(list));
		assertEquals(3, list.notebookStore.getCount());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BradeDex"))
			logged |= item.msg.equals("Fail to get notebook list");
		assertTrue(logged);
	}

	@Test
	public void tappingLocalNotebookReturnsIt() throws Exception {
		TestNotebooks.write("mine", "Mine", "cat", "猫");
		ActivityClassifyNotebookList list = open();
		// A local notebook needs no download, so the activity finishes at once, with no waitFor.
		shadowOf(list.notebookListView).performItemClick(row(list, "mine"));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("mine.nbk", shadowOf(list).getResultIntent().getStringExtra(CHOSEN));
	}

	@Test
	public void tappingPublicNotebookDownloadsAndReturnsIt() throws Exception {
		final ActivityClassifyNotebookList list = open();
		// A public notebook downloads in the background. The saved file starts with the .nbk
		// header and the listed name, and a success toast is shown.
		shadowOf(list.notebookListView).performItemClick(row(list, "en_office"));
		waitFor(list::isFinishing);
		assertEquals("en_office.nbk", shadowOf(list).getResultIntent().getStringExtra(CHOSEN));
		File nbk = new File(AppUtils.getNotebooksDir(), "en_office.nbk");
		assertTrue(new String(Files.readAllBytes(nbk.toPath()), "UTF-8").startsWith("NBK1\nname=Office Words\n"));
		assertEquals(list.getString(R.string.w_get_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadShowsToast() throws Exception {
		ActivityClassifyNotebookList list = open();
		server.StandInServer.stop();
		try {
			// A failed download shows the failure toast, keeps the activity open and leaves no
			// file behind.
			shadowOf(list.notebookListView).performItemClick(row(list, "en_office"));
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			server.StandInServer.start(80, new File("stubs/server/data"));
		}
		assertEquals(list.getString(R.string.w_get_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		assertFalse(new File(AppUtils.getNotebooksDir(), "en_office.nbk").exists());
	}

	@Test
	public void shareCodeMustBeGivenAndLettersOnly() {
		ActivityClassifyNotebookList list = open();
		// A whitespace-only code counts as empty. "kit3" fails because of its digit, and the
		// dialog stays open after both refusals.
		Dialog dialog = shareDialog(list, "  ");
		assertEquals(list.getString(R.string.s_input_share_code), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.shareCodeEditText)).setText("kit3");
		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals(list.getString(R.string.s_share_code_is_alphabet), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void validShareCodeShowsNotebookAndDownloadsIt() throws Exception {
		final ActivityClassifyNotebookList list = open();
		// The server's answer supplies the confirm dialog's title and message. Pressing OK
		// downloads the notebook, and the file is named after the notebook, not the share code.
		shareDialog(list, "Kitchen");
		waitFor(() -> latestAnswer() != null);
		AlertDialog confirm = latestAnswer();
		assertEquals("Kitchen Words", shadowOf(confirm).getTitle().toString());
		assertEquals("Words for the kitchen, shared by test@example.com", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		assertEquals("Kitchen Words.nbk", shadowOf(list).getResultIntent().getStringExtra(CHOSEN));
		assertTrue(new File(AppUtils.getNotebooksDir(), "Kitchen Words.nbk").isFile());
	}

	@Test
	public void sharedNotebookNameWithSlashIsSavedInTheNotebookFolder() throws Exception {
		final ActivityClassifyNotebookList list = open();
		// As the test's name says, this shared notebook's name holds a slash. The expected file
		// name has an underscore in its place, which keeps the file inside the notebooks folder.
		shareDialog(list, "cuisine");
		waitFor(() -> latestAnswer() != null);
		latestAnswer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		assertEquals("Cuisine_Maison.nbk", shadowOf(list).getResultIntent().getStringExtra(CHOSEN));
		assertTrue(new File(AppUtils.getNotebooksDir(), "Cuisine_Maison.nbk").isFile());
	}

	@Test
	public void unknownShareCodeShowsServerMessage() throws Exception {
		ActivityClassifyNotebookList list = open();
		// An unknown code gets an answer dialog with the failure title and the server's message.
		shareDialog(list, "nosuchcode");
		waitFor(() -> latestAnswer() != null);
		assertEquals(list.getString(R.string.s_fail_to_quest), shadowOf(latestAnswer()).getTitle().toString());
		assertTrue(shadowOf(latestAnswer()).getMessage().toString().contains("Unknown share code: nosuchcode"));
	}

	@Test
	public void longPressSelectsLocalNotebooksAndDeleteRemovesThem() throws Exception {
		TestNotebooks.write("one", "One", "a", "b");
		TestNotebooks.write("two", "Two", "a", "b");
		ActivityClassifyNotebookList list = open();
		// Three rows are long-pressed, but the title counts 2, because the public en_office has no
		// file and cannot be selected.
		for (String id : new String[] { "one", "two", "en_office" })
			list.notebookListView.getOnItemLongClickListener().onItemLongClick(list.notebookListView, null, row(list, id), 0);
		assertEquals(String.format(list.getString(R.string.w_choose_n_notebooks), 2), list.actionMode.getTitle());
		list.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
		// Confirming the delete removes both files and rows, shows a toast with the count, and
		// ends the action mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(AppUtils.getNotebooksDir(), "one.nbk").exists());
		assertFalse(new File(AppUtils.getNotebooksDir(), "two.nbk").exists());
		assertEquals(sorted(Arrays.asList("en_basic_words", "en_office", "en_travel")), sorted(ids(list.notebookStore)));
		assertEquals(String.format(list.getString(R.string.s_delete_n_notebooks), 2), ShadowToast.getTextOfLatestToast());
		assertNull(list.actionMode);
	}
}
