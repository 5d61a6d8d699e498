/*
 * read parses a .nbk file into a separate NoteBook, and jBookOpen copies that object's fields in
 * before it rebuilds the show list; write turns the fields back into the same text layout. The
 * show list holds the same Note objects as notes, so every edit made through a show index changes
 * the notebook itself. ScheduleAct rebuilds the show list from lesson ids, AdvanceFilter narrows
 * it and ResetShowList restores all notes, and each of these, like EraseNote, can change which
 * note an index means. jBookSave needs a successful jBookOpen first, because path stays null until
 * then.
 */
package com.bradedex.voltmemomobile.PackCore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A notebook: one .nbk text file (format in the README) with its
 * notes, lesson schedule and learning state, the "show list" of notes the screens read by index,
 * and the language's voice data.
 */
public class NoteBook
{
	/**
	 * The times are seconds since the epoch, 0 meaning never; lesson counts from 1, with 0 for a
	 * note that MakeSchedule hasn't placed.
	 */
	static class Note
	{
		String word = "", explain = "", mark = "";
		int modified, lesson, recited, misses;
	}

	/**
	 * Indexed by ToolKit.GetNoteTypeID.
	 */
	static final String[] TYPES = { "", "en", "fr", "jpn", "de", "rus" };

	String path, name = "", type = "";
	int modified;
	/**
	 * turns[k] belongs to lesson k+1 and is raised by Recite.ApplyChange each time a round of that
	 * lesson ends.
	 */
	int[] turns = new int[0];
	List<Note> notes = new ArrayList<Note>();
	List<Note> show = new ArrayList<Note>();

	private String voiceDir = "";
	private Set<String> voiceList = new HashSet<String>();

	public void Initial()
	{
		path = null;
		name = "";
		type = TYPES[ToolKit.GetNoteTypeID()];
		modified = 0;
		turns = new int[0];
		notes.clear();
		show.clear();
	}

	public void Dispose()
	{
		Initial();
		voiceList.clear();
	}

	public boolean jBookOpen(String fileName)
	{
		// The file is read into another object, so a failed read leaves this notebook as it was.
		NoteBook book = read(fileName);
		if (book == null)
			return false;
		path = fileName;
		name = book.name;
		type = book.type;
		modified = book.modified;
		turns = book.turns;
		notes = book.notes;
		// notes was just replaced, so the show list must be rebuilt or it would still point at the
		// old notes.
		ResetShowList();
		return true;
	}

	public boolean jBookSave()
	{
		modified = now();
		return path != null && write(path);
	}

	public NoteBook GetPnb()
	{
		return this;
	}

	public String GetBookName()
	{
		return name;
	}

	public String NoteType()
	{
		return type;
	}

	// ---- show list ----

	public int ShowSize()
	{
		return show.size();
	}

	public String ReadWord(int i)
	{
		return show.get(i).word;
	}

	public String ReadExplain(int i)
	{
		return show.get(i).explain;
	}

	public String ReadPureMark(int i)
	{
		return show.get(i).mark;
	}

	// wrong answers in the note's last recitation round
	public int ReadMisses(int i)
	{
		return show.get(i).misses;
	}

	// time (seconds) of the note's last recitation round, 0 = never
	public int ReadRecitedTime(int i)
	{
		return show.get(i).recited;
	}

	public void MarkToggle(int i)
	{
		Note n = show.get(i);
		// Every "m" is removed, otherwise one is appended: "xm" becomes "x" and "x" becomes "xm".
		n.mark = n.mark.contains("m") ? n.mark.replace("m", "") : n.mark + "m";
	}

	public void UpdateModifiedTime(int i)
	{
		show.get(i).modified = now();
	}

	public void EraseNote(int i)
	{
		// The note leaves show by index and then notes by the same object; each later show index
		// moves down by one.
		notes.remove(show.remove(i));
	}

	public boolean ModifyWord(int i, String word)
	{
		Note n = show.get(i);
		// Checked against all notes, not only the shown ones, so two notes never share a word;
		// keeping the note's own word is allowed.
		for (Note other : notes)
			if (other != n && other.word.equals(word))
				return false;
		n.word = word;
		return true;
	}

