/*
 * Dialog button handler that only dismisses the dialog; the purchase dialog uses it for Cancel.
 */
package com.bradedex.voltmemomobile.support;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    DismissOnClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
};
