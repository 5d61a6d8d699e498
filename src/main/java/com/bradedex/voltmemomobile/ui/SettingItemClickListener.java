/*
 * Handles a choice in a settings list dialog. It logs the chosen item's text and passes the item's
 * position to setLanguage.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;
import android.util.Log;

class SettingItemClickListener implements DialogInterface.OnClickListener {

    final ActivitySetting setting;
    final CharSequence[] items;

    SettingItemClickListener(ActivitySetting activity, CharSequence[] items) {
        this.setting = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("BradeDex", (String) items[which]);
        // which is the position within items, and setLanguage receives that same position.
        setting.setLanguage(which);
    }

}