	public void ModifyExplain(int i, String explain)
	{
		show.get(i).explain = explain;
	}

	// ---- lessons and schedule ----

	public void MakeSchedule(int wordsPerDay)
	{
		// The lesson count is rounded up, and wordsPerDay must be positive. Example: 95 notes at
		// 40 a day give 3 lessons, with notes 0 to 39 in lesson 1, 40 to 79 in lesson 2 and 80 to
		// 94 in lesson 3. Every turn restarts at 0, and the learning state is cleared.
		turns = new int[(notes.size() + wordsPerDay - 1) / wordsPerDay];
		for (int k = 0; k < notes.size(); k++)
		{
			Note n = notes.get(k);
			n.lesson = k / wordsPerDay + 1;
			n.recited = 0;
			n.misses = 0;
		}
	}

	public int ScheduleSize()
	{
		return turns.length;
	}

	public int ScheduleLesson(int index)
	{
		return index + 1;
	}

	public int LessonToIndex(int lessonId)
	{
		return lessonId - 1;
	}

	public String ScheduleLessonName(int lessonId)
	{
		return "Lesson " + lessonId;
	}

	public int ScheduleTurn(int index)
	{
		return turns[index];
	}

	// the first lesson among those recited the fewest times; 0 without a schedule
	public int RecommendLesson()
	{
		int best = 0;
		// Only a strictly smaller count replaces best, so ties keep the earlier lesson: turns {2,
		// 1, 1} gives index 1, which is lesson 2.
		for (int i = 1; i < turns.length; i++)
			if (turns[i] < turns[best])
				best = i;
		return turns.length == 0 ? 0 : best + 1;
	}

	/**
	 * Show-list rules ("learned" = recited at least once; times in seconds, a day = 86400):
	 * lesson n > 0: notes of lesson n; -3 nearly forgotten: learned, last recited 7 or more days
	 * ago; -9 hard: missed at least once in its last round; -5 show_mark_in_order: marked, in
	 * notebook order; -6 words_of_today: recited today; -13 words_in_near_day: recited in the last
	 * 7 days; -10 similar_words_among_learned: learned and one letter (changed, added or dropped)
	 * away from another learned word; -11 front_derive_words_among_learned: learned and ending
	 * with another, shorter learned word; -12 tail_derive_words_among_learned: learned and
	 * beginning with another, shorter learned word. The list keeps notebook order; reserved is not
	 * used.
	 */
	public void ScheduleAct(int[] lessons, int reserved)
	{
		show.clear();
		// The break adds a note at most once even if it matches several ids; an empty lessons
		// array leaves the list empty.
		for (Note n : notes)
			for (int lesson : lessons)
				if (matches(n, lesson))
				{
					show.add(n);
					break;
				}
	}

	public void ResetShowList()
	{
		// A copy, so removing from show never removes from notes.
		show = new ArrayList<Note>(notes);
	}

	public void AdvanceFilter(String filter)
	{
		String[] names = { "show_mark_in_order", "words_of_today", "words_in_near_day",
				"similar_words_among_learned", "front_derive_words_among_learned",
				"tail_derive_words_among_learned" };
		// Parallel to names; an unknown filter leaves the list as it is.
		int[] ids = { -5, -6, -13, -10, -11, -12 };
		for (int k = 0; k < names.length; k++)
			if (names[k].equals(filter))
				for (int i = show.size() - 1; i >= 0; i--)
					if (!matches(show.get(i), ids[k]))
						show.remove(i);
	}

