/*
 * Shows the splash layout and checks that the SD card is mounted. If it is not, a dialog routes
 * both its exit button and cancellation to listeners. Otherwise OpenOverviewRunnable is posted to
 * a Handler to run after splashDelay milliseconds.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

public class SplashScreen extends Activity {
	/**
	 * The delay is in milliseconds, so 1000 is one second.
	 */
	private static int splashDelay = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.a.a.d.a(this);
		setContentView(R.layout.activity_splash);
		
		if (!AppUtils.isSdCardMounted()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.s_sdcard_not_found));
			builder.setMessage(getString(R.string.s_app_need_sdcard));
			builder.setPositiveButton(getString(R.string.exit), new SplashExitClickListener(this));
			builder.setCancelable(true);
			builder.setOnCancelListener(new SplashCancelListener(this));
			AlertDialog dlg = builder.create();
			dlg.show();
			
			// Returning here skips the delayed post, so the next screen never opens without a
			// mounted card.
			return;
		}
		

		new Handler().postDelayed(new OpenOverviewRunnable(this), splashDelay);
	}
}
