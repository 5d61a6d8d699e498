package com.bradedex.voltmemomobile.PackCore;

import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One recitation round over words of a notebook's show list. The word in front of the round is
 * the current one: a right answer takes it out of the round, a wrong one puts it back
 * requeueDistance places later. ApplyChange writes what the round learned into the notebook.
 */
public class Recite
{
	private NoteBook book;
	private List<Integer> round = new ArrayList<Integer>();
	// show index -> wrong answers in this round, for every word answered since the last ApplyChange
	private Map<Integer, Integer> answered = new LinkedHashMap<Integer, Integer>();
	private int[] lessons = new int[0];
	private int current, requeueDistance;
	private long startTime;
	private boolean turnCounted;
	private Random random = new Random();

	public void Initial()
	{
		book = null;
		round.clear();
		answered.clear();
		lessons = new int[0];
		current = 0;
		turnCounted = false;
	}

	public void Dispose()
	{
		Initial();
	}

	/**
	 * wordIdx are show-list indices of the notebook, lessonIds the lessons recited (their turn
	 * grows when the round ends). resendSeconds and the string are not used.
	 */
	public void Set(NoteBook notebook, int[] wordIdx, int requeueDistance, int resendSeconds, String unused,
			int[] lessonIds)
	{
		Initial();
		book = notebook;
		for (int idx : wordIdx)
			round.add(idx);
		current = round.isEmpty() ? 0 : round.get(0);
		this.requeueDistance = requeueDistance;
		lessons = lessonIds;
		startTime = SystemClock.elapsedRealtime();
	}

	/** Recall, prepare and reading time in 100 ms ticks (the app's defaults). */
	public int[] CurrentMode()
	{
		return new int[] { 75, 5, 30 };
	}

	public String RightWordGet()
	{
		return round.isEmpty() ? "" : book.ReadWord(current);
	}

	public String RightExplainGet()
	{
		return round.isEmpty() ? "" : book.ReadExplain(current);
	}

	/** A random explanation of another note of the notebook that differs from the right one. */
	public String WrongExplainGet()
	{
		String right = RightExplainGet();
		List<String> others = new ArrayList<String>();
		for (NoteBook.Note n : book.notes)
			if (!n.explain.equals(right))
				others.add(n.explain);
		return others.isEmpty() ? "" : others.get(random.nextInt(others.size()));
	}

	public int GetRightNoteBookIdx()
	{
		return current;
	}

	public void ChooseRight()
	{
		if (!answered.containsKey(current))
			answered.put(current, 0);
		round.remove(0);
		if (!round.isEmpty())
			current = round.get(0);
	}

	public void ChooseWrong()
	{
		Integer misses = answered.get(current);
		answered.put(current, misses == null ? 1 : misses + 1);
		Integer index = round.remove(0);
		round.add(Math.min(requeueDistance, round.size()), index);
		current = round.get(0);
	}

	public int GetDataSize()
	{
		return round.size();
	}

	public void MarkToggle()
	{
		book.MarkToggle(current);
		book.UpdateModifiedTime(current);
	}

	public int MinuteCosted()
	{
		return (int) ((SystemClock.elapsedRealtime() - startTime) / DateUtils.MINUTE_IN_MILLIS);
	}

	/**
	 * Every word answered since the last call gets recited = now and misses = its wrong answers in
	 * this round; once the round is over, each recited lesson's turn grows by one (once).
	 */
	public void ApplyChange()
	{
		for (Map.Entry<Integer, Integer> e : answered.entrySet())
		{
			NoteBook.Note n = book.show.get(e.getKey());
			n.recited = NoteBook.now();
			n.misses = e.getValue();
		}
		answered.clear();
		if (round.isEmpty() && !turnCounted)
		{
			turnCounted = true;
			for (int lesson : lessons)
			{
				int index = book.LessonToIndex(lesson);
				if (lesson > 0 && index < book.turns.length)
					book.turns[index]++;
			}
		}
	}
}
