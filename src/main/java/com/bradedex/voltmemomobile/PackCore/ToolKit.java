/*
 * Reads and rewrites notebook files through NoteBook to merge two copies and to get or set the
 * modified time kept in the notebook header, and copies files through GZIP streams. The time
 * helpers load the whole notebook and write it back only when the value actually changes. Failures
 * come back as false, or as 1 from Sync, instead of exceptions.
 */
package com.bradedex.voltmemomobile.PackCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ToolKit
{ // notebook file tools: default note type, merge, own modified time, GZIP
	/**
	 * Starts at 1 until SetDefaultNoteTypeID replaces it; it is static, so every caller shares one
	 * value.
	 */
	private static int defaultNoteTypeID = 1;

	public static int GetNoteTypeID()
	{
		return defaultNoteTypeID;
	}

	public static void SetDefaultNoteTypeID(int nbTypeID)
	{
		defaultNoteTypeID = nbTypeID;
	}

	// Sync: merges the cloud notebook into the local one (rules in the README); 0 = success
	public static int Sync(String mergedOut, String cloudFile, String localFile)
	{
		NoteBook local = NoteBook.read(localFile);
		NoteBook cloud = NoteBook.read(cloudFile);
		if (local == null || cloud == null)
			return 1;
		// Keyed by word; if the local notebook repeats a word, only the last note with that word
		// is updated.
		Map<String, NoteBook.Note> byWord = new HashMap<String, NoteBook.Note>();
		for (NoteBook.Note n : local.notes)
			byWord.put(n.word, n);
		for (NoteBook.Note c : cloud.notes)
		{
			NoteBook.Note n = byWord.get(c.word);
			// A cloud word missing locally is appended as is. For a shared word, the cloud text,
			// mark and time replace the local ones only when strictly newer: cloud 120 over local
			// 100 replaces, while equal times keep the local note.
			if (n == null)
				local.notes.add(c);
			else if (c.modified > n.modified)
			{
				n.explain = c.explain;
				n.mark = c.mark;
				n.modified = c.modified;
			}
		}
		// The merged notebook takes the later of the two notebook times.
		local.modified = Math.max(local.modified, cloud.modified);
		return local.write(mergedOut) ? 0 : 1;
	}

	// The notebook's own modified time is the "modified=" line of the .nbk header.
	public static int getModifiedTimeEx(String fileName)
	{
		NoteBook book = NoteBook.read(fileName);
		// An unreadable or missing file reads as time 0.
		return book == null ? 0 : book.modified;
	}

	public static boolean setModifiedTimeEx(String fileName, int value)
	{
		NoteBook book = NoteBook.read(fileName);
		if (book == null)
			return false;
		// Skips the rewrite when the header already holds this time.
		if (book.modified == value)
			return true;
		book.modified = value;
		return book.write(fileName);
	}

	public static boolean cleanModifiedTimeEx(String fileName)
	{
		// A missing file counts as success, so clearing the time of a notebook that is already
		// gone does not fail.
		return !new File(fileName).exists() || setModifiedTimeEx(fileName, 0);
	}

	public static boolean updateModifiedTimeEx(String fileName)
	{
		return setModifiedTimeEx(fileName, NoteBook.now());
	}

	public static boolean compress_file(String in, String out)
	{
		try
		{
			return copy(new FileInputStream(in), new GZIPOutputStream(new FileOutputStream(out)));
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean decompress_file(String in, String out)
	{
		try
		{
			return copy(new GZIPInputStream(new FileInputStream(in)), new FileOutputStream(out));
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static boolean copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop; the finally block
			// closes both streams even when a write throws.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return true;
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	// nothing calls these two, and no native library is loaded
	public static native boolean IniSaveFile(String fileName, String sectionKey, int value);
	public static native String IniRead(String fileName, String sectionKey);
}
