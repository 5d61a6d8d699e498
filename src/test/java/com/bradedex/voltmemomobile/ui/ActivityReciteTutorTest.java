/*
 * Checks the recitation tutor: ActivityRecite launches it only while the tutor-shown setting is
 * unset, pausing itself and setting the flag, and the tutor's seven-page ViewPager moves one page
 * per swipe and closes on a tap only on its last page. swipe and tap build raw MotionEvents and
 * advance the paused looper, so the pager's own gesture handling decides the page.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.bradedex.voltmemomobile.AppTestRunner;
import com.bradedex.voltmemomobile.TestNotebooks;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ActivityReciteTutorTest {
	@Test
	public void tutorOpensOnFirstRecitationOnly() throws Exception {
		String file = TestNotebooks.write("tutor", "Tutor", "alpha", "甲", "beta", "乙");
		assertTrue(NoteBookHolder.getNotebook().jBookOpen(AppUtils.getNotebooksDir() + file));
		NoteBookHolder.getNotebook().MakeSchedule(40);
		// Activates lesson 1 as ActivityReciteTest's start does, but leaves the tutor-shown flag
		// unset.
		NoteBookHolder.getNotebook().ScheduleAct(new int[] { 1 }, 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecite.class)
				.putExtra("com.bradedex.voltmemomobile.I_RECITE_LESSON", 1);
		ActivityRecite recite = Robolectric.buildActivity(ActivityRecite.class, intent).setup().get();
		assertEquals(ActivityReciteTutor.class.getName(),
				shadowOf(recite).getNextStartedActivity().getComponent().getClassName());
		// The recite screen starts paused, with its button offering to continue.
		assertEquals("继续", recite.pauseButton.getText().toString());
		assertTrue(AppSettings.isReciteTutorShown());
		// A second launch with the same intent sees the flag set and starts nothing.
		ActivityRecite again = Robolectric.buildActivity(ActivityRecite.class, intent).setup().get();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	private static void touch(ViewPager pager, long down, int action, float x) {
		// Every event of one gesture shares the same down time; y is mid-height, so only x varies.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, pager.getHeight() / 2f, 0);
		pager.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void swipe(ViewPager pager) {
		long down = SystemClock.uptimeMillis();
		float w = pager.getWidth();
		touch(pager, down, MotionEvent.ACTION_DOWN, w * 0.9f);
		// Eight moves of a tenth of the width, 10 ms apart, go from 90% to 10% of the width;
		// moving right to left gives the pager enough distance and speed to go to the next page.
		for (int i = 1; i <= 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(pager, down, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i));
		}
		touch(pager, down, MotionEvent.ACTION_UP, w * 0.1f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// no drawing here: settle the scroll the way each frame would
		pager.computeScroll();
		pager.computeScroll();
	}

	/**
	 * Down and up at the same point with no move make a tap.
	 */
	private static void tap(ViewPager pager) {
		long down = SystemClock.uptimeMillis();
		touch(pager, down, MotionEvent.ACTION_DOWN, pager.getWidth() / 2f);
		touch(pager, down, MotionEvent.ACTION_UP, pager.getWidth() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void sevenPagesSwipeAndTapOnLastPageCloses() {
		ActivityReciteTutor tutor = Robolectric.buildActivity(ActivityReciteTutor.class).setup().get();
		ViewPager pager = tutor.tutorPager;
		assertEquals(7, pager.getAdapter().getCount());
		assertTrue(pager.getWidth() > 0);
		// A tap on the first page does not close the tutor.
		tap(pager);
		assertFalse(tutor.isFinishing());
		for (int page = 1; page <= 6; page++) {
			swipe(pager);
			assertEquals(page, pager.getCurrentItem());
		}
		// A swipe on the last page stays on page 6.
		swipe(pager);
		assertEquals(6, pager.getCurrentItem());
		tap(pager);
		assertTrue(tutor.isFinishing());
	}
}
