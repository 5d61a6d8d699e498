/*
 * Synchronizes the local .nbk notebooks with a sync server: it logs in, works out an opcode for
 * each notebook, carries those opcodes out, then uploads the updated watch file and logs out. All
 * server requests are XML form posts through HttpUtil.postForm, and every reply is checked for
 * /ans/stat equal to "succ". File contents go through signed URLs fetched per path, and are
 * compressed before upload and decompressed after download. Shared state is the login session
 * (home directory, current_tag, old_tag and the cookie holder) and the sync_info table of
 * per-notebook entries, which every step reads and rewrites by index. Callers must call Login
 * first, then StartSync, and, when auto sync is off, edit the decision list and call ContinueSync.
 */
package com.bradedex.voltmemomobile.PackCore;

import android.util.Log;

import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.HttpUtil;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SyncManager {
/**
 * Carries a message and a numeric error code; the public entry points copy both into error_msg,
 * error_code and SyncErrorMessages.
 */
@SuppressWarnings("serial")
static class SyncException extends Exception {
	final SyncManager owner;
	public SyncException(SyncManager parent, String message, int error_code) {
		super(message);
		this.owner = parent;
		this.error_code = error_code;
	}
	private int error_code;
	public int getErrorCode() {
		return error_code;
	}
}

/**
 * Opcodes stored per sync_info entry: 1 to 7 are actions ProcessSyncMark acts on or logs, 8 to 11
 * are waiting states that need a user choice, and 12 and 13 are the final states written once an
 * entry is handled.
 */
public static final int SYNC_NULL = 0;
public static final int SYNC_PUT_TO_SERVER = 1;
public static final int SYNC_GET_TO_LOCAL = 2;
public static final int SYNC_DELETE_IN_LOCAL = 3;
public static final int SYNC_DELETE_IN_SERVER = 4;
public static final int SYNC_SERVER_REDIR = 5;
public static final int SYNC_MERGE = 6;
public static final int SYNC_KEEP = 7;
public static final int SYNC_WAIT_LOCAL_DELETE = 8;
public static final int SYNC_WAIT_LOCAL_UPLOAD = 9;
public static final int SYNC_WAIT_SERVER_DELETE = 10;
public static final int SYNC_WAIT_SERVER_DOWNLOAD = 11;
public static final int SYNC_SAVE_TO_FILE = 12;
public static final int SYNC_NO_SAVE_TO_FILE = 13;

public interface ProgressReportDelegate {
	void reportProgress(int progress, String filename);
};

/**
 * Called on every entry of ProcessSyncMark and once more with 100, so it must be set before a sync
 * executes.
 */
ProgressReportDelegate progressReport = null;

public void setProgressReport(ProgressReportDelegate progressReport) {
	this.progressReport = progressReport;
}

private static final int NBK_SYNC_OK = 0;
private static final int NBK_SYNC_TO_COVER = 1;
private static final int NBK_DIFFERENCE_BIG = 2;
private static final int NBK_PATH_CONFLICT = 3;
private static final int NBK_SYNC_FAIL = 4;
private static final int NBK_SYNC_MTIME_LOCAL_FILE_FAIL = 5;
private static final int NBK_SYNC_MTIME_TO_SYNC_FILE_FAIL = 6;
private static final int NBK_SYNC_NBKINFO_LOCAL_FILE_FAIL = 7;
private static final int NBK_SYNC_NBKINFO_TO_SYNC_FILE_FAIL = 8;
private static final int NBK_SYNC_SAVE_FILE_FAIL = 9;
private static final int NBK_OPEN_TOSYNC_FILE_FAIL = 10;
private static final int NBK_SAVE_LOCAL_FILE_FAIL = 11;

/**
 * Name of the compressed sync-data file kept in each tag directory on the server; it is read from
 * the old tag and written to the current tag.
 */
private String watch_filename = "watch.compress";
private String notebook_dir = null;
/**
 * One-element array passed to every postForm call, so the same slot is shared by the login request
 * and all later requests.
 */
private String[] cookie = { null };
private boolean auto_sync = false;
private int max_retry_limit = 3;
private String user_home_lang_dir = null;
/**
 * Set by Login from the server answer; uploads go under this tag, downloads come from old_tag, and
 * all three session fields are nulled together by ClearSyncInfo.
 */
private String current_tag = null;
private String old_tag = null;
/**
 * Snapshot of the non-KEEP entries built by PrepareDecisionData; each Decision keeps the sync_info
 * index it came from.
 */
private ArrayList<Decision> decision_list = new ArrayList<Decision>();
private String error_msg = null;
/**
 * Local copy of the last error code, read only by TranslateErrorCode; ErrorCode reads
 * SyncErrorMessages instead.
 */
private int error_code = 0;
private SyncInfo sync_info = new SyncInfo();

/**
 * sync_info is initialized before SetNotebookDir, because SetNotebookDir also passes the directory
 * into it.
 */
public SyncManager() {
	sync_info.Initial();

	SetNotebookDir(AppUtils.getNotebooksDir());
}

/**
 * Must be the last call on this instance, because sync_info is set to null and every other method
 * reaches through it.
 */
public void release() {
	sync_info.Dispose();
	sync_info = null;
}

/**
 * Returns true only when the server answers "succ"; the session is cleared first so that no
 * earlier tags survive a failed login.
 */
public boolean Login(String user_id, String user_passwd, String default_note_type, String mkey, String il) {
	ClearSyncInfo();

	try {
		// Local clock in whole seconds since the epoch, sent so the server can compare clocks
		// (error 16 is translated as local time not being universal).
		int local_time = (int)(System.currentTimeMillis() / 1000);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "sync_login");
		params.put("user_email", user_id);		// no need to encode?
		params.put("user_passwd", ServerApi.toBase64(user_passwd));
		params.put("mkey", ServerApi.toBase64(mkey));
		params.put("default_note_type", default_note_type);
		params.put("local_time", String.valueOf(local_time));
		params.put("il", il);

		// A null reply means the post failed; it is recorded as code 23, which TranslateErrorCode
		// reports as an Internet error.
		String restxt = HttpUtil.postForm(params, cookie);
		if (restxt == null) {
			SyncErrorMessages.setError("Fail to retry_talk_to_sync_server", 23);
			Log.d("BradeDex", SyncErrorMessages.getErrorDetail());
			return false;
		}

		InputSource is = new InputSource(new StringReader(restxt));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		XPath xpath = XPathFactory.newInstance().newXPath();

		// InterpretFailAns throws a SyncException carrying the server's msg and code, which the
		// catch below records.
		if (!xpath.evaluate("/ans/stat", doc).equals("succ")) {
			InterpretFailAns(restxt);
			return false;
		}

		String sync_home_lang_dir = xpath.evaluate("/ans/sync_home_lang_nbk_dir", doc);
		String current_tag = xpath.evaluate("/ans/current_tag", doc);
		String old_tag = xpath.evaluate("/ans/old_tag", doc);

		// These three values define the session: IsLogin tests current_tag, and PutNBKDir and
		// GetNBKDir build paths from them.
		this.user_home_lang_dir = sync_home_lang_dir;
		this.current_tag = current_tag;
		this.old_tag = old_tag;

		Log.d("BradeDex", String.format("Current %s, Old %s", current_tag, old_tag));

		return true;
	} catch (SyncException ex) {
		error_msg = ex.getMessage();
		error_code = ex.getErrorCode();

		SyncErrorMessages.setError(error_msg, error_code);

		ex.printStackTrace();
	} catch (Exception ex) {
		ex.printStackTrace();

		// Any other failure, such as an XML parse error, is recorded under the generic local code
		// 22.
		error_msg = String.format("Exception: %s", ex.getMessage());
		error_code = 22;

		SyncErrorMessages.setError(error_msg, error_code);
	}

	// Reached only after an exception, so a failed login never leaves partial session data behind.
	ClearSyncInfo();
	return false;
}

