/*
 * Applies an edit of one word in the open notebook, taken from a dialog's two text fields, then
 * saves the notebook and refreshes the word list. The word is used exactly as typed, while the
 * explanation is trimmed. The dialog stays open on either error, a blank word or a word that
 * ModifyWord rejects, so the user can correct it.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.holders.NoteBookHolder;
import com.bradedex.voltmemomobile.support.AppUtils;

class WordModifyListener implements View.OnClickListener {

	final ActivityWordsView view;
    final EditText wordField;
    final EditText explainField;
    final int position;
	final Dialog dialog;

	WordModifyListener(final ActivityWordsView view, final EditText wordField, final EditText explainField,
                       final int position, final Dialog dialog) {
        this.view = view;
        this.wordField = wordField;
        this.explainField = explainField;
        this.position = position;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        String word = wordField.getText().toString();
        String explain = explainField.getText().toString().trim();
		if (word.length() == 0) {
			String title = view.getString(R.string.s_word_cant_be_blank);
			AppUtils.showMessageDialog(title, "", false, view);
		} else {

			NoteBook book = NoteBookHolder.getNotebook();

			// A false return from ModifyWord is reported as an already existing word, and the
			// explanation, modified time and saved file are then left unchanged.
			if (!book.ModifyWord(position, word)) {
				String title = view.getString(R.string.s_word_exist);
				AppUtils.showMessageDialog(title, "", false, view);
			} else {
				book.ModifyExplain(position, explain);
				book.UpdateModifiedTime(position);
				book.jBookSave();
                view.wordAdapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		}
	}
}
