package com.bradedex.voltmemomobile;

import android.app.Application;
import android.content.Context;

import com.bradedex.voltmemomobile.support.AppUtils;

/**
 * The application object: gives the app context to code without an activity and prepares the
 * folders, default settings and language data once at start.
 */
public class BradeDexApplication extends Application {
	private static BradeDexApplication instance;

	public static BradeDexApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtils.initialize();
	}
}
