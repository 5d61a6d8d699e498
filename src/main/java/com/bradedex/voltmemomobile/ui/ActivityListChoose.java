/*
 * Shows lessons in an expandable sticky-header list and opens the tapped one, after an integrity
 * check at startup. A tap is mapped to a lesson number: numbers of 10 or more need checkMainKey to
 * pass or a purchase dialog appears, positive numbers are scheduled as a one-lesson filter,
 * negative ones go to applyLessonFilter. If the notebook then shows no words a toast says so;
 * otherwise ActivityWordsView opens with request code 3, and its chosen lesson is passed back to
 * this activity's caller.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.LessonListAdapter;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.IntegrityChecker;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ActivityListChoose extends ActionBarActivity implements
		AdapterView.OnItemClickListener {

	ExpandableStickyListHeadersListView expandableList;
	LessonListAdapter lessonAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, so the check happens ahead of any list setup.
		IntegrityChecker.verifyIntegrity();
		setContentView(R.layout.activity_list_choose);
		lessonAdapter = new LessonListAdapter(this);
		expandableList = (ExpandableStickyListHeadersListView) findViewById(R.id.headerList);
		expandableList.setAdapter(lessonAdapter);
		expandableList.setOnItemClickListener(this);
		expandableList.setOnHeaderClickListener(new HeaderClickListener(this));
		// The collapse state is set up after the adapter is attached. Then group 0 is expanded
		// and groups 1 and 2 are collapsed.
		lessonAdapter.initCollapseState();
		expandableList.expand(0L);
		expandableList.collapse(1L);
		expandableList.collapse(2L);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions no longer match lesson numbers once groups exist, so the adapter maps them.
		int lessonChoose = lessonAdapter.getLessonAt(position); // int the
																// groups, the
																// relation
																// between
																// position and
																// lesson
																// mapping not
																// exist
																// anymore
		openLesson(lessonChoose);
	}

	public void openLesson(int lessonChoose) {
		boolean isBoughtLesson = IntegrityChecker.checkMainKey();
		// Lesson 12 without the key opens the purchase dialog; lesson 5, and any negative number,
		// passes this check.
		if (!isBoughtLesson && lessonChoose >= 10) {
			AppUtils.showPurchaseDialog((Context) this);
		} else {
			if (lessonChoose == 0) {
				Log.d("BradeDex", "Fail get lesson");
			} else if (lessonChoose > 0) {
				// The filter holds just this lesson and is scheduled with the reserved setting.
				int[] lessonFilter = new int[1];
				lessonFilter[0] = lessonChoose;
				int reserved = AppSettings.getReserved();
				NoteBookHolder.getNotebook().ScheduleAct(lessonFilter, reserved);
			} else {
				NoteBookHolder.applyLessonFilter(lessonChoose);
			}
			// Runs for lesson 0 too, so the size then reflects the earlier filter state.
			if (NoteBookHolder.getNotebook().ShowSize() == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.s_no_words_in_list),
						Toast.LENGTH_LONG).show();
			}
			else
            {
                Intent opensubLesson = new Intent(this, ActivityWordsView.class);
                opensubLesson.putExtra(
                        "com.bradedex.voltmemomobile.CHECK_WORDS_IN_LESSON_NAME",
                        lessonChoose);
                // Request code 3 is matched in onActivityResult.
                startActivityForResult(opensubLesson,
                        3);
            }

			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			// A cancelled or data-less result leaves this activity open.
			if (resultCode == RESULT_OK && data != null) {
				// A missing extra yields lesson 0.
				int lessonChoose = data.getIntExtra(
						"com.bradedex.voltmemomobile.I_GET_LESSON", 0);
				Intent openMainView = new Intent();
				openMainView.putExtra("com.bradedex.voltmemomobile.I_GET_LESSON",
						lessonChoose);
				setResult(RESULT_OK, openMainView);
				finish();
			}
			break;
		}
	}

}
