/*
 * Validates the share code typed into a dialog and, if it passes, closes the dialog and starts a
 * ShareRequestTask with it. Surrounding whitespace is removed first. An empty code, or one that
 * fails AppUtils.isAlphabetic, gets a toast and leaves the dialog open for another try.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

import java.util.Locale;

class ShareCodeSubmitListener implements View.OnClickListener {
	final ActivityClassifyNotebookList list;
	final EditText codeField;
	final Dialog dialog;

    ShareCodeSubmitListener(final ActivityClassifyNotebookList actList, final EditText field, final Dialog dialog) {
        list = actList;
        codeField = field;
        this.dialog = dialog;
    }
	@Override
	public void onClick(View v) {
		String code = codeField.getText().toString().trim();
		if (code.length() == 0) {
			String msg = list.getString(R.string.s_input_share_code);
			Toast.makeText(list, msg, Toast.LENGTH_LONG).show();
		} else if (!AppUtils.isAlphabetic(code)) { //只能是字母
            String msg = list.getString(R.string.s_share_code_is_alphabet);
            Toast.makeText(list, msg, Toast.LENGTH_LONG).show();
		} else {
			dialog.dismiss();
            // Lower-cased with a fixed locale, so for example "AbC" becomes "abc" whatever the
            // device language is.
            code = code.toLowerCase(Locale.ENGLISH);
			new ShareRequestTask(list).execute(code);
		}
	}
}
