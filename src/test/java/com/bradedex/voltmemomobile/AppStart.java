/*
 * Boots the app under Robolectric the way a launcher would and prints what the main screen shows.
 * main runs start through JUnit so the class's runner sets up the environment first. start then
 * builds the activity named by the manifest's launch intent and advances the main looper so that
 * activity can start the next one. Finally it builds that next activity and walks its view tree.
 */
package com.bradedex.voltmemomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): launches the app the way Android does, from the manifest's launcher
 * intent, under Robolectric with the stand-in server, and prints what the main screen shows.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(AppTestRunner.class)
public class AppStart {
	public static void main(String[] args) {
		// Going through JUnitCore instead of calling start directly is what makes AppTestRunner
		// take effect.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// Exit code 1 tells the calling process that any failure occurred.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launcher: " + splash.getClass().getSimpleName());
		// Ten seconds of looper time let delayed splash work run; if the splash started nothing,
		// next is null and the following lines throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Main screen: " + main.getClass().getSimpleName() + ", title: " + main.getTitle());
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only shown, non-empty text views are printed, and groups are walked depth first in child
		// order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