/**
 * Returns 1 when the plan was executed and finished, 2 when only the plan was prepared and the
 * caller must decide and then call ContinueSync, and 0 on any error, after the session is cleared.
 */
public int StartSync() {
	try {
		// Equal old and current tags choose the initial path, which builds entries from the
		// server's default hash file instead of a stored watch file.
		if (IsFirstSync()) {
			InitialSyncPrepare();
			if (auto_sync) {
				InitialSyncExecute();

				FinishSync();

				return 1;
			} else {
				return 2;
			}
		} else {
			RegularSyncPrepare();
			if (auto_sync) {
				RegularSyncExecute();

				FinishSync();

				return 1;
			} else {
				return 2;
			}
		}

	} catch (SyncException ex) {
		ex.printStackTrace();

		error_msg = ex.getMessage();
		error_code = ex.getErrorCode();

		SyncErrorMessages.setError(error_msg, error_code);
	} catch (Exception ex) {
		ex.printStackTrace();

		error_msg = String.format("Exception: %s", ex.getMessage());
		error_code = 22;

		SyncErrorMessages.setError(error_msg, error_code);
	}

	// On failure the session and the sync table are dropped, so a new Login is needed before
	// syncing again.
	ClearSyncInfo();

	return 0;
}

/**
 * Runs the plan left in sync_info by an earlier StartSync that returned 2; RegularSyncExecute only
 * calls ProcessSyncMark, so it serves after either kind of prepare.
 */
public int ContinueSync() {
	try {
		RegularSyncExecute();

		FinishSync();

		return 1;
	} catch (SyncException ex) {
		ex.printStackTrace();

		error_msg = ex.getMessage();
		error_code = ex.getErrorCode();

		SyncErrorMessages.setError(error_msg, error_code);
	} catch (Exception ex) {
		ex.printStackTrace();

		error_msg = String.format("Exception: %s", ex.getMessage());
		error_code = 22;

		SyncErrorMessages.setError(error_msg, error_code);
	}

	ClearSyncInfo();

	return 0;
}

/**
 * Also called by Logout, so after a finished sync IsLogin returns false.
 */
public void ClearSyncInfo() {
	sync_info.Clear();
	user_home_lang_dir = null;
	old_tag = null;
	current_tag = null;
}

/**
 * True only when both tags are set and equal; when either tag is null it returns false.
 */
public boolean IsFirstSync() {
	return (null != old_tag && null != current_tag && old_tag.equals(current_tag));
}

/**
 * A non-null current_tag is the only login marker, since Login sets it only on success and
 * ClearSyncInfo nulls it.
 */
