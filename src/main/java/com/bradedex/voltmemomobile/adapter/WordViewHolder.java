/*
 * Caches the word, explanation, edit button and mark views of one word row, together with its
 * adapter.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

class WordViewHolder {
	final WordListAdapter owner;
	WordViewHolder(WordListAdapter owner) {this.owner=owner;}
	TextView wordText;
	TextView explanationText;
	ImageButton editButton;
	TextView markView;
}
