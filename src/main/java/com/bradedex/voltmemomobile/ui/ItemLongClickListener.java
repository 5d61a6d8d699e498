/*
 * Long-press handler for ActivityClassifyNotebookList that turns the list position into a store
 * index and toggles that entry only if the store marks it selectable.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ActivityClassifyNotebookList activity;
	
	ItemLongClickListener(ActivityClassifyNotebookList activity) {
		this.activity = activity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions above 0 move down by one; for example, 3 becomes 2, while 0 stays 0. Returning
		// true consumes the long press.
		if (position > 0)
			position -= 1;
		if (activity.notebookStore.isLocal(position))
			activity.toggleSelection(position);
		return true;
	}
}