public boolean IsLogin() {
	return null != current_tag;
}

/**
 * False as soon as any entry is still in one of the four WAIT states; an empty table returns true.
 */
public boolean CanAutoSync() {
	for (int i = 0; i < Size(); i++) {
		int opcode = Opcode(i);

		switch (opcode) {
			case SyncManager.SYNC_WAIT_LOCAL_DELETE:
			case SyncManager.SYNC_WAIT_LOCAL_UPLOAD:
			case SyncManager.SYNC_WAIT_SERVER_DELETE:
			case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD:
				return false;
		}
	}

	return true;
}


public String SyncBookname()
{
  return "";
}

/**
 * Both getters read the shared SyncErrorMessages store, which HttpUtil transfers also update, not
 * this instance's fields.
 */
public String ErrorMsg() {
	return SyncErrorMessages.getErrorDetail();
}

public int ErrorCode() {
	return SyncErrorMessages.getErrorCode();
}

/**
 * Maps the local error_code field to a user-facing category; codes not listed, such as negative
 * values or 34 and above, give "Unknown Error".
 */
public String TranslateErrorCode() {
	String result = "Unknown Error";

	// For example, code 23 from a failed post gives "Internet Error", and 29 from an invalid
	// setting gives "Local Error".
	switch (error_code) {
		case 0:
			result = "No Error";
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 19:
		case 20:
		case 21:
			result = "Server Error";
			break;
		case 23:
			result = "Internet Error";
			break;
		case 7:
			result = "Notebook synchronization is interupted";
			break;
		case 16:
			result = "Local time is not universal";
			break;
		case 18:
			result = "Incorrect username or password";
			break;
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
			result = "Local Error";
			break;
	}

	return result;
}

/**
 * notebook_dir is prefixed directly onto entry file names, so it must end with a path separator
 * for local paths to be built correctly.
 */
public void SetNotebookDir(String notebook_dir) {
	this.notebook_dir = notebook_dir;
	sync_info.SetNotebookDir(this.notebook_dir);
}

/**
 * Turns each WAIT opcode into the action it names, so that ProcessSyncMark acts on it:
 * WAIT_SERVER_DELETE to DELETE_IN_SERVER, WAIT_LOCAL_UPLOAD to PUT_TO_SERVER, WAIT_LOCAL_DELETE to
 * DELETE_IN_LOCAL and WAIT_SERVER_DOWNLOAD to GET_TO_LOCAL; other opcodes are left as they are.
 */
public void ConvertWaitCode() {
	for (int index = 0; index < sync_info.Size(); index++) {
		int opcode = sync_info.Opcode(index);

		switch (opcode) {
			case SYNC_WAIT_SERVER_DELETE:
				sync_info.SetOpcode(index, SYNC_DELETE_IN_SERVER);
				break;
			case SYNC_WAIT_LOCAL_UPLOAD:
				sync_info.SetOpcode(index, SYNC_PUT_TO_SERVER);
				break;
			case SYNC_WAIT_LOCAL_DELETE:
				sync_info.SetOpcode(index, SYNC_DELETE_IN_LOCAL);
				break;
			case SYNC_WAIT_SERVER_DOWNLOAD:
				sync_info.SetOpcode(index, SYNC_GET_TO_LOCAL);
				break;
		}
	}
}

public void SetAutoSync(boolean auto_sync) {
	this.auto_sync = auto_sync;
}

public void SetMaxRetry(int max_retry_limit) {
	this.max_retry_limit = max_retry_limit;
}

/**
 * True when every entry is KEEP, meaning nothing differs; an empty table also returns true.
 */
public boolean IsCloudConsist() {
	for (int i = 0; i < Size(); i++) {
		if (SYNC_KEEP != Opcode(i)) {
			return false;
		}
	}

	return true;
}

/**
 * Rebuilds the list from scratch each time, so positions always match the current sync_info
 * opcodes.
 */
public void PrepareDecisionData() {
	ClearDecisionData();

	for (int i = 0; i < Size(); i++) {
		int opcode = Opcode(i);

		// KEEP entries are left out, so a decision position differs from the sync_info index once
		// any KEEP entry comes before it.
		if (SYNC_KEEP != opcode) {
			decision_list.add(new Decision(this, opcode, Nbkname(i), i));
		}
	}
}

public void ClearDecisionData() {
	decision_list.clear();
}

public void AbortRetry() {
}

private String PutNBKDir() {
	return user_home_lang_dir + current_tag + "/";
}

private String GetNBKDir() {
	return user_home_lang_dir + old_tag + "/";
}

private int Size() {
	return sync_info.Size();
}

private String Nbkname(int index) {
	return sync_info.Filename(index);
}

private int Opcode(int index) {
	return sync_info.Opcode(index);
}

private void SetOpcode(int index, int opcode) {
	sync_info.SetOpcode(index, opcode);
}

public int DecisionSize() {
	return decision_list.size();
}

public String DecisionNbkname(int pos) {
	return decision_list.get(pos).nbkname;
}

public int DecisionOpcode(int pos) {
	return decision_list.get(pos).opcode;
}

/**
 * Writes through to sync_info via the stored index, so the next execute run sees the user's
 * choice.
 */
