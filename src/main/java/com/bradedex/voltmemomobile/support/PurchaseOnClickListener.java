package com.bradedex.voltmemomobile.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bradedex.voltmemomobile.R;

/**
 * Purchase button of the purchase dialogs: closes the dialog and opens the purchase web page,
 * whose address is the purchase_url string, in the browser. Buying happens on that page only;
 * nothing here changes a licence.
 */
public class PurchaseOnClickListener implements DialogInterface.OnClickListener {
    final Context context;

    public PurchaseOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.purchase_url)));
        context.startActivity(browserIntent);
    }
}
