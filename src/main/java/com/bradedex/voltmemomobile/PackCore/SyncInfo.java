/*
 * Works out which notebooks a sync must download, upload, keep or merge. A first sync calls
 * LoadDefaultHash and then AddHashInfo for each local notebook. A later sync calls LoadSyncData
 * for the cloud record, PrepareHashExam for each local notebook, then ProcessFileCompare, which
 * also reads the previous sync's base list from the notebook folder. Callers then read and adjust
 * entries by index, and SaveSyncData writes out only the entries whose opcode is
 * SYNC_SAVE_TO_FILE. SetNotebookDir must come before any local entry is built or compared, because
 * paths are built by plain string joining.
 */
package com.bradedex.voltmemomobile.PackCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

public class SyncInfo
{ // the notebooks of one sync: the cloud's sync record, the local files and the operation for each;
	// records are text lines "filename<TAB>cloud name<TAB>setting<TAB>modified time<TAB>md5<TAB>sha1"
	private static final String BASE_FILE = ".last_sync";

	/**
	 * One line of a record, or one local file; opcode starts as SYNC_NULL for records read from
	 * disk and as SYNC_WAIT_LOCAL_UPLOAD for local notebooks, until a sync step changes it.
	 */
	private static class Entry
	{
		String filename;
		String cloudName;
		String setting;
		int modifiedTime;
		String md5;
		String sha1;
		int opcode;
	}

	/**
	 * Cloud record entries, later extended with local-only notebooks; every index accessor below
	 * reads this list.
	 */
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	/**
	 * Local notebooks gathered by PrepareHashExam, read only by ProcessFileCompare.
	 */
	private ArrayList<Entry> localFiles = new ArrayList<Entry>();
	/**
	 * Keys are "md5<TAB>sha1" and values are the server location, both filled by LoadDefaultHash.
	 */
	private HashMap<String, String> defaultHash = new HashMap<String, String>();
	/**
	 * Joined to file names with no separator added, so it must end with one, e.g. "/notes/" plus
	 * "a.nbk".
	 */
	private String notebookDir = "";

	public void Initial()
	{
		Clear();
	}

	public void Dispose()
	{
		Clear();
	}

	/**
	 * notebookDir is kept, so a new sync in the same folder need not set it again.
	 */
	public void Clear()
	{
		entries.clear();
		localFiles.clear();
		defaultHash.clear();
	}

	// a later sync: one local notebook, compared in ProcessFileCompare
	public boolean PrepareHashExam(String md5Sum, String sha1Sum, String fileName)
	{
		localFiles.add(newLocalEntry(md5Sum, sha1Sum, fileName));
		return true;
	}

	/**
	 * When the file can't be read or parsed, the current entries stay as they were.
	 */
	public boolean LoadSyncData(String fileName)
	{
		ArrayList<Entry> list = readRecord(fileName);
		if (list == null)
			return false;
		entries = list;
		return true;
	}

	// writes the notebooks kept after this sync; the same list stays in the notebook folder as the
	// base the next sync compares both sides with
	public boolean SaveSyncData(String fileName)
	{
		// Entries not marked SYNC_SAVE_TO_FILE are left out of both files, so a notebook left
		// unmarked here is also missing from the next sync's base.
		if (!writeRecord(fileName))
			return false;
		writeRecord(notebookDir + BASE_FILE);
		return true;
	}

	// a first sync: a local notebook is uploaded, or points to the server's own copy when the
	// default hash file knows it
	public boolean AddHashInfo(String md5Sum, String sha1Sum, String fileName)
	{
		Entry e = newLocalEntry(md5Sum, sha1Sum, fileName);
		// Needs LoadDefaultHash first; with an empty map every notebook stays an upload.
		String srvloc = defaultHash.get(md5Sum + "\t" + sha1Sum);
		if (srvloc != null) {
			e.opcode = SyncManager.SYNC_SERVER_REDIR;
			e.setting = "redir:" + srvloc;
		}
		entries.add(e);
		return true;
	}

	public boolean LoadDefaultHash(String defaultHashFileName)
	{
		// Every line must have exactly three tab-separated fields; a later line with the same hash
		// pair overwrites an earlier one.
		ArrayList<String[]> lines = readLines(defaultHashFileName, 3);
		if (lines == null)
			return false;
		for (String[] f : lines)
			defaultHash.put(f[0] + "\t" + f[1], f[2]);
		return true;
	}