public void DecisionSetOpcode(int pos, int opcode) {
	decision_list.get(pos).opcode = opcode;
	int idx = decision_list.get(pos).idx;
	SetOpcode(idx, opcode);
}

/**
 * Builds the entry table for a first sync: loads the server's default hash file, then records the
 * md5 and sha1 of every local notebook.
 */
private void InitialSyncPrepare() throws SyncException {
	String hashfile = GetDefaultHashFile();
	boolean load_sync_info = sync_info.LoadDefaultHash(hashfile);
	// The temporary hash file is deleted whether or not loading succeeded, before any failure is
	// thrown.
	AppUtils.deleteFile(hashfile);
	if (!load_sync_info) {
		throw new SyncException(this, "Fail to LoadDefaultHash", 25);
	}

	File dir = new File(AppUtils.getNotebooksDir());
	// Accepts names ending in .nbk in any letter case, so "Work.NBK" is included; listFiles
	// returns null when the folder cannot be listed, which the loop guard below handles.
	File[] list = dir.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + "/" + name);

			return file.getName().toLowerCase().endsWith(".nbk");
		}
	});
	// Any file whose hashes AddHashInfo rejects aborts the whole prepare with code 26.
	for (int i = 0; list != null && i < list.length; i++) {
		File file = list[i];
		String filename = file.getPath();
		String md5 = HttpUtil.md5OfFile(filename);
		String sha1 = HttpUtil.sha1OfFile(filename);

		if (!sync_info.AddHashInfo(md5, sha1, AppUtils.getFileName(filename))) {
			throw new SyncException(this, "Fail to AddHashInfo", 26);
		}
	}
}

private void InitialSyncExecute() throws SyncException {
	ProcessSyncMark();
}

/**
 * Builds the entry table for a later sync from the watch file saved under the old tag, then hashes
 * each local notebook against it.
 */
private void RegularSyncPrepare() throws SyncException {
	String tosync_file = AppUtils.createTempFilePath();
	// The watch file is fetched from the old tag directory, the state the last finished sync
	// uploaded.
	SignedurlGetFileDecompresss(GetGETSignedUrl(GetNBKDir() + watch_filename), tosync_file);
	if (!sync_info.LoadSyncData(tosync_file)) {
		throw new SyncException(this, "Fail to LoadSyncData", 27);
	}
	AppUtils.deleteFile(tosync_file);

	File dir = new File(AppUtils.getNotebooksDir());
	File[] list = dir.listFiles(new FilenameFilter() {
		public boolean accept(File dir, String name) {
			File file = new File(dir.getPath() + "/" + name);

			return file.getName().toLowerCase().endsWith(".nbk");
		}
	});
	for (int i = 0; list != null && i < list.length; i++) {
		File file = list[i];
		String filename = file.getPath();
		String md5 = HttpUtil.md5OfFile(filename);
		String sha1 = HttpUtil.sha1OfFile(filename);

		// Unlike the initial path, the result is not checked here; success is decided by
		// ProcessFileCompare below.
		sync_info.PrepareHashExam(md5, sha1, AppUtils.getFileName(filename));
	}

	// Runs after every local file has been added, so the comparison sees the full local set.
	if (!sync_info.ProcessFileCompare()) {
		throw new SyncException(this, "Fail to ProcessFileCompare", 28);
	}
}

private void RegularSyncExecute() throws SyncException {
	ProcessSyncMark();
}

/**
 * Saves the updated table, uploads it as the watch file under the current tag, and only then tells
 * the server the sync is finished.
 */
private void FinishSync() throws SyncException {
	String synced_file = AppUtils.createTempFilePath();
	if (!sync_info.SaveSyncData(synced_file)) {
		throw new SyncException(this, "Fail to SaveSyncData", 24);
	}
	// Uploaded before Logout, so the next regular sync can load this table from the new tag
	// directory.
	SignedurlPutFileCompress(GetPUTSignedUrl(PutNBKDir() + watch_filename), synced_file);
	AppUtils.deleteFile(synced_file);
	Logout();
}

/**
 * Sends finish_nbk_sync; a non-succ answer throws before the session is cleared.
 */
private void Logout() throws SyncException {
	Map<String, String> params = new HashMap<String, String>();

	params.put("cmd", "finish_nbk_sync");
	String restxt = RetryTalkToSyncServer(params);
	InterpretAns(restxt);

	ClearSyncInfo();
}


/**
 * First touches the incomplete tag on the server, then walks every entry in order, logging it,
 * reporting progress and running its action, and finally confirms all KEEP entries in one request.
 */
