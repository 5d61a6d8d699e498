/*
 * Forwards each spinner selection position to the notebook list screen's selectSpinnerItem. When
 * the selection is cleared, nothing happens.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	final ActivityClassifyNotebookList classifyList;
	
	SpinnerSelectionListener(ActivityClassifyNotebookList classifyList) {
		this.classifyList = classifyList;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		classifyList.selectSpinnerItem(position);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
	}
}