	// gives each notebook of the record and of the local folder its operation
	public boolean ProcessFileCompare()
	{
		HashMap<String, Entry> base = new HashMap<String, Entry>();
		// A missing or malformed base file gives an empty map, so the cases that need the base
		// fall through to merge.
		ArrayList<Entry> baseList = readRecord(notebookDir + BASE_FILE);
		for (int i = 0; baseList != null && i < baseList.size(); i++)
			base.put(baseList.get(i).filename, baseList.get(i));

		// Matched names are removed from this map below, which leaves only the notebooks the cloud
		// record lacks.
		HashMap<String, Entry> local = new HashMap<String, Entry>();
		for (int i = 0; i < localFiles.size(); i++)
			local.put(localFiles.get(i).filename, localFiles.get(i));

		for (int i = 0; i < entries.size(); i++) {
			Entry cloud = entries.get(i);
			Entry localEntry = local.remove(cloud.filename);
			Entry baseEntry = base.get(cloud.filename);
			// With cloud hash C, local hash L and base hash B: no local copy gives download; L
			// equal to C gives keep; L equal to B (only the cloud changed) gives get to local; C
			// equal to B (only the local copy changed) gives put to server; anything else,
			// including no base, gives merge.
			if (localEntry == null)
				cloud.opcode = SyncManager.SYNC_WAIT_SERVER_DOWNLOAD;
			else if (sameHash(localEntry, cloud))
				cloud.opcode = SyncManager.SYNC_KEEP;
			else if (baseEntry != null && sameHash(localEntry, baseEntry))
				cloud.opcode = SyncManager.SYNC_GET_TO_LOCAL;
			else if (baseEntry != null && sameHash(cloud, baseEntry))
				cloud.opcode = SyncManager.SYNC_PUT_TO_SERVER;
			else
				cloud.opcode = SyncManager.SYNC_MERGE;
		}

		// Names still in the map have no cloud entry; they keep SYNC_WAIT_LOCAL_UPLOAD from
		// newLocalEntry and are appended after the cloud entries in local order.
		for (int i = 0; i < localFiles.size(); i++) {
			Entry localEntry = localFiles.get(i);
			if (local.containsKey(localEntry.filename))
				entries.add(localEntry);
		}
		return true;
	}

	public int Size()
	{
		return entries.size();
	}

	/**
	 * An index past Size() throws IndexOutOfBoundsException, as in the other index accessors and
	 * setters.
	 */
	public String Filename(int index)
	{
		return entries.get(index).filename;
	}

	public int Opcode(int index)
	{
		return entries.get(index).opcode;
	}

	public String CloudName(int index)
	{
		return entries.get(index).cloudName;
	}

	public String Setting(int index)
	{
		return entries.get(index).setting;
	}

	public void SetOpcode(int slot, int val)
	{
		entries.get(slot).opcode = val;
	}

	public void SetSha1Sum(int slot, String val)
	{
		entries.get(slot).sha1 = val;
	}

	public void SetMd5Sum(int slot, String val)
	{
		entries.get(slot).md5 = val;
	}

	public int ModifiedTime(int index)
	{
		return entries.get(index).modifiedTime;
	}

	public void SetNotebookDir(String dir)
	{
		notebookDir = dir;
	}

	public void SetModifiedTime(int slot, int val)
	{
		entries.get(slot).modifiedTime = val;
	}

	public void SetSetting(int index, String val)
	{
		entries.get(index).setting = val;
	}

	// a local notebook not yet in the cloud: upload is the suggested choice
	private Entry newLocalEntry(String md5Sum, String sha1Sum, String fileName)
	{
		Entry e = new Entry();
		e.filename = fileName;
		// The cloud name is NoteBook.md5 of the file name plus ".nbk", so the same file name
		// always maps to the same cloud name.
		e.cloudName = NoteBook.md5(fileName) + ".nbk";
		e.setting = "file";
		// Reads the time kept in the notebook header through ToolKit, which gives 0 when the file
		// can't be read.
		e.modifiedTime = ToolKit.getModifiedTimeEx(notebookDir + fileName);
		e.md5 = md5Sum;
		e.sha1 = sha1Sum;
		e.opcode = SyncManager.SYNC_WAIT_LOCAL_UPLOAD;
		return e;
	}

	private static boolean sameHash(Entry a, Entry b)
	{
		// Both sums must match for two entries to count as the same content.
		return a.md5.equals(b.md5) && a.sha1.equals(b.sha1);
	}

	private static ArrayList<Entry> readRecord(String fileName)
	{
		ArrayList<String[]> lines = readLines(fileName, 6);
		if (lines == null)
			return null;
		ArrayList<Entry> list = new ArrayList<Entry>();
		try {
			for (String[] f : lines) {
				Entry e = new Entry();
				e.filename = f[0];
				e.cloudName = f[1];
				e.setting = f[2];
				// A non-numeric time makes the whole record unreadable, and it returns null just
				// like a wrong field count.
				e.modifiedTime = Integer.parseInt(f[3]);
				e.md5 = f[4];
				e.sha1 = f[5];
				e.opcode = SyncManager.SYNC_NULL;
				list.add(e);
			}
		} catch (NumberFormatException ex) {
			return null;
		}
		return list;
	}

	// the non-empty lines of a text file split at tabs; null when the file can't be read or a line
	// has another number of fields
	private static ArrayList<String[]> readLines(String fileName, int fields)
	{
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0)
						continue;
					// The limit -1 keeps trailing empty fields, so "a<TAB>b<TAB>" counts as three
					// fields, not two.
					String[] f = line.split("\t", -1);
					// One bad line rejects the whole file; the finally block still closes the
					// reader.
					if (f.length != fields)
						return null;
					lines.add(f);
				}
			} finally {
				reader.close();
			}
			return lines;
		} catch (IOException ex) {
			return null;
		}
	}

	private boolean writeRecord(String fileName)
	{
		try {
			// Replaces the file's contents, in the same UTF-8 encoding that readLines expects.
			Writer writer = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			try {
				for (int i = 0; i < entries.size(); i++) {
					Entry e = entries.get(i);
					if (e.opcode != SyncManager.SYNC_SAVE_TO_FILE)
						continue;
					writer.write(e.filename + "\t" + e.cloudName + "\t" + e.setting + "\t"
							+ e.modifiedTime + "\t" + e.md5 + "\t" + e.sha1 + "\n");
				}
			} finally {
				writer.close();
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

}
