package com.appspot.spamcalldb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Drives the app as its user does: from the launcher, through its dialogs and menus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();

	/** Opens the main screen as the launcher does. */
	protected CallStatMainActivity launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected CallStatMainActivity launch(Intent intent) {
		CallStatMainActivity activity =
				Robolectric.buildActivity(CallStatMainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the main screen and presses Agree on the EULA dialog. */
	protected CallStatMainActivity agree() {
		CallStatMainActivity activity = launch();
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("CallStatSettingPrefFile", 0);
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Picks an item of the options menu. */
	protected static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as a background thread posts to it. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
