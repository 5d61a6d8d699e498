/*
 * Submit handler for the error-report dialog. It captures the word, the explanation and both
 * corrections when it is built, and reads the reason chosen in the spinner at click time. It then
 * starts a ReportErrorTask with all five values. A new task is created on every click because an
 * AsyncTask instance can be executed only once.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.Spinner;

class ReportSubmitClickListener implements View.OnClickListener {
    final ActivityWordsView view;
    final Spinner reasonSpinner;
    final String word;
    final String explanation;
    final String wordCorrection;
    final String explanationCorrection;

    ReportSubmitClickListener(final ActivityWordsView view, final Spinner reasonSpinner,
                                     final String word, final String explanation, final String wordCorrection,
                                     final String explanationCorrection) {
        this.view = view;
        this.reasonSpinner = reasonSpinner;
        this.word = word;
        this.explanation = explanation;
        this.wordCorrection = wordCorrection;
        this.explanationCorrection = explanationCorrection;
    }

    @Override
    public void onClick(final View v) {
        // The cast assumes the spinner's adapter holds String items.
        String reason = (String) reasonSpinner.getSelectedItem();
        // Argument order must match ReportErrorTask: word, explanation, both corrections, then reason.
        new ReportErrorTask(view).execute(word, explanation, wordCorrection, explanationCorrection, reason);
    }
}