private void ProcessSyncMark() throws SyncException {
	TouchIncompleteTag();

	int progress = 0;
	for (int i = 0; i < sync_info.Size(); i++) {
		int opcode = sync_info.Opcode(i);

		switch (opcode) {
			case SYNC_NULL:
				Log.d("BradeDex", String.format("SYNC_NULL %s", sync_info.Filename(i)));
				break;
			case SYNC_PUT_TO_SERVER:
				Log.d("BradeDex", String.format("SYNC_PUT_TO_SERVER %s", sync_info.Filename(i)));
				break;
			case SYNC_GET_TO_LOCAL:
				Log.d("BradeDex", String.format("SYNC_GET_TO_LOCAL %s", sync_info.Filename(i)));
				break;
			case SYNC_DELETE_IN_LOCAL:
				Log.d("BradeDex", String.format("SYNC_DELETE_IN_LOCAL %s", sync_info.Filename(i)));
				break;
			case SYNC_DELETE_IN_SERVER:
				Log.d("BradeDex", String.format("SYNC_DELETE_IN_SERVER %s Tag SYNC_NO_SAVE_TO_FILE ", sync_info.Filename(i)));
				break;
			case SYNC_SERVER_REDIR:
				Log.d("BradeDex", String.format("SYNC_SERVER_REDIR %s Tag SYNC_SAVE_TO_FILE", sync_info.Filename(i)));
				break;
			case SYNC_MERGE:
				Log.d("BradeDex", String.format("SYNC_MERGE %s", sync_info.Filename(i)));
				break;
			case SYNC_KEEP:
				Log.d("BradeDex", String.format("Later Work %s", sync_info.Filename(i)));
				break;
			case SYNC_WAIT_LOCAL_DELETE:
				Log.d("BradeDex", String.format("SYNC_WAIT_LOCAL_DELETE %s", sync_info.Filename(i)));
				break;
			case SYNC_WAIT_LOCAL_UPLOAD:
				Log.d("BradeDex", String.format("SYNC_WAIT_LOCAL_UPLOAD %s", sync_info.Filename(i)));
				break;
			case SYNC_WAIT_SERVER_DELETE:
				Log.d("BradeDex", String.format("SYNC_WAIT_SERVER_DELETE %s", sync_info.Filename(i)));
				break;
			case SYNC_WAIT_SERVER_DOWNLOAD:
				Log.d("BradeDex", String.format("SYNC_WAIT_SERVER_DOWNLOAD %s", sync_info.Filename(i)));
				break;
			case SYNC_SAVE_TO_FILE:
				Log.d("BradeDex", String.format("SYNC_SAVE_TO_FILE %s", sync_info.Filename(i)));
				break;
			case SYNC_NO_SAVE_TO_FILE:
				Log.d("BradeDex", String.format("SYNC_NO_SAVE_TO_FILE %s", sync_info.Filename(i)));
				break;
			default:
				Log.d("BradeDex", String.format("Invalid opcode: %s", opcode));
				break;
		}

		// Each entry adds 90 divided by the entry count in integer steps; with 7 entries that is
		// 12 each, reaching 84 before the final report of 100.
		progress += 90 / sync_info.Size();
		progressReport.reportProgress(progress, sync_info.Filename(i));

		// WAIT, KEEP, NULL and the final states have no case here, so they are not acted on; KEEP
		// entries are handled afterwards by KeepManyFiles.
		switch (opcode) {
			case SYNC_GET_TO_LOCAL:
				GetToLocal(i); break;

			case SYNC_PUT_TO_SERVER:
				PutToServer(i); break;

			case SYNC_MERGE:
				ComplexSync(i); break;

			case SYNC_DELETE_IN_LOCAL:
				DeleteLocalFile(i); break;

			// A redirected entry needs no transfer and is only marked to be saved in the watch
			// file.
			case SYNC_SERVER_REDIR:
				sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE); break;

			// No server request is made here; the entry is marked NO_SAVE_TO_FILE so it is left
			// out of the saved table.
			case SYNC_DELETE_IN_SERVER:
				sync_info.SetOpcode(i, SYNC_NO_SAVE_TO_FILE); break;

		}
	}

	// Runs after the loop so that all KEEP entries are sent to the server in a single
	// keep_many_files call.
	KeepManyFiles();
	progressReport.reportProgress(100, "");
	Log.d("BradeDex", "ProcessSyncMark Succ");
}

/**
 * Merges the server copy with the local notebook, overwrites the local file with the result,
 * uploads it under the current tag and records its new time and hashes.
 */
private void ComplexSync(int i) throws SyncException {
	String cloud_name = sync_info.CloudName(i);
	String setting = sync_info.Setting(i);
	String local_path = notebook_dir + sync_info.Filename(i);
	String srvloc;
	// "file" means the copy lives under the old tag directory, and "redir:" means the rest of the
	// setting is the server path; any other setting aborts with code 29.
	if (setting.equals("file")) {
		srvloc = GetNBKDir() + cloud_name;
	} else if (setting.startsWith("redir:")) {
		srvloc = setting.substring("redir:".length());
	} else {
		throw new SyncException(this, String.format("Invalid setting: %s, %s", setting, cloud_name), 29);
	}

	String geturl = GetGETSignedUrl(srvloc);
	String cloudfile = AppUtils.createTempFilePath();
	SignedurlGetFileDecompresss(geturl, cloudfile);

	int s_mtime = sync_info.ModifiedTime(i);
	// The downloaded copy is given the server's recorded modification time before the merge, so
	// both inputs carry their real times.
	SetModifiedTimeAndOther(cloudfile, s_mtime);
	int l_mtime = GetModifiedTime(local_path);

	String mergedfile = AppUtils.createTempFilePath();
	Log.d("BradeDex", "Begin Merge");
	// ToolKit.Sync writes the merge of cloudfile and local_path into mergedfile; any nonzero
	// result aborts with code 30 before the local file is touched.
	int nRet = ToolKit.Sync(mergedfile, cloudfile, local_path);
	Log.d("BradeDex", "End Merge");
	if (nRet != 0) {
		throw new SyncException(this, String.format("Fail sync in sync: %s", AppUtils.getFileName(local_path)), 30);
	}

	if (!AppUtils.copyFile(mergedfile, local_path)) {
		throw new SyncException(this, "Fail to copy file", 22);
	}
	// The merged file takes the later of the two times; for example, local 1000 and server 1200
	// give 1200.
	l_mtime = l_mtime > s_mtime ? l_mtime : s_mtime;
	SetModifiedTimeAndOther(local_path, l_mtime);

	// Always uploaded under the current tag as a plain file, which is why the setting is reset to
	// "file" below.
	String puturl = GetPUTSignedUrl(PutNBKDir() + cloud_name);
	SignedurlPutFileCompress(puturl, local_path);
	s_mtime = GetModifiedTime(local_path);

	sync_info.SetModifiedTime(i, s_mtime);
	sync_info.SetMd5Sum(i, HttpUtil.md5OfFile(local_path));
	sync_info.SetSha1Sum(i, HttpUtil.sha1OfFile(local_path));
	sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE);
	sync_info.SetSetting(i, "file");

	AppUtils.deleteFile(cloudfile);
	AppUtils.deleteFile(mergedfile);
}

