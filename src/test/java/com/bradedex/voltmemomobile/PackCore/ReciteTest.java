/*
 * Drives Recite sessions over notebooks written by TestNotebooks. The recite helper builds a
 * session over every shown word, in show order, for the given lesson numbers. Each test then
 * answers with ChooseRight or ChooseWrong and checks which word comes next, how many words remain,
 * and what ApplyChange writes back to the notebook.
 */
package com.bradedex.voltmemomobile.PackCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.support.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ReciteTest {
	private NoteBook open(String file) {
		NoteBook book = new NoteBook();
		book.Initial();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + file));
		return book;
	}

	private Recite recite(NoteBook book, int[] lessons) {
		// Passes every show index 0..n-1, so the session covers exactly the words currently shown.
		int[] idx = new int[book.ShowSize()];
		for (int i = 0; i < idx.length; i++)
			idx[i] = i;
		Recite recite = new Recite();
		recite.Initial();
		recite.Set(book, idx, 2, 10, "", lessons);
		return recite;
	}

	@Test
	public void rightAnswerLeavesWrongComesBackAfterTwoOthers() throws Exception {
		Recite r = recite(open(TestNotebooks.write("r1", "R", "a", "1", "b", "2", "c", "3", "d", "4")), new int[0]);
		assertEquals("a", r.RightWordGet());
		assertEquals("1", r.RightExplainGet());
		// A wrong answer keeps a in the session (still 4 words) and places it behind two others: b
		// and c come first, then a.
		r.ChooseWrong();
		assertEquals(4, r.GetDataSize());
		assertEquals("b", r.RightWordGet());
		assertEquals(1, r.GetRightNoteBookIdx());
		r.ChooseRight();
		r.ChooseRight();
		assertEquals(2, r.GetDataSize());
		assertEquals("a", r.RightWordGet());
		r.ChooseRight();
		// With only d left, a wrong answer brings d straight back.
		r.ChooseWrong();
		assertEquals("d", r.RightWordGet());
		r.ChooseRight();
		assertEquals(0, r.GetDataSize());
	}

	@Test
	public void wrongExplanationIsNeverTheRightOne() throws Exception {
		Recite r = recite(open(TestNotebooks.write("r2", "R", "a", "x", "b", "y", "c", "x", "d", "z")), new int[0]);
		boolean sawY = false, sawZ = false;
		// In 200 draws both other explanations appear, and c's "x", which equals a's, is never
		// offered.
		for (int i = 0; i < 200; i++) {
			String wrong = r.WrongExplainGet();
			assertNotEquals("x", wrong);
			sawY |= wrong.equals("y");
			sawZ |= wrong.equals("z");
		}
		assertTrue(sawY && sawZ);
		Recite same = recite(open(TestNotebooks.write("r3", "R", "a", "x", "b", "x")), new int[0]);
		// When every explanation equals the right one, no wrong explanation exists and an empty
		// string comes back.
		assertEquals("", same.WrongExplainGet());
	}

	@Test
	public void applyChangeStoresLearningStateTurnAndHardList() throws Exception {
		String file = TestNotebooks.write("r4", "R", "a", "1", "b", "2", "c", "3");
		NoteBook book = open(file);
		// Lessons of two put a and b in lesson 1 and c in lesson 2, and lesson 1 is then shown.
		book.MakeSchedule(2);
		book.jBookSave();
		book.ScheduleAct(new int[] { 1 }, 1);
		Recite r = recite(book, new int[] { 1 });
		r.ChooseWrong();
		r.ChooseRight();
		r.ApplyChange();
		book.jBookSave();

		NoteBook saved = open(file);
		// Because a was missed, lesson 1's turn stays 0. Both seen words get a recited time and c
		// gets none, only a counts a miss, and list -9 then shows a alone.
		assertEquals(0, saved.ScheduleTurn(0));
		assertTrue(saved.ReadRecitedTime(0) > 0 && saved.ReadRecitedTime(1) > 0);
		assertEquals(0, saved.ReadRecitedTime(2));
		assertEquals(1, saved.ReadMisses(0));
		assertEquals(0, saved.ReadMisses(1));
		saved.ScheduleAct(new int[] { -9 }, 1);
		assertEquals(1, saved.ShowSize());
		assertEquals("a", saved.ReadWord(0));

		saved.ScheduleAct(new int[] { 1 }, 1);
		r = recite(saved, new int[] { 1 });
		r.ChooseRight();
		r.ChooseRight();
		r.ApplyChange();
		// After all words are answered right, lesson 1 gains one turn even though ApplyChange is
		// called twice, and list -9 becomes empty.
		r.ApplyChange();
		saved.jBookSave();
		NoteBook again = open(file);
		assertEquals(1, again.ScheduleTurn(0));
		assertEquals(0, again.ScheduleTurn(1));
		again.ScheduleAct(new int[] { -9 }, 1);
		assertEquals(0, again.ShowSize());
	}
}
