package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.Spinner;

/**
 * Sends an error report for one word, using the reason picked in the spinner.
 */
class ReportSubmitClickListener implements View.OnClickListener {
    final ActivityWordsView view;
    final Spinner reasonSpinner;
    final String wordId;
    final String bookId;
    final String userId;
    final String extraInfo;

    ReportSubmitClickListener(final ActivityWordsView view, final Spinner reasonSpinner,
                                     final String wordId, final String bookId, final String userId,
                                     final String extraInfo) {
        this.view = view;
        this.reasonSpinner = reasonSpinner;
        this.wordId = wordId;
        this.bookId = bookId;
        this.userId = userId;
        this.extraInfo = extraInfo;
    }

    @Override
    public void onClick(final View v) {
        String reason = (String) reasonSpinner.getSelectedItem();
        // Argument order must match ReportErrorTask: word, book, user, extra info, then reason.
        new ReportErrorTask(view).execute(wordId, bookId, userId, extraInfo, reason);
    }
}
