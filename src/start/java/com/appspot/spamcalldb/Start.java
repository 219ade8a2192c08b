/*
 * Runs its single JUnit test from a plain main method, so the Robolectric runner named in @RunWith
 * builds the app's launch activity and the screen it shows is then written to standard output. The
 * test prints the activity title, the ad view, each tab with the current one marked, every row the
 * current tab's adapter yields, and the latest dialog if it is still showing. print and collect
 * walk a view tree depth first and flatten its texts into one line per view. The process exits
 * with 0 only when the test passed, after each failure's trace goes to standard error.
 */
package com.appspot.spamcalldb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host (Robolectric) as Android's launcher would, and prints what the
 * screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		// runClasses honours the @RunWith annotation, so the test runs inside Robolectric's
		// Android environment rather than the plain JVM.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The activity is resolved from the manifest's launcher entry rather than named here, so
		// the printout follows whichever activity the manifest marks as the entry point.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launched =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, postCreate, resume and visible; the
		// idle after it runs messages the activity posted while starting, such as a dialog shown
		// later.
		Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + activity.getTitle());
		print(activity.findViewById(R.id.adView), "");
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		TabWidget tabs = tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			print(tabs.getChildTabViewAt(i), i == tabHost.getCurrentTab() ? "tab (current): " : "tab: ");
		}
		// The current tab's content must be a ListView, or this cast throws.
		ListView list = (ListView) tabHost.getCurrentView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for every position,
			// whatever the list itself has laid out.
			print(adapter.getView(i, null, list), "row: ");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing is printed; it must be an AlertDialog with both a positive
		// and a negative button.
		if (dialog != null && dialog.isShowing()) {
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("== dialog: " + shadowOf(alert).getTitle());
			System.out.println(shadowOf(alert).getMessage());
			System.out.println("[" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
	}

	/** Prints the texts of a view and its children on one line. */
	private static void print(View view, String prefix) {
		StringBuilder line = new StringBuilder(prefix);
		collect(view, line);
		// trim drops the two spaces collect leaves after the last text, and the leading space when
		// the prefix is empty.
		System.out.println(line.toString().trim());
	}

	private static void collect(View view, StringBuilder line) {
		// A CheckedTextView is also a TextView, so it gets both parts: a checked row with text A
		// prints as "[x] A  ".
		if (view instanceof CheckedTextView) {
			line.append(((CheckedTextView) view).isChecked() ? "[x] " : "[ ] ");
		}
		if (view instanceof TextView) {
			line.append(((TextView) view).getText()).append("  ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}
}
