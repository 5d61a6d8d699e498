/*
 * Supplies the tutorial pager with seven pages, each built by TutorPageFragment.newInstance from
 * its index.
 */
package com.bradedex.voltmemomobile.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradedex.voltmemomobile.adapter.TutorPageFragment;

class TutorPagerAdapter extends FragmentPagerAdapter {

    final ActivityReciteTutor tutor;

    public TutorPagerAdapter(ActivityReciteTutor activity, FragmentManager fm) {
        super(fm);
        this.tutor = activity;
    }

    // Number of tutorial pages
    @Override
    public int getCount() {
        // TutorTapListener treats index 6, the last of these pages, as the end of the tutorial, so
        // the two numbers must change together.
        return 7;
    }

    @Override
    public Fragment getItem(int i) {
        return TutorPageFragment.newInstance(i);
    }

}
