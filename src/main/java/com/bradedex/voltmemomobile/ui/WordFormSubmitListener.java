package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.EditText;

/**
 * Holds the original word and explanation with the two fields and opens the error-report dialog
 * with their text on submit.
 */
class WordFormSubmitListener implements View.OnClickListener {

	final ActivityWordsView view;
	final String originalWord;
	final String originalExplanation;
	final EditText wordField;
	final EditText explainField;

	WordFormSubmitListener(final ActivityWordsView view,
			final String originalWord, final String originalExplanation,
                           final EditText wordField, final EditText explainField) {
        this.view = view;
		this.originalWord = originalWord;
		this.originalExplanation = originalExplanation;
		this.wordField = wordField;
		this.explainField = explainField;
	}

	@Override
	public void onClick(final View v) {
        // Text is read at click time, not when the listener is built, so later edits are included.
        view.showReportErrorDialog(wordField.getText().toString(),
                explainField.getText().toString(), originalWord, originalExplanation);
	}
}
