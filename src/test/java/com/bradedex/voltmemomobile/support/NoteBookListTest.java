/*
 * Checks how NoteBookList merges .nbk files in the notebooks folder with the XML notebook list
 * kept at its offline cache path, and how NotebookListParser reads such a list. The tests expect a
 * cached list of en_basic_words, en_travel and en_office to exist before each test, because the
 * fetch test must delete it first. load() gives each test a new store built through the same fixed
 * call order. Local notebooks come from TestNotebooks, and replacement lists come from entry() and
 * writeList().
 */
package com.bradedex.voltmemomobile.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.TestNotebooks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class NoteBookListTest {
	/**
	 * Values go into the XML unescaped, so callers must escape them themselves, as the parser test
	 * does with "&amp;".
	 */
	private static String entry(String id, String name, String keyword, String url) {
		return "<notebook><bookname>" + id + "</bookname><description>" + name + "</description><keyword>" + keyword
				+ "</keyword><url>" + url + "</url></notebook>";
	}

	/**
	 * With gzip set, the bytes are compressed. That is how the categories test writes the offline
	 * cache, while the parser test reads a plain file.
	 */
	private static File writeList(File file, boolean gzip, String... entries) throws Exception {
		OutputStream out = new FileOutputStream(file);
		if (gzip)
			out = new GZIPOutputStream(out);
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>" + String.join("", entries) + "</list>").getBytes("UTF-8"));
		// Closing the outer stream also finishes the GZIP trailer and closes the file under it.
		out.close();
		return file;
	}

	/**
	 * Each test gets a new store through this one sequence, so the rows reflect only the files and
	 * cache as the test has just left them.
	 */
	private static NoteBookList load() {
		NoteBookList store = new NoteBookList();
		store.reset();
		store.loadLocalNotebooks();
		store.buildMergedList();
		store.markRecent();
		return store;
	}

	/**
	 * Ids come back in the store's current row order, which means after any keyword filter.
	 */
	private static List<String> ids(NoteBookList store) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < store.getCount(); i++)
			ids.add(store.getNotebookId(i));
		return ids;
	}

	@Test
	public void mergeMakesDownloadedPublicNotebooksLocalWithTheirListedName() throws Exception {
		// en_travel is also in the list. The expected total is 4 (3 listed plus "mine"), so the
		// downloaded copy merges into one local row that keeps the list's name.
		TestNotebooks.write("en_travel", "Travel Words", "ticket", "票");
		TestNotebooks.write("mine", "Mine", "cat", "猫");
		NoteBookList store = load();
		List<String> ids = ids(store);
		assertEquals(4, ids.size());
		// The two listed notebooks with no file fill positions 2 and 3, after the two local rows.
		assertEquals(Arrays.asList("en_basic_words", "en_office"), ids.subList(2, 4));
		int travel = ids.indexOf("en_travel");
		assertEquals("Travel Words", store.getNotebookName(travel));
		assertTrue(store.isLocal(travel));
		assertTrue(store.isLocal(ids.indexOf("mine")));
		assertEquals("http://sync.flashcards.example/public/nbk/en/en_office.nbk.gz", store.getDownloadUrl(3));
	}

	@Test
	public void categoriesAreUniqueNonEmptyKeywordsInListOrder() throws Exception {
		// Expected categories: "Daily" counts once, empty pieces from "||" and the trailing "|"
		// are dropped, the empty keyword of c adds nothing, and first appearance sets the order.
		writeList(new File(new NoteBookList().getOfflineCachePath()), true, entry("a", "A", "Work|Daily", "u"),
				entry("b", "B", "Daily||Travel|", "u"), entry("c", "C", "", "u"));
		assertEquals(Arrays.asList("Work", "Daily", "Travel"), load().getCategories());
	}

	@Test
	public void keywordFilterKeepsMatchingRowsAndEmptyShowsAll() {
		NoteBookList store = load();
		store.filterByKeyword("Daily");
		assertEquals(Arrays.asList("en_basic_words", "en_travel"), ids(store));
		assertEquals("http://sync.flashcards.example/public/nbk/en/en_travel.nbk.gz", store.getDownloadUrl(1));
		store.filterByKeyword("Recent"); // no local notebook is recent
		assertEquals(0, store.getCount());
		// An empty keyword clears the filter, leaving the three listed rows.
		store.filterByKeyword("");
		assertEquals(3, store.getCount());
	}

	@Test
	public void recentGoesToThreeLocalNotebooksEvenWithEqualTimes() throws Exception {
		// All four files get the same timestamp, so the expected count of 3 must hold even on a
		// tie. en_office has no file, so it can never be recent.
		for (int i = 0; i < 4; i++)
			new File(AppUtils.getNotebooksDir(), TestNotebooks.write("n" + i, "N", "a", "b")).setLastModified(1700000000000L);
		NoteBookList store = load();
		store.filterByKeyword("Recent");
		List<String> ids = ids(store);
		assertEquals(3, ids.size());
		assertFalse(ids.contains("en_office"));
	}

	@Test
	public void deleteRemovesFileAndRowButKeepsMissingOnes() throws Exception {
		TestNotebooks.write("en_travel", "Travel Words", "ticket", "票");
		NoteBookList store = load();
		store.filterByKeyword("Travel");
		store.deleteNotebook("en_travel");
		// en_office has no local file. The test expects this call to leave its row in place, while
		// the downloaded en_travel drops out of the list altogether.
		store.deleteNotebook("en_office");
		assertFalse(new File(AppUtils.getNotebooksDir(), "en_travel.nbk").exists());
		assertEquals(0, store.getCount()); // the filter's only notebook is gone
		store.filterByKeyword("");
		List<String> ids = ids(store);
		Collections.sort(ids);
		assertEquals(Arrays.asList("en_basic_words", "en_office"), ids);
	}

	@Test
	public void parserReadsEveryFieldOfEachNotebook() throws Exception {
		// The parser should turn "&amp;" back into "&" and return the keywords "A|B" unsplit.
		File xml = writeList(File.createTempFile("list", ".xml"), false, entry("x1", "Food &amp; Drink", "Daily", "http://h/x1"),
				entry("x2", "Second", "A|B", "http://h/x2"));
		List<?> books = new NotebookListParser(xml.getPath()).getNotebooks();
		assertEquals(2, books.size());
		NotebookInfo first = (NotebookInfo) books.get(0);
		assertEquals("x1", first.getNotebookId());
		assertEquals("Food & Drink", first.getNotebookName());
		assertEquals("Daily", first.getKeywords());
		assertEquals("http://h/x1", first.getDownloadUrl());
		assertEquals("A|B", ((NotebookInfo) books.get(1)).getKeywords());
	}

	@Test
	public void fetchParsesServerListAndCachesItOffline() {
		NoteBookList store = new NoteBookList();
		File offline = new File(store.getOfflineCachePath());
		// The delete succeeding shows a cache was there before, so the isFile check below proves
		// the fetch wrote a new one.
		assertTrue(offline.delete());
		assertTrue(store.fetchNotebookList());
		assertEquals(Arrays.asList("Basic", "Daily", "Travel", "Work"), store.getCategories());
		assertTrue(offline.isFile());
		// A new store loaded afterwards reads the freshly written cache.
		assertEquals(3, load().getCount());
	}
}
