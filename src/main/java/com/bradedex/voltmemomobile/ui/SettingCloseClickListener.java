/*
 * Dismisses the settings activity's comment dialog without sending anything; sending goes through
 * CommentSubmitListener.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class SettingCloseClickListener implements View.OnClickListener {

    final ActivitySetting setting;

    SettingCloseClickListener(ActivitySetting activity) {
        this.setting = activity;
    }

    @Override
    public void onClick(View v) {
        this.setting.commentDialog.dismiss();
    }

}