	private boolean matches(Note n, int lesson)
	{
		// For a note never recited, age is the whole current time, which is why the rules check
		// recited > 0.
		int age = now() - n.recited;
		switch (lesson)
		{
		case -3:
			return n.recited > 0 && age >= 7 * 86400;
		case -9:
			return n.misses > 0;
		case -5:
			return n.mark.contains("m");
		case -6:
			// Today starts at local midnight in the device's default time zone.
			return n.recited > 0 && n.recited >= startOfToday();
		case -13:
			return n.recited > 0 && age < 7 * 86400;
		case -10:
		case -11:
		case -12:
			if (n.recited == 0)
				return false;
			for (Note o : notes)
				if (o != n && o.recited > 0 && related(n.word, o.word, lesson))
					return true;
			return false;
		default:
			// Any other id, positive or not, is compared with the note's lesson number.
			return n.lesson == lesson;
		}
	}

	private static boolean related(String w, String o, int rule)
	{
		if (rule == -11)
			return o.length() < w.length() && w.endsWith(o);
		if (rule == -12)
			return o.length() < w.length() && w.startsWith(o);
		// For -10: words whose lengths differ by more than one can't be one edit apart.
		if (Math.abs(w.length() - o.length()) > 1)
			return false;
		// Two-pointer walk: on a mismatch the longer word skips a letter, and with equal lengths
		// both do (a changed letter). Example "cart" against "cat": c and a match, r against t is
		// one difference and only i moves, then t matches, giving 1 + 0 + 0 = 1, so the words are
		// related. Identical words give 0, so they are not related.
		int i = 0, j = 0, diffs = 0;
		while (i < w.length() && j < o.length())
		{
			if (w.charAt(i) == o.charAt(j))
			{
				i++;
				j++;
				continue;
			}
			diffs++;
			if (w.length() >= o.length())
				i++;
			if (o.length() >= w.length())
				j++;
		}
		// Letters left over at the end of either word count as differences too: "cars" against
		// "car" gives 0 + 1 + 0 = 1.
		return diffs + (w.length() - i) + (o.length() - j) == 1;
	}

