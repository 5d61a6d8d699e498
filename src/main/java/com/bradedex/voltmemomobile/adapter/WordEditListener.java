/*
 * Callback that WordListAdapter calls with a row position when that row's edit button is tapped.
 */
package com.bradedex.voltmemomobile.adapter;

public interface WordEditListener {
	public void onEditWord(int position);
}