/**
 * Downloads the server copy straight over the local path and stamps it with the recorded time.
 */
private void GetToLocal(int i) throws SyncException {
	String cloud_name = sync_info.CloudName(i);
	String setting = sync_info.Setting(i);
	String local_path = notebook_dir + sync_info.Filename(i);
	String srvloc;
	if (setting.equals("file")) {
		srvloc = GetNBKDir() + cloud_name;
	} else if (setting.startsWith("redir:")) {
		srvloc = setting.substring("redir:".length());
	} else {
		throw new SyncException(this, String.format("Invalid setting: %s, %s", setting, cloud_name), 29);
	}
	String geturl = GetGETSignedUrl(srvloc);
	SignedurlGetFileDecompresss(geturl, local_path);
	SetModifiedTimeAndOther(local_path, sync_info.ModifiedTime(i));

	// Only "file" entries send keep_file, so the server keeps that cloud name; redirected entries
	// need no request.
	if (setting.equals("file")) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("cmd", "keep_file");
		params.put("cloud_name", cloud_name);
		String restxt = RetryTalkToSyncServer(params);
		InterpretAns(restxt);
	} else if (setting.startsWith("redir:")) {
		// do nothing
	} else {
		throw new SyncException(this, String.format("Invalid setting: %s, %s", setting, cloud_name), 29);
	}
	sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE);
}

/**
 * Uploads the local notebook under the current tag, then records the uploaded file's time, md5 and
 * sha1 so the saved table matches the server copy.
 */
private void PutToServer(int i) throws SyncException {
	String cloud_name = sync_info.CloudName(i);
	String setting = sync_info.Setting(i);
	String local_path = notebook_dir + sync_info.Filename(i);
	String puturl = GetPUTSignedUrl(PutNBKDir() + cloud_name);
	SignedurlPutFileCompress(puturl, local_path);
	int mtime = GetModifiedTime(local_path);
	sync_info.SetModifiedTime(i, mtime);
	sync_info.SetMd5Sum(i, HttpUtil.md5OfFile(local_path));
	sync_info.SetSha1Sum(i, HttpUtil.sha1OfFile(local_path));
	sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE);
	sync_info.SetSetting(i, "file");
}

/**
 * Confirms a single "file" entry with keep_file; a redirected entry only has its opcode changed,
 * and an unknown setting throws code 29.
 */
private void KeepFile(int i) throws SyncException {
	String cloud_name = sync_info.CloudName(i);
	String setting = sync_info.Setting(i);
	if (setting.equals("file")) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "keep_file");
		params.put("cloud_name", cloud_name);
		String restxt = RetryTalkToSyncServer(params);
		InterpretAns(restxt);
	} else if (setting.startsWith("redir:")) {
		// do nothing;
	} else {
		throw new SyncException(this, String.format("Invalid setting: %s, %s", setting, cloud_name), 29);
	}
	sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE);
}

/**
 * The entry becomes NO_SAVE_TO_FILE, so the deleted notebook is left out of the saved table.
 */
private void DeleteLocalFile(int i) {
	String local_path = notebook_dir + sync_info.Filename(i);

	AppUtils.deleteFile(local_path);
	sync_info.SetOpcode(i, SYNC_NO_SAVE_TO_FILE);
}

/**
 * Joins the cloud names of all KEEP "file" entries with ':' and confirms them in one request;
 * every KEEP entry, redirected ones included, becomes SAVE_TO_FILE.
 */
