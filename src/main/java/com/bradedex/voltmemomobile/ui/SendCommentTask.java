/*
 * Sends an email address and a comment to the server in the background, under a progress dialog
 * the user cannot cancel. It then closes both the progress dialog and the settings activity's
 * comment dialog, and shows either a thank-you or the failure code.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.ServerApi;

class SendCommentTask extends AsyncTask<String, String, Boolean> {

    /**
     * Holds the sendComment result: 0 means success, and any other value is shown in the failure
     * message.
     */
    int errorCode = 20;
    final ActivitySetting setting;

    private ProgressDialog progressDialog;

    public SendCommentTask(ActivitySetting activity) {

        this.setting = activity;
        // Set up progress dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity
                .getString(R.string.s_comm_with_server));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    protected Boolean doInBackground(String... args) {
        // args[0] is the email and args[1] the comment, in the order CommentSubmitListener passes
        // them.
        errorCode = ServerApi
                .sendComment(args[0], args[1]);

        if (errorCode == 0) {
            return true;
        }

        return false;
    }

    protected void onProgressUpdate(String... msg) {
        progressDialog.setMessage(msg[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Dismiss progress dialog
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The comment dialog closes on failure too, so the user has to reopen it to try again.
        setting.commentDialog.dismiss();

        if (result) {
            setting.showMessage(setting.getString(R.string.s_thank_you_comment),
                    "", false);
        } else {
            setting.showMessage(setting.getString(R.string.s_send_comment_fail),
                    String.format(setting.getString(R.string.s_error_code_simple), errorCode), false);
        }
    }

}
