/*
 * Checks SplashScreen's two start paths. Normally it opens ActivityOverview after a delay. With
 * external storage removed, it shows a dialog whose button finishes the activity without opening
 * anything.
 */
package com.bradedex.voltmemomobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.bradedex.voltmemomobile.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class SplashScreenTest {
	@Test
	public void launcherOpensMainScreenAfterDelay() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the paused main looper's clock by two seconds runs the delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ActivityOverview.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingSdCardShowsDialogAndExitCloses() {
		// The state is set before building, so the check during setup sees removed storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
