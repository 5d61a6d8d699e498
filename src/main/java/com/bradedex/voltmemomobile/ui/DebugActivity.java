/*
 * Activity that only runs the base onCreate; it sets no layout and keeps no state.
 */
package com.bradedex.voltmemomobile.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class DebugActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
