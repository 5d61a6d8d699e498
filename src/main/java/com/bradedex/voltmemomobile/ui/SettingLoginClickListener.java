/*
 * Validates the login form before signing in. The trimmed email and password must both be
 * non-empty, the email must pass AppUtils.isValidEmail, and the password must pass
 * AppUtils.isAlphanumeric. Each failed check shows its own toast instead of logging in.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

class SettingLoginClickListener implements View.OnClickListener {

    final ActivitySetting setting;
    final EditText emailField;
    final EditText passwordField;

    SettingLoginClickListener(ActivitySetting activity, EditText emailField,
            EditText passwordField) {
        this.setting = activity;
        this.emailField = emailField;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input counts as empty, because length is taken after trim.
        if (this.emailField.getText().toString().trim().length() <= 0
                || this.passwordField.getText().toString().trim().length() <= 0) {
            Toast.makeText(this.setting,
                    this.setting.getString(R.string.s_please_input_login_info),
                    Toast.LENGTH_LONG).show();
        } else {
            String email = this.emailField.getText().toString().trim();
            String password = this.passwordField.getText().toString().trim();

            // Checks run in order and only the first failure is reported, so an invalid email
            // hides a bad password.
            if (!AppUtils.isValidEmail(email)) {
                Toast.makeText(this.setting,
                        this.setting.getString(R.string.s_email_address_invalid),
                        Toast.LENGTH_LONG).show();
            } else if (!AppUtils.isAlphanumeric(password)) {
                Toast.makeText(
                        this.setting,
                        this.setting.getString(R.string.s_invalid_password_string),
                        Toast.LENGTH_LONG).show();
            } else {
                // Reached only when every check passes; loginAccount receives the trimmed values.
                this.setting.loginAccount(email, password);
            }
        }
    }

}