	private static int startOfToday()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Cut to seconds to compare with Note.recited.
		return (int) (c.getTimeInMillis() / 1000);
	}

	static int now()
	{
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- voices ----

	public void SetVoiceDir(String dir)
	{
		voiceDir = dir;
	}

	public boolean OpenVocList(String dir)
	{
		voiceList = new HashSet<String>();
		// listFiles gives null for a missing folder, which skips the loop and returns false; found
		// becomes true once any list is read.
		File[] files = new File(dir).listFiles();
		boolean found = false;
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].getName().endsWith("_voice.lst"))
				found |= readHashList(files[i].getPath(), voiceList);
		return found;
	}

	// the server's voice list for this language decides the count
	public int HashVoiceCount()
	{
		return voiceList.size();
	}

	public int VoiceCount()
	{
		return voiceList.size();
	}

	// before a notebook is opened, voices follow the app's default language
	public void AjustDefaultLanguageVoice()
	{
		if (path == null)
			type = TYPES[ToolKit.GetNoteTypeID()];
	}

	public static String WordToHashPath(String word)
	{
		String md5 = md5(word);
		// The first two hex digits of the hash name the subfolder, and the whole hash names the
		// file.
		return md5.substring(0, 2) + "/" + md5;
	}

	public boolean VocDataExistInList(String word)
	{
		// Matches because md5 yields lower-case hex and readHashList stores lower-cased lines.
		return voiceList.contains(md5(word));
	}

	public boolean AddVoiceData(String file, String word)
	{
		byte[] data = readBytes(file);
		return data != null && writeBytes(voiceFile(word), data);
	}

	public byte[] GetVocData(String word)
	{
		byte[] data = readBytes(voiceFile(word).getPath());
		// A missing or unreadable file gives an empty array, so a length of 0 means the voice is
		// not stored.
		return data == null ? new byte[0] : data;
	}

	private File voiceFile(String word)
	{
		return new File(voiceDir, WordToHashPath(word) + ".mp3");
	}

	// ---- file helpers shared with ToolKit and CacheImageExplanation ----

	static String md5(String text)
	{
		try
		{
			// Hashes the UTF-8 bytes and yields 32 lower-case hex digits, two per digest byte.
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static boolean readHashList(String file, Set<String> into)
	{
		byte[] data = readBytes(file);
		if (data == null)
			return false;
		// trim drops the \r of CRLF lines, and blank lines are skipped.
		for (String line : new String(data, Charset.forName("UTF-8")).split("\n"))
			if (line.trim().length() > 0)
				into.add(line.trim().toLowerCase());
		return true;
	}

	static byte[] readBytes(String file)
	{
		try
		{
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the file, which stops the loop.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			// A missing or unreadable file gives null, which every caller here checks.
			return null;
		}
	}

	static boolean writeBytes(File file, byte[] data)
	{
		try
		{
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Reads a .nbk file; null when it is not one. */
	static NoteBook read(String fileName)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName), "UTF-8"));
			try
			{
				// The first line must be exactly NBK1; an empty file reads null here and is
				// rejected too.
				if (!"NBK1".equals(in.readLine()))
					return null;
				NoteBook book = new NoteBook();
				String line;
				// The header ends at the first empty line, or at the end of the file.
				while ((line = in.readLine()) != null && line.length() > 0)
				{
					int eq = line.indexOf('=');
					// A line without '=' has eq = -1, so its key is "" and it is ignored.
					// "name=a=b" gives the key name and the value "a=b".
					String key = line.substring(0, Math.max(eq, 0));
					String value = unescape(line.substring(eq + 1));
					if (key.equals("name"))
						book.name = value;
					else if (key.equals("type"))
						book.type = value;
					else if (key.equals("modified"))
						book.modified = toInt(value);
					else if (key.equals("turns"))
					{
						// "".split would give one empty element and so a bogus lesson; "3,0,1"
						// gives {3, 0, 1}.
						String[] t = value.length() == 0 ? new String[0] : value.split(",");
						book.turns = new int[t.length];
						for (int i = 0; i < t.length; i++)
							book.turns[i] = toInt(t[i]);
					}
				}
				while ((line = in.readLine()) != null)
				{
					if (line.length() == 0)
						continue;
					// The limit -1 keeps trailing empty fields, so "w\t\t" gives three fields. A
					// note missing fields gets "" or 0 for them.
					String[] f = line.split("\t", -1);
					Note n = new Note();
					n.word = unescape(f[0]);
					n.explain = f.length > 1 ? unescape(f[1]) : "";
					n.mark = f.length > 2 ? unescape(f[2]) : "";
					n.modified = f.length > 3 ? toInt(f[3]) : 0;
					n.lesson = f.length > 4 ? toInt(f[4]) : 0;
					n.recited = f.length > 5 ? toInt(f[5]) : 0;
					n.misses = f.length > 6 ? toInt(f[6]) : 0;
					book.notes.add(n);
				}
				return book;
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Writes the notebook in the canonical form: the same content always gives the same bytes. */
	boolean write(String fileName)
	{
		// Same layout as read expects: NBK1, the key lines, an empty line, then one tab-separated
		// line per note.
		StringBuilder sb = new StringBuilder("NBK1\n");
		sb.append("name=").append(escape(name)).append('\n');
		sb.append("type=").append(escape(type)).append('\n');
		sb.append("modified=").append(modified).append('\n');
		sb.append("turns=");
		for (int i = 0; i < turns.length; i++)
			sb.append(i > 0 ? "," : "").append(turns[i]);
		sb.append("\n\n");
		for (Note n : notes)
			sb.append(escape(n.word)).append('\t').append(escape(n.explain)).append('\t')
					.append(escape(n.mark)).append('\t').append(n.modified).append('\t')
					.append(n.lesson).append('\t').append(n.recited).append('\t')
					.append(n.misses).append('\n');
		try
		{
			Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			out.write(sb.toString());
			out.close();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static int toInt(String s)
	{
		try
		{
			// Surrounding blanks are trimmed; anything that still isn't an int becomes 0.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String escape(String s)
	{
		// Backslashes are doubled first so the escapes added after them aren't doubled again; a
		// tab becomes backslash-t, which keeps fields and lines intact.
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char e = s.charAt(++i);
				// An unknown escape keeps the escaped character, so a doubled backslash gives one;
				// a single backslash at the very end is kept as is.
				c = e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
