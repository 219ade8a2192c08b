/*
 * Base for the app's Robolectric tests: each test drives the real activity from the launcher
 * intent, clicks dialog buttons and menu items, and after every action idles the main looper so
 * posted work has run before it asserts. startServer starts VoteServer on a free port and routes
 * plain HTTP through it via the proxy system properties, so the app's requests reach it whatever
 * their host; stopServer shuts it down after each test. history asks the same server for a
 * number's record, and waitFor polls while background threads post their results.
 */
package com.appspot.spamcalldb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import votes.VoteServer;

/** Drives the app as its user does: from the launcher, through its dialogs and menus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected HttpServer server;

	/** Starts the vote server stand-in and points the app's hosts at it, as the README's run does. */
	protected void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the port actually bound is read back from the
		// server's address below.
		server = VoteServer.start(0, "KR");
		// These properties are read by Java's HTTP connection code for every plain HTTP request in
		// the process; nothing here clears them after the test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** What the vote server answers for a number. */
	protected static CallStatResult history(String number) throws IOException {
		// Goes through the app's own HttpFetcher, so the request takes the same proxy route as the
		// app's requests.
		InputStream in = HttpFetcher.sendRequest("http://votes.example/xml/vote_history?pn=" + number);
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw NoSuchElementException.
		CallStatResult result = new CallStatResult(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		result.parseXml();
		return result;
	}

	/** Opens the main screen as the launcher does. */
	protected CallStatMainActivity launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	protected CallStatMainActivity launch(Intent intent) {
		CallStatMainActivity activity =
				Robolectric.buildActivity(CallStatMainActivity.class, intent).setup().get();
		// This idle runs what the lifecycle calls posted, such as the EULA dialog.
		idle();
		return activity;
	}

	/** Opens the main screen and presses Agree on the EULA dialog. */
	protected CallStatMainActivity agree() {
		CallStatMainActivity activity = launch();
		// The latest dialog must be the EULA, which holds only when no agreement is stored yet.
		click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the file name must be the one the app writes its settings to.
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
		// At most 500 rounds of 10 ms, about five seconds; on timeout it returns without failing,
		// so the caller's next assertion reports the problem.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
