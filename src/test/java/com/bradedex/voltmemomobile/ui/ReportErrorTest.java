/*
 * Sends a word error report from the edit dialog of ActivityWordsView and reads the report the
 * server stored. The explanation is edited first, then the report dialog is opened from the edit
 * dialog, an error type chosen and the report sent. The test checks the success dialog and the
 * newest file in the server's reports folder.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class ReportErrorTest {
	@Test
	public void reportFromEditDialogIsSentWithChosenErrorType() throws Exception {
		// AsyncTasks run on the calling thread, so the report request completes during the OK
		// click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String file = TestNotebooks.write("report", "Report Book", "apple", "苹果", "book", "书");
		assertTrue(NoteBookHolder.getNotebook().jBookOpen(AppUtils.getNotebooksDir() + file));
		ActivityWordsView words = Robolectric.buildActivity(ActivityWordsView.class).setup().get();
		ListView list = (ListView) words.findViewById(R.id.wordListView);
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.editWordImageButton).performClick();

		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.explanationEditText)).setText("苹果树");
		edit.findViewById(R.id.reportErrorTextView).performClick();
		Dialog report = words.errorDialog;
		assertTrue(report.isShowing());
		Spinner type = (Spinner) report.findViewById(R.id.errorTypeSpinner);
		assertEquals(4, type.getCount());
		// Of the four error types, index 2 is the one the report text names with
		// w_explain_mistake.
		type.setSelection(2);
		report.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(report.isShowing());
		assertEquals(words.getString(R.string.s_report_error_succ),
				shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		File[] stored = new File(server.StandInServer.getWorkDir(), "reports").listFiles();
		// Report files are named by zero-padded numbers, so the last one after sorting is the
		// newest.
		Arrays.sort(stored);
		String text = new String(Files.readAllBytes(stored[stored.length - 1].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("notebook: Report Book\n") && text.contains("word: apple\n")
				&& text.contains("explain: 苹果树\n") && text.contains(words.getString(R.string.w_explain_mistake)));
	}
}
