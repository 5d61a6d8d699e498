/*
 * Stand-in for an unknown shrunk third-party SDK that SplashScreen calls as com.a.a.d.a(activity).
 * Its real behaviour is unknown; this plain stand-in does nothing.
 */
package com.a.a;

import android.app.Activity;

public class d {
	public static void a(Activity activity) {
	}
}
