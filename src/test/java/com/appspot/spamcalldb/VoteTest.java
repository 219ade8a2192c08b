/*
 * Robolectric tests of voting from the main screen's call history list. Tapping a row opens a
 * VoteDialog for that row's number. A vote is sent off the UI thread and then shows a toast. On
 * success the server's history reflects the vote, and both the adapter row and the stored vote row
 * read as voted. When the server is unreachable or answers with an error, the toast reports a
 * connect failure and the row stays not voted.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class VoteTest extends AppTest {
	/**
	 * Set only by tapNotVotedRow, so a test must call that before it reads the screen.
	 */
	private CallStatMainActivity activity;

	/** Opens the main screen with one not-voted call in its history and taps that row. */
	private VoteDialog tapNotVotedRow() {
		// The 0 is the voted flag that later queryVotes checks read back from column 2. The row is
		// written before agree() opens the screen so the list loads it.
		new CallDatabase(app).open().insertVote("0311234567", 0, 1300000000);
		activity = agree();
		shadowOf((ListView) activity.findViewById(R.id.callstatListView)).performItemClick(0);
		// Runs the click's posted UI work so the dialog exists before it is read.
		idle();
		return (VoteDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void dislikeWithTagsSendsTheVoteAndMarksTheRowVoted() throws Exception {
		startServer();
		// Its older time places it below 0311234567 (time 1300000000), at list position 1, as the
		// asserts below show.
		new CallDatabase(app).open().insertVote("0705556666", 0, 1200000000);
		VoteDialog vote = tapNotVotedRow();
		assertEquals("0311234567", ((TextView) vote.findViewById(R.id.phoneNumberTextView)).getText().toString());
		// Closes the first row's dialog unvoted so the second row can be opened.
		vote.cancel();
		shadowOf((ListView) activity.findViewById(R.id.callstatListView)).performItemClick(1);
		idle();
		vote = (VoteDialog) ShadowDialog.getLatestDialog();
		assertEquals("0705556666", ((TextView) vote.findViewById(R.id.phoneNumberTextView)).getText().toString());
		((EditText) vote.findViewById(R.id.tagsEditText)).setText("loan, ads");
		vote.findViewById(R.id.dislikesButton).performClick();
		// The vote is sent off the UI thread: the click returns before the server's answer.
		assertNull(ShadowToast.getLatestToast());
		// Blocks until the background send has finished and posted its toast.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertFalse(vote.isShowing());
		assertEquals(activity.getString(R.string.toast_vote_success), ShadowToast.getTextOfLatestToast());
		CallStatResult result = history("0705556666");
		assertEquals(1, result.badCount);
		// The tags, typed as "loan, ads", come back from the history lookup as "ads, loan".
		assertEquals("ads, loan", result.getTagSummary());
		// A vote on one number leaves the other number's counts at zero.
		assertEquals(0, history("0311234567").badCount);
		assertEquals(0, ((CallLogEntry) activity.callStatAdapter.getItem(0)).isVoted);
		assertEquals(1, ((CallLogEntry) activity.callStatAdapter.getItem(1)).isVoted);
		Cursor votes = new CallDatabase(app).open().queryVotes();
		// Position 1 holds the older vote, matching its place in the list.
		votes.moveToPosition(1);
		assertEquals("0705556666", votes.getString(1));
		// Column 2 is the voted flag, changed from the 0 it was inserted with.
		assertEquals(1, votes.getInt(2));
	}

	@Test
	public void aVoteThatCannotBeSentSaysSoAndStaysNotVoted() throws Exception {
		// The dialog is opened before any server runs, so only the send depends on the server.
		VoteDialog vote = tapNotVotedRow();
		startServer();
		server.stop(0);
		vote.findViewById(R.id.likesButton).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.callstat_connect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((CallLogEntry) activity.callStatAdapter.getItem(0)).isVoted);

		// A server that answers with an error status has not taken the vote either.
		ShadowToast.reset();
		// A server with no contexts answers every path with 404, so the request connects but is
		// not accepted.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		// Points the JVM's HTTP proxy at the new port, so the app's request reaches this server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The row is still not voted, so tapping it opens a fresh VoteDialog.
		shadowOf((ListView) activity.findViewById(R.id.callstatListView)).performItemClick(0);
		idle();
		((VoteDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.likesButton).performClick();
		// The first failure toast was reset, so only a toast from this second send lets the wait
		// end.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.callstat_connect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((CallLogEntry) activity.callStatAdapter.getItem(0)).isVoted);
		Cursor votes = new CallDatabase(app).open().queryVotes();
		votes.moveToFirst();
		// The stored vote row keeps its 0 flag after both failures.
		assertEquals(0, votes.getInt(2));
	}
}
