/*
 * Owns the app's single NoteBook and turns lesson ids into display names and word-list filters.
 * Positive ids are scheduled lessons named by the notebook, 0 gets a fixed error name, and
 * negative ids pick built-in lists. getNotebook builds the notebook on first use, so both lesson
 * helpers can trigger that setup.
 */
package com.bradedex.voltmemomobile.holders;

import android.content.Context;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.support.AppUtils;

public class NoteBookHolder
{

	private static NoteBook notebook = null;

	public static NoteBook getNotebook()
	{
		if (notebook == null)
		{
			// Initial runs first, then the voice directory and the voice hash list are supplied;
			// release disposes the notebook and drops it, so the next call repeats this whole
			// setup.
			notebook = new NoteBook();
			notebook.Initial();
			notebook.SetVoiceDir(AppUtils.getVoiceDir());
			notebook.OpenVocList(AppUtils.getVoiceHashListDir());
		}
		return notebook;
	}

	public static void release()
	{
		if (notebook != null)
		{
			notebook.Dispose();
			notebook = null;
		}
	}

	public static String getLessonName(int lessonId)
	{
		String name = ""; // initial value will not be used
		if (lessonId > 0)
		{
			name = getNotebook().ScheduleLessonName(lessonId);
		}
		else if (lessonId == 0)
		{
			name = "Error Lesson";
		}
		else
		{
			Context ctx = BradeDexApplication.getAppContext();
			// Negative ids not listed below, such as -1 or -4, fall through to the advanced-list
			// name.
			switch (lessonId)
			{
			case -5:
				name = ctx.getString(R.string.sch_mark_list);
				break;
			case -3:
				name = ctx.getString(R.string.sch_nearyly_forgoten_list);
				break;
			case -6:
				name = ctx.getString(R.string.sch_today_list);
				break;
			case -9:
				name = ctx.getString(R.string.sch_hard_word_list);
				break;
			case -10:
				name = ctx.getString(R.string.sch_similar_words_list);
				break;
			case -11:
				name = ctx.getString(R.string.sch_front_derive_words_list);
				break;
			case -12:
				name = ctx.getString(R.string.sch_tail_derive_words_list);
				break;
			case -13:
				name = ctx.getString(R.string.sch_near_day_list);
				break;
			default:
				name = ctx.getString(R.string.sch_advace_list);
				break;
			}
		}
		return name;
	}

	public static void applyLessonFilter(int lessonId)
	{
		NoteBook notebook = NoteBookHolder.getNotebook();
		// Most list ids clear the show list and apply a named advanced filter; -3 and -9 instead
		// pass the id to ScheduleAct, and any other id, including a positive lesson id, leaves the
		// notebook unchanged.
		switch (lessonId)
		{
		case -5:
		{ // mark
			notebook.ResetShowList();
			notebook.AdvanceFilter("show_mark_in_order");
		}
			break;
		case -6:
		{ // today's word
			notebook.ResetShowList();
			notebook.AdvanceFilter("words_of_today");
		}
			break;
		case -3:
		{ // nearly forgotten
			notebook.ScheduleAct(new int[] { -3 }, 1);
		}
			break;
		case -13:
		{ // These words in near days
			notebook.ResetShowList();
			notebook.AdvanceFilter("words_in_near_day");
		}
			break;
		case -12:
		{ // tail_derive_words_among_learned
			notebook.ResetShowList();
			notebook.AdvanceFilter("tail_derive_words_among_learned");
		}
			break;
		case -11:
		{ // front_derive_words_among_learned
			notebook.ResetShowList();
			notebook.AdvanceFilter("front_derive_words_among_learned");
		}
			break;
		case -10:
		{ // similar_words_among_learned
			notebook.ResetShowList();
			notebook.AdvanceFilter("similar_words_among_learned");
		}
			break;
		case -9:
		{ // hard words
			notebook.ScheduleAct(new int[] { -9 }, 1);
		}
			break;
		default:
			break;
		}
	}
}
