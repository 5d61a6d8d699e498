/*
 * Checks the notebook core against real files. Notebooks written by TestNotebooks into the app's
 * notebook folder are opened, edited by show index, split into lessons, filtered, saved and
 * reopened. Voice and image caches, the gzip helpers and the modified time kept in the header are
 * exercised on temporary files. Helpers open a book after Initial, list the shown words in order,
 * and build tab-separated note fields.
 */
package com.bradedex.voltmemomobile.PackCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NoteBookTest {
	/**
	 * The hash the notebook uses for "apple": WordToHashPath("apple") is expected to give its
	 * first two characters, a slash, then the whole hash.
	 */
	static final String APPLE_MD5 = "1f3870be274f6c49b3e31a0c6728957f";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static NoteBook open(String name) {
		NoteBook book = new NoteBook();
		book.Initial();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + name));
		return book;
	}

	static List<String> shown(NoteBook book) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < book.ShowSize(); i++)
			words.add(book.ReadWord(i));
		return words;
	}

	/**
	 * E.g. note("x", "", 100, 2) gives "x\t\t0\t0\t100\t2": explanation, mark, two zero fields,
	 * recited time and miss count.
	 */
	static String note(String explain, String mark, int recited, int misses) {
		return explain + "\t" + mark + "\t0\t0\t" + recited + "\t" + misses;
	}

	File file(String name, byte[] data) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void editsByShowIndexAreSavedAndReopened() throws IOException {
		// The explanation is written with escaped \t and \n, and ReadExplain must return a real
		// tab and newline.
		String name = TestNotebooks.write("edit", "My Book", "apple", "苹果", "book", "书\\tline\\nnext", "water", "水");
		NoteBook book = open(name);
		assertEquals("My Book", book.GetBookName());
		assertEquals("书\tline\nnext", book.ReadExplain(1));
		// Renaming to a word already in the book is refused and leaves the word unchanged, while
		// renaming a word to itself succeeds.
		assertFalse(book.ModifyWord(0, "water"));
		assertEquals("apple", book.ReadWord(0));
		assertTrue(book.ModifyWord(0, "apple"));
		assertTrue(book.ModifyWord(0, "pear"));
		book.ModifyExplain(0, "梨");
		// Index 2 (water) is marked once and index 1 twice, so its mark cancels; erasing index 1
		// (book) then leaves pear and a marked water.
		book.MarkToggle(2);
		book.MarkToggle(1);
		book.MarkToggle(1);
		book.EraseNote(1);
		assertEquals(2, book.ShowSize());
		assertTrue(book.jBookSave());

		NoteBook again = open(name);
		assertEquals(2, again.ShowSize());
		assertEquals("pear", again.ReadWord(0));
		assertEquals("梨", again.ReadExplain(0));
		assertEquals("", again.ReadPureMark(0));
		assertEquals("water", again.ReadWord(1));
		assertTrue(again.ReadPureMark(1).contains("m"));
		String path = AppUtils.getNotebooksDir() + name;
		// Saving stamps the header with the current second, checked to within five seconds.
		assertTrue(Math.abs(ToolKit.getModifiedTimeEx(path) - System.currentTimeMillis() / 1000) < 5);

		// A file with an NBK2 header and a file that does not exist both fail to open.
		assertFalse(new NoteBook().jBookOpen(file("bad.nbk", "NBK2\nname=x\n\na\tb\n".getBytes("UTF-8")).getPath()));
		assertFalse(new NoteBook().jBookOpen(AppUtils.getNotebooksDir() + "missing.nbk"));
	}

	@Test
	public void scheduleSplitsLessonsAndRecommendsLeastRecited() throws IOException {
		String name = TestNotebooks.write("sched", "S", "a1", note("x", "", 100, 2), "a2", "x", "a3", "x", "a4", "x", "a5", "x");
		NoteBook book = open(name);
		assertEquals(0, book.ScheduleSize());
		// Before a schedule is made there are no lessons and the recommendation is 0.
		assertEquals(0, book.RecommendLesson());
		// Lessons of two split the five words into {a1,a2}, {a3,a4} and {a5}, which ScheduleAct
		// numbers from 1.
		book.MakeSchedule(2);
		assertEquals(3, book.ScheduleSize());
		book.ScheduleAct(new int[] { 2 }, 0);
		assertEquals(Arrays.asList("a3", "a4"), shown(book));
		// Several lessons show their words in notebook order, whatever the order of the array.
		book.ScheduleAct(new int[] { 3, 1 }, 0);
		assertEquals(Arrays.asList("a1", "a2", "a5"), shown(book));
		// a1 now reads zero recited time and zero misses, although its note held 100 and 2.
		assertEquals(0, book.ReadRecitedTime(0));
		assertEquals(0, book.ReadMisses(0));
		book.ScheduleAct(new int[] { -9 }, 1);
		assertEquals(0, book.ShowSize());
		book.jBookSave();

		String text = new String(Files.readAllBytes(new File(AppUtils.getNotebooksDir(), name).toPath()), "UTF-8");
		// Three fresh lessons are saved as one turn count each, all zero.
		assertTrue(text.contains("\nturns=0,0,0\n"));
		Files.write(new File(AppUtils.getNotebooksDir(), name).toPath(),
				text.replace("turns=0,0,0", "turns=2,1,1").getBytes("UTF-8"));
		NoteBook again = open(name);
		// With turns 2,1,1 the recommendation is lesson 2, the first of the least recited ones.
		assertEquals(2, again.RecommendLesson());
		// ScheduleTurn takes a zero-based lesson index, while ScheduleAct takes one-based lesson
		// numbers.
		assertEquals(2, again.ScheduleTurn(0));
		again.ScheduleAct(new int[] { 3 }, 0);
		assertEquals(Arrays.asList("a5"), shown(again));
	}

	@Test
	public void advancedListsFollowTheirRules() throws IOException {
		// Recited times are in seconds: bat is ten days old, wildcat two days old, and dog and
		// dogs were never recited.
		int now = (int) (System.currentTimeMillis() / 1000);
		String name = TestNotebooks.write("filters", "F",
				"cat", note("猫", "m", now, 1),
				"cats", note("猫们", "", now, 0),
				"bat", note("蝙蝠", "", now - 10 * 86400, 0),
				"wildcat", note("野猫", "", now - 2 * 86400, 0),
				"dog", note("狗", "m", 0, 0),
				"dogs", note("狗们", "", 0, 0));
		// The holder's shared notebook is opened because applyLessonFilter acts on that one.
		NoteBook book = NoteBookHolder.getNotebook();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + name));
		// Each list number is paired by position with the words it must show, in notebook order.
		int[] lists = { -5, -6, -13, -3, -9, -10, -11, -12 };
		String[] expected = { "[cat, dog]", "[cat, cats]", "[cat, cats, wildcat]", "[bat]", "[cat]",
				"[cat, cats, bat]", "[wildcat]", "[cats]" };
		for (int k = 0; k < lists.length; k++) {
			NoteBookHolder.applyLessonFilter(lists[k]);
			assertEquals("list " + lists[k], expected[k], shown(book).toString());
		}
	}

	@Test
	public void voicesFollowTheHashListAndStoredFiles() throws IOException {
		File lists = tmp.newFolder("lists");
		// The empty line is not counted, so the count is two; notes.txt is not read as a voice
		// list.
		Files.write(new File(lists, "en_voice.lst").toPath(), (APPLE_MD5 + "\n\nABCDEF\n").getBytes("UTF-8"));
		Files.write(new File(lists, "notes.txt").toPath(), "0123\n".getBytes("UTF-8"));
		NoteBook book = new NoteBook();
		book.Initial();
		book.SetVoiceDir(tmp.newFolder("voice").getPath());
		assertTrue(book.OpenVocList(lists.getPath()));
		assertEquals(2, book.HashVoiceCount());
		assertTrue(book.VocDataExistInList("apple"));
		assertFalse(book.VocDataExistInList("book"));
		assertEquals("1f/" + APPLE_MD5, book.WordToHashPath("apple"));

		// With no stored file the voice data is an empty array, not null.
		assertEquals(0, book.GetVocData("apple").length);
		assertFalse(book.AddVoiceData(new File(lists, "none.mp3").getPath(), "apple"));
		byte[] mp3 = { 'I', 'D', '3', 4, 0 };
		assertTrue(book.AddVoiceData(file("dl.mp3", mp3).getPath(), "apple"));
		assertArrayEquals(mp3, book.GetVocData("apple"));
		// The file is copied into the voice folder at the hash path with .mp3 appended.
		assertTrue(new File(tmp.getRoot(), "voice/1f/" + APPLE_MD5 + ".mp3").exists());
		assertEquals(0, book.GetVocData("book").length);
	}

	/**
	 * E.g. "旧" is 3 UTF-8 bytes, so the record is the int 3, those 3 bytes, then the image bytes.
	 */
	static byte[] dat(String text, byte[] image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] t = text.getBytes("UTF-8");
		out.writeInt(t.length);
		out.write(t);
		out.write(image);
		return bytes.toByteArray();
	}

	@Test
	public void imageDataIsListedCachedAndParsed() throws IOException {
		File lists = tmp.newFolder("img");
		Files.write(new File(lists, "en_image.lst").toPath(), (APPLE_MD5 + "\n").getBytes("UTF-8"));
		String cache = new File(tmp.getRoot(), "images.cache").getPath();
		CacheImageExplanation images = new CacheImageExplanation();
		images.Initial();
		assertTrue(images.LoadImgList(lists.getPath(), "en"));
		// A language with no list file fails, and loading "en" again still leaves one entry.
		assertFalse(images.LoadImgList(lists.getPath(), "fr"));
		images.LoadImgList(lists.getPath(), "en");
		assertEquals(1, images.ImageCount());
		assertTrue(images.ImageExist("apple", 1));
		assertFalse(images.ImageExist("book", 1));
		assertEquals("1f/" + APPLE_MD5, images.GetDataUrl("apple", 1));

		assertTrue(images.OpenData(cache));
		assertFalse(images.FindImageMatch("apple", 1));
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2 };
		// The record claims 9 text bytes but carries only one, so AddImageData rejects it.
		byte[] broken = { 0, 0, 0, 9, 'a' };
		assertFalse(images.AddImageData(file("bad.dat", broken).getPath(), "apple", 1));
		assertTrue(images.AddImageData(file("old.dat", dat("旧", new byte[] { 1 })).getPath(), "apple", 1));
		// A second add for the same word replaces the first: the reopened cache returns the newer
		// text and image.
		assertTrue(images.AddImageData(file("a.dat", dat("一种水果", png)).getPath(), "apple", 1));

		CacheImageExplanation reopened = new CacheImageExplanation();
		reopened.Initial();
		// A fresh instance reading the same cache file proves the data was written to disk.
		assertTrue(reopened.OpenData(cache));
		assertTrue(reopened.FindImageMatch("apple", 1));
		assertEquals("一种水果", reopened.GetExplanation());
		assertEquals(png.length, reopened.ImageSize());
		assertArrayEquals(png, reopened.GetImage());
		assertFalse(reopened.FindImageMatch("book", 1));
	}

	@Test
	public void gzipRoundTripIsPlainGzip() throws IOException {
		byte[] data = "NBK1\nname=单词\n".getBytes("UTF-8");
		File plain = file("a.nbk", data);
		File packed = new File(tmp.getRoot(), "a.nbk.gz");
		File back = new File(tmp.getRoot(), "b.nbk");
		// The output is plain gzip, so java.util.zip reads it back unchanged.
		assertTrue(ToolKit.compress_file(plain.getPath(), packed.getPath()));
		GZIPInputStream in = new GZIPInputStream(new FileInputStream(packed));
		byte[] read = new byte[64];
		int n = in.read(read);
		in.close();
		assertEquals(new String(data, "UTF-8"), new String(read, 0, n, "UTF-8"));
		assertTrue(ToolKit.decompress_file(packed.getPath(), back.getPath()));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		// Decompressing a file that is not gzip fails.
		assertFalse(ToolKit.decompress_file(plain.getPath(), new File(tmp.getRoot(), "c").getPath()));
	}

	@Test
	public void ownModifiedTimeLivesInTheHeader() throws IOException {
		String path = AppUtils.getNotebooksDir() + TestNotebooks.write("time", "T", "apple", "苹果");
		// TestNotebooks writes a header modified time of 1700000000, and getModifiedTimeEx reads
		// it back.
		assertEquals(1700000000, ToolKit.getModifiedTimeEx(path));
		assertTrue(ToolKit.setModifiedTimeEx(path, 1234));
		assertEquals(1234, ToolKit.getModifiedTimeEx(path));
		// Rewriting the header time leaves the notebook body intact.
		assertEquals("苹果", open("time.nbk").ReadExplain(0));
		assertTrue(ToolKit.updateModifiedTimeEx(path));
		assertTrue(Math.abs(ToolKit.getModifiedTimeEx(path) - System.currentTimeMillis() / 1000) < 5);
		// Cleaning sets the time to 0. On a missing file, cleaning reports success and the time
		// reads 0, but setting a time fails.
		assertTrue(ToolKit.cleanModifiedTimeEx(path));
		assertEquals(0, ToolKit.getModifiedTimeEx(path));
		String gone = AppUtils.getNotebooksDir() + "gone.nbk";
		assertTrue(ToolKit.cleanModifiedTimeEx(gone));
		assertEquals(0, ToolKit.getModifiedTimeEx(gone));
		assertFalse(ToolKit.setModifiedTimeEx(gone, 5));
	}
}
