/*
 * Shows the recitation tutorial as swipeable pages supplied by TutorPagerAdapter. Touches on the
 * pager go to TutorTouchListener, while taps can be detected through gestureDetector with
 * TutorTapListener.
 */
package com.bradedex.voltmemomobile.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;

import com.bradedex.voltmemomobile.R;

public class ActivityReciteTutor extends FragmentActivity {
	ViewPager tutorPager;
	private PagerAdapter adapter;
	GestureDetector gestureDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recite_tutor);
		tutorPager = (ViewPager)findViewById(R.id.tutorPager);
		adapter = new TutorPagerAdapter(this,this.getSupportFragmentManager());
		tutorPager.setAdapter(adapter);
		// Keeps one page on each side of the current page alive.
		tutorPager.setOffscreenPageLimit(1);
		
		// The detector is stored in a field and also given this activity, so the touch listener,
		// which receives the activity, has access to it.
		gestureDetector = new GestureDetector(this, new TutorTapListener(this));
		tutorPager.setOnTouchListener(new TutorTouchListener(this));
	}
}
