/*
 * Drives the search option end to end: the typed number goes in through the search dialog, the
 * connect dialog shows while the record is fetched, and a CallStatDialog or a failure alert
 * follows. One test seeds the server with reports for a number and checks every figure the dialog
 * shows; another checks input with no digits and an unreachable server; the last holds a request
 * open on a socket that never answers, to show that cancelling the connect dialog lets no late
 * result replace it.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LookupTest extends AppTest {
	private CallStatMainActivity activity;

	private void search(String input) {
		// The positive button submits the typed text, and the idle inside click runs whatever that
		// posts.
		menu(activity, R.id.optionMenuSearch);
		AlertDialog search = latestAlert();
		((EditText) search.findViewById(R.id.searchEditText)).setText(input);
		click(search, AlertDialog.BUTTON_POSITIVE);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsTheServersFiguresAndCachesTheCountry() throws Exception {
		startServer();
		// The reports are sent through HttpFetcher before launch, so the server already holds them
		// when the search runs.
		for (String report : new String[] {"", "&res=accept&tt=150", "&res=bad&tag=loan,ads",
				"&res=bad&tag=ads", "&res=good"}) {
			HttpFetcher.sendRequest("http://spamvote.example/vote_call?pn=0212345678" + report);
		}
		activity = agree();
		// The dashes are dropped: the title shows the digits only.
		search("02-1234-5678");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CallStatDialog);
		assertFalse(activity.connectDialog.isShowing());

		CallStatDialog stat = (CallStatDialog) ShadowDialog.getLatestDialog();
		assertTrue(stat.isShowing());
		assertEquals("0212345678 spam", shadowOf(stat).getTitle().toString());
		// The figures come from the seeded reports: the bare one counts as declined, the accept
		// with tt=150 as accepted and 2 minute(s), the two bad ones as dislikes, the good one as a
		// like; ads appears in two reports and loan in one, and ads is listed first.
		assertEquals("2 calls reported", text(stat, R.id.summaryTextView));
		assertEquals("1 declined", text(stat, R.id.declinedTextView));
		assertEquals("1 accepted", text(stat, R.id.acceptedTextView));
		assertEquals("2 dislikes", text(stat, R.id.dislikesTextView));
		assertEquals("1 likes", text(stat, R.id.likesTextView));
		assertEquals("2 minute(s)", text(stat, R.id.talkTimeTextView));
		assertEquals("ads, loan", text(stat, R.id.tagsTextView));
		// The lookup stores the country it learned in the Country preference.
		assertEquals("KR", prefs().getString("Country", "AUTO"));

		stat.cancel();
		search("0233334444");
		// The connect dialog stays the latest dialog until the answer arrives, so waiting for any
		// other dialog waits for the lookup.
		waitFor(() -> ShadowDialog.getLatestDialog() != activity.connectDialog);
		stat = (CallStatDialog) ShadowDialog.getLatestDialog();
		// A number the server holds no reports for is titled unknown.
		assertEquals("0233334444 unknown", shadowOf(stat).getTitle().toString());
		stat.closeButton.performClick();
		assertFalse(stat.isShowing());
	}

	@Test
	public void emptyInputStartsNoLookupAndAFailureShowsTheConnectFailDialog() throws Exception {
		startServer();
		// Stopping at once leaves the proxy properties pointing at a closed port, so every request
		// fails.
		server.stop(0);
		activity = agree();
		// Input with no digits starts no request, so the connect dialog is never created.
		search("(--) ");
		assertNull(activity.connectDialog);

		search("031-111-2222");
		waitFor(() -> !activity.connectDialog.isShowing());
		assertEquals(activity.getString(R.string.callstat_connect_fail),
				shadowOf(latestAlert()).getMessage().toString());
	}

	@Test
	public void cancelOnTheConnectingDialogStopsTheRequest() throws Exception {
		// With a backlog of 1 on loopback the connection is accepted but never answered, so the
		// request stays open until it is closed below.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			activity = agree();
			search("0212345678");
			Socket request = silent.accept();
			// The connect dialog's positive button is the one that cancels.
			click(activity.connectDialog, AlertDialog.BUTTON_POSITIVE);
			assertFalse(activity.connectDialog.isShowing());
			// Closing the socket ends the pending request so the download thread can finish.
			request.close();
		}
		// Joining every HtmlDownloadThread and then idling runs whatever they posted; the connect
		// dialog still being the latest shows that no result dialog followed.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HtmlDownloadThread) {
				thread.join();
			}
		}
		idle();
		assertSame(activity.connectDialog, ShadowDialog.getLatestDialog());
	}
}
