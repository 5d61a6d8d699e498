/*
 * Drives ActivitySyncChoice through whole sync rounds against StandInServer, then inspects what
 * the server kept in its work folder. Each test stores credentials and builds the activity, which
 * starts a sync task during setup. awaitTask waits for that task's progress dialog to close and
 * returns the result dialog. The execute action runs a second task, which is awaited the same way.
 * Snapshots are numbered tag folders (T1, T2), each holding a gzipped record, watch.compress, and
 * one gzipped file per notebook; assertAgreed checks these and putCloud edits them.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.PackCore.SyncManager;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(AppTestRunner.class)
public class ActivitySyncChoiceTest {
	@Test
	public void firstSyncUploadsEveryLocalNotebook() throws Exception {
		// TestNotebooks.write returns the file name with its .nbk ending, while rows are keyed by
		// the shown name without it, hence the replace below.
		String[] names = { TestNotebooks.write("alpha", "Alpha", "apple", "苹果"),
				TestNotebooks.write("beta", "Beta", "book", "书") };
		ActivitySyncChoice a = open("sync-first@example.com", "first123");
		awaitTask();
		Map<String, View> rows = rows(a);
		assertEquals(2, rows.size());
		// With no snapshot on the server yet, every local notebook waits for upload and still
		// offers both choice buttons. The loop assumes decision index i matches the i-th written
		// notebook.
		for (int i = 0; i < 2; i++) {
			View row = rows.get(names[i].replace(".nbk", ""));
			assertEquals(View.VISIBLE, row.findViewById(R.id.positiveImageButton).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.negativeImageButton).getVisibility());
			assertEquals(SyncManager.SYNC_WAIT_LOCAL_UPLOAD, a.syncManager.DecisionOpcode(i));
		}
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_execute));
		assertEquals(a.getString(R.string.s_sync_succ), shadowOf(awaitTask()).getTitle());

		// The first sync of an account creates tag T1, and its .finished marker is checked before
		// the record.
		File t1 = new File(home("sync-first@example.com"), "T1");
		assertTrue(new File(t1, ".finished").isFile());
		assertAgreed(t1, names);
	}

	@Test
	public void secondSyncKeepsPutsGetsMergesAndDeletes() throws Exception {
		String mail = "sync-second@example.com";
		String same = TestNotebooks.write("same", "Same", "apple", "苹果");
		String mine = TestNotebooks.write("mine", "Mine", "book", "书");
		String theirs = TestNotebooks.write("theirs", "Theirs", "water", "水");
		String both = TestNotebooks.write("both", "Both", "house", "房子");
		ActivitySyncChoice a = open(mail, "second123");
		awaitTask();
		// A first round uploads all four notebooks into T1, giving a shared base for the changes
		// below.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_execute));
		assertEquals(a.getString(R.string.s_sync_succ), shadowOf(awaitTask()).getTitle());

		File t1 = new File(home(mail), "T1");
		// Local-only change to mine, with a later modified time and a new explanation.
		write(local(mine), nbk("Mine", 1700000100, "book\t书本"));
		String cloudTheirs = nbk("Theirs", 1700000200, "water\t清水");
		putCloud(t1, theirs, 1700000200, cloudTheirs);
		// both changes on each side: house gets a different explanation with its own timestamp,
		// and each side adds a note the other lacks.
		write(local(both), nbk("Both", 1700000300, "house\t房屋\t\t1700000300", "local\t本地"));
		putCloud(t1, both, 1700000400, nbk("Both", 1700000400, "house\t住宅\t\t1700000400", "cloud\t云"));
		putCloud(t1, "extra.nbk", 1700000500, nbk("Extra", 1700000500, "hotel\t旅馆"));

		a = open(mail, "second123");
		awaitTask();
		Map<String, View> rows = rows(a);
		// There are five notebooks but only four rows, because the unchanged same notebook gets
		// none.
		assertEquals(4, rows.size());
		// Rows with a settled action show a status text instead of the positive button: 上传 for
		// upload, 下载 for download, 同步 for merge.
		assertEquals("上传", stat(rows.get("mine")));
		assertEquals("下载", stat(rows.get("theirs")));
		assertEquals("同步", stat(rows.get("both")));
		View extra = rows.get("extra");
		// The cloud-only notebook shows choice buttons instead of a status. Pressing negative ends
		// with it missing locally and left out of the next record.
		assertEquals(View.GONE, extra.findViewById(R.id.syncStatTextView).getVisibility());
		extra.findViewById(R.id.negativeImageButton).performClick();

		// Because a notebook will be deleted, executing first asks for confirmation, and the task
		// runs only after the positive button.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_execute));
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.s_warning_delete_notebook), shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(a.getString(R.string.s_sync_succ), shadowOf(awaitTask()).getTitle());

		assertEquals(cloudTheirs, read(local(theirs)));
		String merged = read(local(both));
		// The merge keeps the cloud's house explanation (stamped 1700000400 against the local
		// 1700000300) and both one-sided notes. The trailing tab shows that saved notes carry more
		// fields after the explanation.
		assertTrue(merged, merged.contains("\nhouse\t住宅\t") && merged.contains("\nlocal\t本地\t")
				&& merged.contains("\ncloud\t云\t"));
		assertFalse(new File(local("extra.nbk")).exists());
		File t2 = new File(home(mail), "T2");
		assertTrue(new File(t2, ".finished").isFile());
		assertAgreed(t2, same, mine, theirs, both);
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		ActivitySyncChoice a = open("sync-first@example.com", "wrong");
		AlertDialog d = (AlertDialog) awaitTask();
		assertEquals(a.getString(R.string.s_login_fail), shadowOf(d).getTitle());
		assertEquals(a.getString(R.string.s_invalid_account_or_passwd) + "\n" + a.getString(R.string.s_login_fail_hint),
				shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper must run once more for the OK click to finish the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void serverDownShowsInternetError() throws Exception {
		// The same work folder is reused on restart so that later tests still find their snapshots
		// through home().
		File work = StandInServer.getWorkDir();
		StandInServer.stop();
		try {
			ActivitySyncChoice a = open("sync-first@example.com", "first123");
			AlertDialog d = (AlertDialog) awaitTask();
			assertEquals(String.format(a.getString(R.string.s_error_code_msg), a.getString(R.string.w_internet_error), 23),
					shadowOf(d).getMessage());
		} finally {
			// Restarts on port 80 with the default data folder, whatever the test's outcome.
			StandInServer.start(80, new File("stubs/server/data"), work);
		}
	}

	private static ActivitySyncChoice open(String mail, String password) {
		// Credentials must be saved before setup, because the activity's sync task starts while it
		// is created.
		AppSettings.saveCredentials(mail, password);
		return Robolectric.buildActivity(ActivitySyncChoice.class).setup().get();
	}

	/** Waits until the latest sync task has closed its progress dialog; returns the dialog shown after it. */
	private static Dialog awaitTask() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = null;
		// The last ProgressDialog in show order belongs to the latest task.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				progress = d;
		assertTrue(progress != null);
		// Polls for up to 400 × 50 ms = 20 s, idling the looper each time so that results the
		// background task posts to the main thread get run. The assertion after the loop fails the
		// test on timeout.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The decision rows by notebook name. */
	private static Map<String, View> rows(ActivitySyncChoice a) {
		ListView list = (ListView) a.findViewById(R.id.syncChoiceListView);
		// A ListView creates no child rows until it is measured and laid out. 480×1600 px leaves
		// room for every row these tests expect, which getChildAt needs.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		Map<String, View> rows = new HashMap<String, View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.put(((TextView) row.findViewById(R.id.notebookNameTextView)).getText().toString(), row);
		}
		return rows;
	}

	private static String stat(View row) {
		assertEquals(View.GONE, row.findViewById(R.id.positiveImageButton).getVisibility());
		return ((TextView) row.findViewById(R.id.syncStatTextView)).getText().toString();
	}

	/** The tag's record names exactly these notebooks, and its files, the record and the local copies agree. */
	private static void assertAgreed(File tag, String... names) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String l : new String(gunzip(new File(tag, "watch.compress")), "UTF-8").split("\n"))
			if (!l.isEmpty())
				lines.add(l);
		assertEquals(names.length, lines.size());
		for (String name : names) {
			byte[] local = Files.readAllBytes(new File(local(name)).toPath());
			String line = null;
			for (String l : lines)
				if (l.startsWith(name + "\t"))
					line = l;
			// Fields are: name, md5 of the name plus .nbk as the cloud file, the kind file,
			// modified time, then MD5 and SHA-1 of the content. The time is not checked here.
			String[] f = line.split("\t");
			assertEquals(hex("MD5", name.getBytes("UTF-8")) + ".nbk", f[1]);
			assertEquals("file", f[2]);
			assertEquals(hex("MD5", local), f[4]);
			assertEquals(hex("SHA-1", local), f[5]);
			// The stored cloud file, once gunzipped, must equal the local copy.
			assertEquals(new String(local, "UTF-8"), new String(gunzip(new File(tag, f[1])), "UTF-8"));
		}
	}

	/** Changes (or adds) a notebook in the cloud's last snapshot: its file and its record line. */
	private static void putCloud(File tag, String name, int mtime, String text) throws Exception {
		// Writes the gzipped text under its md5-named file, then rebuilds the record. Any old line
		// for the name is removed and a new one is appended, so adding and changing a notebook
		// take the same path.
		byte[] b = text.getBytes("UTF-8");
		String cloud = hex("MD5", name.getBytes("UTF-8")) + ".nbk";
		gzip(new File(tag, cloud), b);
		File record = new File(tag, "watch.compress");
		List<String> lines = new ArrayList<String>();
		for (String l : new String(gunzip(record), "UTF-8").split("\n"))
			lines.add(l);
		for (Iterator<String> it = lines.iterator(); it.hasNext();)
			if (it.next().startsWith(name + "\t"))
				it.remove();
		lines.add(name + "\t" + cloud + "\tfile\t" + mtime + "\t" + hex("MD5", b) + "\t" + hex("SHA-1", b));
		// split dropped the final empty string, so rejoining with one trailing newline keeps one
		// line per notebook.
		gzip(record, (String.join("\n", lines) + "\n").getBytes("UTF-8"));
	}

	private static File home(String mail) {
		return new File(StandInServer.getWorkDir(), "sync/users/" + mail + "/en");
	}

	private static String local(String name) {
		return AppUtils.getNotebooksDir() + name;
	}

	private static String nbk(String name, int modified, String... notes) {
		// Header lines end at a blank line, and each note after it is one line of tab-separated
		// fields. The server's header and words readers split at that same blank line.
		StringBuilder sb = new StringBuilder("NBK1\nname=" + name + "\ntype=en\nmodified=" + modified + "\nturns=\n\n");
		for (String n : notes)
			sb.append(n).append('\n');
		return sb.toString();
	}

	private static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	private static void gzip(File f, byte[] b) throws Exception {
		OutputStream out = new GZIPOutputStream(new FileOutputStream(f));
		out.write(b);
		out.close();
	}

	private static byte[] gunzip(File f) throws Exception {
		InputStream in = new GZIPInputStream(new FileInputStream(f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static String hex(String alg, byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff and %02x gives two lower-case hex digits per byte, the same form the
		// server's digest writes.
		for (byte x : MessageDigest.getInstance(alg).digest(b))
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