private void KeepManyFiles() throws SyncException {
	Log.d("BradeDex", "KeepManyFiles");
	String files = "";
	for (int i = 0; i < sync_info.Size(); i++) {
		String cloud_name = sync_info.CloudName(i);
		String setting = sync_info.Setting(i);
		int opcode = sync_info.Opcode(i);
		if (opcode == SYNC_KEEP) {
			if (setting.equals("file")) {
				// Each name is followed by a colon, so for names a and b the string is "a:b:"
				// before trimming.
				files += cloud_name + ":";
			} else if (setting.startsWith("redir:")) {
				// do nothing;
			} else {
				throw new SyncException(this, String.format("Invalid setting: %s, %s", setting, cloud_name), 29);
			}
			sync_info.SetOpcode(i, SYNC_SAVE_TO_FILE);
		}
	}

	// Drops the trailing colon, giving "a:b"; when no entry qualifies, no request is sent at all.
	if (files.length() >= 1) {
		files = files.substring(0, files.length() - 1);
		Log.d("BradeDex", files);

		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "keep_many_files");
		params.put("files", files);
		String restxt = RetryTalkToSyncServer(params);
		InterpretAns(restxt);
	}
}

/**
 * Returns a temporary path holding the decompressed default hash file; the caller must delete it.
 */
private String GetDefaultHashFile() throws SyncException {
	String hashfile = AppUtils.createTempFilePath();

	Map<String, String> params = new HashMap<String, String>();
	params.put("cmd", "get_default_hash_file_url");
	// The server picks the hash file to return using this nbk_version value together with the
	// command.
	params.put("nbk_version", "0.312");

	String restxt = RetryTalkToSyncServer(params);
	String url = InterpretAns(restxt, "file_url");

	SignedurlGetFileDecompresss(url, hashfile);

	return hashfile;
}

/**
 * The server path is Base64-encoded before sending, and the signed URL is read from the puturl
 * element of the answer.
 */
private String GetPUTSignedUrl(String srvloc) throws SyncException {
	Map<String, String> params = new HashMap<String, String>();
	params.put("cmd", "get_put_signed_url");
	params.put("srvloc", ServerApi.toBase64(srvloc));

	String restxt = RetryTalkToSyncServer(params);
	return InterpretAns(restxt, "puturl");
}

private String GetGETSignedUrl(String srvloc) throws SyncException {
	Map<String, String> params = new HashMap<String, String>();
	params.put("cmd", "get_get_signed_url");
	params.put("srvloc", ServerApi.toBase64(srvloc));

	String restxt = RetryTalkToSyncServer(params);
	return InterpretAns(restxt, "geturl");
}

/**
 * Throws with the server's own msg and code when stat is not "succ"; any parsing or XPath failure
 * becomes code 22.
 */
