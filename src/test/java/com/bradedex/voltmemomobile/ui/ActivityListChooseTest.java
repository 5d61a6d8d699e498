/*
 * Exercises ActivityListChoose on a notebook scheduled one word per lesson: the groups of its
 * sticky-header list collapse and expand, a lesson is locked, an empty list is refused, and a
 * chosen lesson goes through ActivityWordsView and back. Before each test, the shared notebook
 * from NoteBookHolder is opened, scheduled and saved, and then the activity is built, so the
 * screen reads that same notebook. Rows are looked up as child views by position, which needs
 * every row laid out.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The very tall screen lets all 13 and more rows be laid out at once, so getChildAt(position)
 * finds each of them.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ActivityListChooseTest {
	ActivityListChoose screen;

	// 11 words, one a lesson: lessons 1..11; rows: recommended (lesson 1), lessons 1..11, then the advanced lists
	@Before
	public void openScheduledNotebook() throws Exception {
		// Word/explanation pairs w0/e0 … w10/e10 for TestNotebooks.write.
		String[] notes = new String[22];
		for (int i = 0; i < 11; i++) {
			notes[2 * i] = "w" + i;
			notes[2 * i + 1] = "e" + i;
		}
		NoteBook book = NoteBookHolder.getNotebook();
		assertTrue(book.jBookOpen(AppUtils.getNotebooksDir() + TestNotebooks.write("lessons", "L", notes)));
		// One word per lesson, so lesson n holds only the word w(n−1).
		book.MakeSchedule(1);
		book.jBookSave();
		screen = Robolectric.buildActivity(ActivityListChoose.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	WrapperView row(int position) {
		// Each child wraps its item and, where a group begins, that group's header.
		return (WrapperView) screen.expandableList.getWrappedList().getChildAt(position);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	int arrow(View header) {
		// The resource id the arrow's drawable was created from tells right (collapsed) from down
		// (expanded).
		return shadowOf(((ImageView) header.findViewById(R.id.arrow_IV)).getDrawable()).getCreatedFromResId();
	}

	void click(int position) {
		shadowOf(screen.expandableList.getWrappedList()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupsCollapseAndExpandByHeaderTap() {
		// At first, the recommended group is open and the lesson group is collapsed: row 5's item
		// is GONE and its arrow points right.
		assertEquals("推荐课程", text(row(0).getHeader(), R.id.titleTextView));
		assertEquals("Lesson 1", text(row(0).getItem(), R.id.listNameTextView));
		assertEquals("课程列表", text(row(1).getHeader(), R.id.titleTextView));
		assertEquals("Lesson 11", text(row(11).getItem(), R.id.listNameTextView));
		assertEquals("高级列表", text(row(12).getHeader(), R.id.titleTextView));
		assertEquals("已标记的单词", text(row(12).getItem(), R.id.listNameTextView));
		assertEquals(View.VISIBLE, row(0).getItem().getVisibility());
		assertEquals(View.GONE, row(5).getItem().getVisibility());
		assertEquals(R.drawable.arrow_right, arrow(row(1).getHeader()));

		// Tapping the lessons header expands that group, and the arrow turns down.
		row(1).getHeader().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.expandableList.isHeaderCollapsed(1));
		assertEquals(View.VISIBLE, row(5).getItem().getVisibility());
		assertEquals(R.drawable.arrow_down, arrow(row(1).getHeader()));
		// the redrawn header takes its arrow from the adapter, which must agree with the list
		screen.lessonAdapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.arrow_down, arrow(row(1).getHeader()));

		// Tapping the recommended header collapses it. After a redraw, its arrow must point right
		// again.
		row(0).getHeader().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.expandableList.isHeaderCollapsed(0));
		assertEquals(View.GONE, row(0).getItem().getVisibility());
		screen.lessonAdapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.arrow_right, arrow(row(0).getHeader()));
	}

	@Test
	public void lessonTenIsLockedAndOpensPurchaseDialog() {
		// Row n is Lesson n, so Lesson 9 is open and Lesson 10 shows the lock.
		assertEquals(View.GONE, row(9).getItem().findViewById(R.id.listLockImageView).getVisibility());
		assertEquals(View.VISIBLE, row(10).getItem().findViewById(R.id.listLockImageView).getVisibility());
		// Tapping the locked lesson opens the purchase dialog and starts no activity.
		click(10);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("购买"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void notebookWithoutScheduleListsOnlyTheRecommendedLesson() throws Exception {
		// The notebook is opened without MakeSchedule, so a newly built screen has a single row.
		assertTrue(NoteBookHolder.getNotebook().jBookOpen(AppUtils.getNotebooksDir() + TestNotebooks.write("plain", "P", "a", "b")));
		screen = Robolectric.buildActivity(ActivityListChoose.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.expandableList.getWrappedList().getCount());
	}

	@Test
	public void emptyListShowsToast() {
		// Row 12 is the first advanced list, which is empty here, so a toast is shown and nothing
		// starts.
		click(12);
		assertEquals("该列表中没有单词", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void lessonOpensWordsAndChooseReturnsIt() {
		// Row 2 is Lesson 2. The words screen is started for a result with lesson 2, and the
		// notebook now shows only w1.
		click(2);
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ActivityWordsView.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(2, opened.intent.getIntExtra("com.bradedex.voltmemomobile.CHECK_WORDS_IN_LESSON_NAME", 0));
		assertEquals(1, NoteBookHolder.getNotebook().ShowSize());
		assertEquals("w1", NoteBookHolder.getNotebook().ReadWord(0));

		ActivityWordsView words = Robolectric.buildActivity(ActivityWordsView.class, opened.intent).setup().get();
		// The choose button finishes the words screen with the lesson under I_GET_LESSON.
		words.findViewById(R.id.chooseButton).performClick();
		assertTrue(words.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(words).getResultCode());
		Intent chosen = shadowOf(words).getResultIntent();
		assertEquals(2, chosen.getIntExtra("com.bradedex.voltmemomobile.I_GET_LESSON", 0));

		// Handing that result back makes the list screen finish too, passing the same lesson on.
		shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, chosen);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("com.bradedex.voltmemomobile.I_GET_LESSON", 0));
	}
}
