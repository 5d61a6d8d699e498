/*
 * Runs a login request off the main thread while a non-cancelable progress dialog covers the
 * settings screen, then reports the outcome on that screen. The account and password come in as
 * the two execute arguments, and language code, default note type and mkey are read from
 * AppSettings; all five go to ServerApi.login. On success the same credentials are saved and the
 * login dialog is closed. On failure the error code recorded by SyncErrorMessages picks which
 * message is shown.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

public class LoginTask extends AsyncTask<String, Integer, Boolean> {
    final ActivitySetting settings;
    protected ProgressDialog progressDialog;
    /**
     * Kept as fields so that showLoginResult, on the UI thread, saves exactly the credentials that
     * were sent.
     */
    private String account;
    private String password;

    public LoginTask(ActivitySetting set) {
        super();
        settings = set;
        progressDialog = new ProgressDialog(settings);
        progressDialog.setMessage(settings.getString(R.string.s_comm_with_server));
        progressDialog.setCancelable(false);
    }
    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }
    @Override
    protected Boolean doInBackground(String... Args) {
        // Needs at least two arguments, account first and password second; fewer throws
        // ArrayIndexOutOfBoundsException on the background thread.
        account = Args[0];
        password = Args[1];

        String transferPassword = password;

        String languageCode = AppSettings.getLanguageCode();
        String defaultNoteType = AppSettings.getDefaultNoteType();
        String mkey = AppSettings.getMkey();
        return ServerApi.login(account, transferPassword, defaultNoteType, mkey, languageCode);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showLoginResult(result);
    }

    protected void showLoginResult(Boolean result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (result) {
            settings.saveAccount(account, password); //及时保存用户和密码
            settings.refreshAccountView();
            settings.showMessage(settings.getString(R.string.s_login_succ), "", false);
            settings.loginDialog.dismiss(); //  关闭对话框
        } else {
            final String detail = SyncErrorMessages.getErrorMessage();
            final int code = SyncErrorMessages.getErrorCode();

            // Code 18 maps to the invalid account or password text and 83 to the no-permission
            // text; any other code shows the server detail and the code through the
            // s_error_code_msg format.
            if (code == 18) {
                settings.showMessage(settings.getString(R.string.s_login_fail),
                        settings.getString(R.string.s_invalid_account_or_passwd),
                        false);
            } else if (code == 83) { // 没有登录权限
                settings.showMessage(settings.getString(R.string.s_login_fail),
                        settings.getString(R.string.s_no_language_authorized),
                        false);
            } else {
                settings.showMessage(settings.getString(R.string.s_login_fail),
                        String.format(settings.getString(R.string.s_error_code_msg), detail, code),
                        false);
            }
        }
    }
}
