/*
 * Sends a note mistake report to the server in the background while a non-cancelable progress
 * dialog is shown on the words view. The five execute arguments are passed straight to
 * ServerApi.reportNoteMistake. Afterwards the progress dialog and the activity's errorDialog are
 * both closed. A message dialog then reports success, or failure together with the error code from
 * SyncErrorMessages.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

class ReportErrorTask extends AsyncTask<String, String, Boolean> {
    final ActivityWordsView view;
    private ProgressDialog progressDialog;

    public ReportErrorTask(final ActivityWordsView view) {
        super();
        this.view = view;
        progressDialog = new ProgressDialog(this.view);
        progressDialog.setMessage(view.getString(R.string.s_comm_with_server));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        // Needs at least five arguments in this order: word, explanation, word correction,
        // explanation correction and reason; ReportSubmitClickListener supplies them.
        String word = args[0];
        String explanation = args[1];
        String wordCorrection = args[2];
        String explanationCorrection = args[3];
        String reason = args[4];
        return ServerApi.reportNoteMistake(word, explanation, wordCorrection, explanationCorrection, reason);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        view.errorDialog.dismiss();

        if (result) {
            AppUtils.showMessageDialog(view.getString(R.string.s_report_error_succ),
                    "", false, view);
        } else {
            String msg = String.format(view.getString(R.string.s_error_code_simple),
                    SyncErrorMessages.getErrorCode());
            AppUtils.showMessageDialog(view.getString(R.string.s_report_error_fail),
                    msg, false, view);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The first published value replaces the progress dialog's message.
        String message = values[0];
        progressDialog.setMessage(message);
    }
}
