/*
 * Toggles a lesson section of the sticky list when its header is tapped. An expanded section is
 * collapsed and a collapsed one expanded, and the header's arrow icon is swapped to match. The
 * lesson adapter is then told to toggle the same group.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.ImageView;

import com.bradedex.voltmemomobile.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

class HeaderClickListener implements StickyListHeadersListView.OnHeaderClickListener
{
	final ActivityListChoose listChoose;
	
	HeaderClickListener(ActivityListChoose listChoose)
	{
		this.listChoose = listChoose;
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView stickyListView, View headerView,
			int sectionIndex, long headerId, boolean collapsed)
	{
		// The section's state is read from the list itself, not from the collapsed argument.
		if (!listChoose.expandableList.isHeaderCollapsed(headerId)) {
			listChoose.expandableList.collapse(headerId);
			ImageView arrow = (ImageView) headerView.findViewById(R.id.arrow_IV);
			// A collapsed section shows the right arrow and an expanded one the down arrow.
			arrow.setImageResource(R.drawable.arrow_right);
		} else {
			listChoose.expandableList.expand(headerId);
			ImageView arrow = (ImageView) headerView.findViewById(R.id.arrow_IV);
			arrow.setImageResource(R.drawable.arrow_down);
		}
		
		listChoose.lessonAdapter.toggleGroup(headerId);
	}

}
