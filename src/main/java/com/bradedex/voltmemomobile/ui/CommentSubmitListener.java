/*
 * Handles the comment form's submit button. The email and comment fields are trimmed. If either is
 * blank or the email fails AppUtils.isValidEmail, a toast is shown and nothing is sent. Otherwise
 * both values go to a SendCommentTask, which sends them in the background.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

class CommentSubmitListener implements View.OnClickListener {

    final ActivitySetting setting;
    final EditText emailField;
    final EditText commentField;

    CommentSubmitListener(ActivitySetting activity, EditText emailField, EditText commentField) {
        this.setting = activity;
        this.emailField = emailField;
        this.commentField = commentField;
    }

    @Override
    public void onClick(View v) {
        // Length is taken after trim, so a field holding only spaces counts as empty and is
        // rejected here.
        if (this.emailField.getText().toString().trim().length() <= 0
            || this.commentField.getText().toString().trim().length() <= 0) {
            Toast.makeText(this.setting,
                            this.setting.getString(R.string.s_input_your_comment),
                            Toast.LENGTH_LONG).show();
        } else {
            // The trimmed values are the ones validated and sent, so leading and trailing spaces
            // are stripped before sending.
            String email = this.emailField.getText().toString().trim();
            String comment = this.commentField.getText().toString().trim();
            if (!AppUtils.isValidEmail(email)) {
                Toast.makeText(this.setting,
                        this.setting.getString(R.string.s_email_address_invalid),
                        Toast.LENGTH_LONG).show();
            } else {
                if (comment.length() == 0) {
                    Toast.makeText(this.setting,
                            this.setting.getString(R.string.s_input_your_comment),
                            Toast.LENGTH_LONG).show();
                }
                // Argument order matters: SendCommentTask reads the email as args[0] and the
                // comment as args[1].
                new SendCommentTask(this.setting).execute(email, comment);
            }
        }
    }

}
