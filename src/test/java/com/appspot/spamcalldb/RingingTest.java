/*
 * Robolectric tests for RingingActivity started with a number in its "pn" extra. With a reachable
 * server it shows a CallStatDialog, and that dialog's close button finishes the activity. With the
 * server gone, its connect dialog gives way to a failure alert, and that alert's positive button
 * finishes it.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RingingTest extends AppTest {
	private RingingActivity ring(String number) {
		Intent intent = new Intent(app, RingingActivity.class).putExtra("pn", number);
		// setup() drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(RingingActivity.class, intent).setup().get();
	}

	@Test
	public void ringingNumberShowsItsCallStatAndCloseFinishes() throws Exception {
		startServer();
		// Seeds one report for the number before the activity looks it up, so the lookup answers
		// with a known result for the title check.
		HttpFetcher.sendRequest("http://spamvote.example/vote_call?pn=0212345678&res=good");
		agree();
		RingingActivity activity = ring("0212345678");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CallStatDialog);
		CallStatDialog stat = (CallStatDialog) ShadowDialog.getLatestDialog();
		assertEquals("0212345678 unknown", shadowOf(stat).getTitle().toString());
		stat.closeButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failureShowsTheFailDialogAndCloseFinishes() throws Exception {
		startServer();
		// Stopping right after starting leaves nothing listening, so the activity's lookup fails.
		server.stop(0);
		agree();
		RingingActivity activity = ring("0212345678");
		waitFor(() -> !activity.connectDialog.isShowing());
		AlertDialog fail = latestAlert();
		assertEquals(activity.getString(R.string.callstat_connect_fail), shadowOf(fail).getMessage().toString());
		click(fail, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
