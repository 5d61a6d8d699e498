/*
 * Caches the name, description and status views and the two choice buttons of one sync-decision
 * row, together with the adapter that created it.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

class SyncChoiceHolder {
	final SyncChoiceAdapter owner;
	SyncChoiceHolder(SyncChoiceAdapter owner) {this.owner=owner;}
	TextView nameText;
	TextView descriptionText;
	ImageButton negativeButton;
	ImageButton positiveButton;
	TextView statText;
}