private void InterpretAns(String restxt) throws SyncException {
	try {
		InputSource is = new InputSource(new StringReader(restxt));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		XPath xpath = XPathFactory.newInstance().newXPath();

		String stat = xpath.evaluate("/ans/stat", doc);
		// A missing stat element evaluates to an empty string, which also counts as failure.
		if (!stat.equals("succ")) {
			String msg = xpath.evaluate("/ans/msg", doc);
			String code = xpath.evaluate("/ans/code", doc);
			throw new SyncException(this, msg, Integer.parseInt(code));
		}
	} catch (SAXException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (ParserConfigurationException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (XPathExpressionException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (IOException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	}
}

/**
 * Same checks as the one-argument InterpretAns; Login calls it after it has already found stat to
 * be not "succ", so it ends by throwing.
 */
private void InterpretFailAns(String restxt) throws SyncException {
	try {
		InputSource is = new InputSource(new StringReader(restxt));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		XPath xpath = XPathFactory.newInstance().newXPath();

		String stat = xpath.evaluate("/ans/stat", doc);
		if (!stat.equals("succ")) {
			String msg = xpath.evaluate("/ans/msg", doc);
			String code = xpath.evaluate("/ans/code", doc);
			throw new SyncException(this, msg, Integer.parseInt(code));
		}
	} catch (SAXException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (ParserConfigurationException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (XPathExpressionException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (IOException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	}
}

/**
 * Same checks as above, then returns the text of /ans/item; a missing element gives an empty
 * string, not null.
 */
private String InterpretAns(String restxt, String item) throws SyncException {
	try {
		InputSource is = new InputSource(new StringReader(restxt));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		XPath xpath = XPathFactory.newInstance().newXPath();

		String stat = xpath.evaluate("/ans/stat", doc);
		if (!stat.equals("succ")) {
			String msg = xpath.evaluate("/ans/msg", doc);
			String code = xpath.evaluate("/ans/code", doc);
			throw new SyncException(this, msg, Integer.parseInt(code));
		}

		return xpath.evaluate("/ans/" + item, doc);
	} catch (SAXException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (ParserConfigurationException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (XPathExpressionException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	} catch (IOException ex) {
		throw new SyncException(this, "Fail to decipher xml", 22);
	}
}

/**
 * Sent before any entry is processed, and a failure stops ProcessSyncMark before any file is
 * changed.
 */
private void TouchIncompleteTag() throws SyncException {
	Map<String, String> params = new HashMap<String, String>();
	params.put("cmd", "touch_incomplete_tag");

	String restxt = RetryTalkToSyncServer(params);
	InterpretAns(restxt);
}

/**
 * Makes one postForm call; a null reply is turned into code 23.
 */
private String RetryTalkToSyncServer(Map<String, String> params) throws SyncException {
	String restxt = HttpUtil.postForm(params, cookie);
	if (null == restxt) {
		throw new SyncException(this, "Fail to talk to server", 23);
	}

	return restxt;
}

/**
 * Makes up to three upload attempts with a one-second pause before the second and third, retrying
 * only while the recorded error code is 23.
 */
private void SignedurlPutFile(String puturl, String filename) throws SyncException {
	for (int i = 0; i < 3; i++) {
		if (i != 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				throw new SyncException(this, "Fail to put file", 23);
			}
		}

		if (HttpUtil.uploadFile(puturl, filename)) {
			return;
		}

		// Any error code other than 23 is taken as final and thrown at once with that code.
		if (SyncErrorMessages.getErrorCode() != 23) {
			throw new SyncException(this, "Fail to put file", SyncErrorMessages.getErrorCode());
		}
	}

	throw new SyncException(this, "Fail to put file", 23);
}

private void SignedurlGetFile(String geturl, String filename) throws SyncException {
	for (int i = 0; i < 3; i++) {
		if (i != 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				throw new SyncException(this, "Fail to get file", 23);
			}
		}

		if (HttpUtil.downloadFile(geturl, filename)) {
			return;
		}

		if (SyncErrorMessages.getErrorCode() != 23) {
			throw new SyncException(this, "Fail to get file", SyncErrorMessages.getErrorCode());
		}
	}

	throw new SyncException(this, "Fail to get file", 23);
}

/**
 * Downloads into a temporary file and decompresses it into filename; a decompression failure
 * throws code 31.
 */
private void SignedurlGetFileDecompresss(String geturl, String filename) throws SyncException {
	String compress_file = AppUtils.createTempFilePath();
	SignedurlGetFile(geturl, compress_file);
	if (!ToolKit.decompress_file(compress_file, filename)) {
		throw new SyncException(this, "Fail to decompress_file", 31);
	}
	AppUtils.deleteFile(compress_file);
}

/**
 * Compresses into a temporary file and uploads that; a compression failure throws code 32 before
 * any network call.
 */
private void SignedurlPutFileCompress(String puturl, String filename) throws SyncException {
	String compress_file = AppUtils.createTempFilePath();
	if (!ToolKit.compress_file(filename, compress_file)) {
		throw new SyncException(this, "Fail to compress_file", 32);
	}
	SignedurlPutFile(puturl, compress_file);
	AppUtils.deleteFile(compress_file);
}

/**
 * A failure to set the time is only logged, so the sync goes on with the file's existing time.
 */
private void SetModifiedTimeAndOther(String filename, int t) {
	if (!ToolKit.setModifiedTimeEx(filename, t)) {
		Log.d("BradeDex", "Fail to set modified time");
	}
}

/**
 * Times are int seconds, matching sync_info.ModifiedTime and the values passed to
 * SetModifiedTimeAndOther.
 */
private int GetModifiedTime(String filename) {
	return ToolKit.getModifiedTimeEx(filename);
}

/**
 * One user-facing choice: opcode and nbkname are shown, and idx links back to the sync_info entry
 * so a change can be written through.
 */
static class Decision {
	final SyncManager owner;
	public int opcode;
	public String nbkname;
	public int idx;
	public Decision(SyncManager parent, int opcode, String nbkname, int idx) {
		this.owner = parent;
		this.opcode = opcode;
		this.nbkname = nbkname;
		this.idx = idx;
	}
}

/**
 * Only entries in one of the four WAIT states give the user a choice; all others are fixed.
 */
public boolean hasOptions(int pos) {
	boolean has_options = false;
	switch (DecisionOpcode(pos)) {
		case SyncManager.SYNC_WAIT_LOCAL_DELETE:
		case SyncManager.SYNC_WAIT_LOCAL_UPLOAD:
		case SyncManager.SYNC_WAIT_SERVER_DELETE:
		case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD:
			has_options = true;
			break;
	}

	return has_options;
}

/**
 * Swaps each WAIT code with its opposite on the same side, local delete with local upload and
 * server delete with server download; any other opcode is returned unchanged.
 */
public int ToggleOpcode(int opcode) {
	switch (opcode) {
		case SyncManager.SYNC_WAIT_LOCAL_DELETE: opcode = SyncManager.SYNC_WAIT_LOCAL_UPLOAD; break;
		case SyncManager.SYNC_WAIT_LOCAL_UPLOAD: opcode = SyncManager.SYNC_WAIT_LOCAL_DELETE; break;
		case SyncManager.SYNC_WAIT_SERVER_DELETE: opcode = SyncManager.SYNC_WAIT_SERVER_DOWNLOAD; break;
		case SyncManager.SYNC_WAIT_SERVER_DOWNLOAD: opcode = SyncManager.SYNC_WAIT_SERVER_DELETE; break;
	}

	return opcode;
}

/**
 * Scans the decision list and stops at the first pending delete, local or server; an empty list
 * gives false.
 */
public boolean hasDeleteActions() {
	boolean has_delete_actions = false;
	
	for (int pos  = 0; pos < DecisionSize(); pos++) {
		switch (DecisionOpcode(pos)) {
			case SyncManager.SYNC_WAIT_LOCAL_DELETE:
			case SyncManager.SYNC_WAIT_SERVER_DELETE:
				has_delete_actions = true;
				break;
		}
		
		if (has_delete_actions) {
			break;
		}
	}
	
	return has_delete_actions;
}

}
