/*
 * Feeds hand-built vote_history XML straight into CallStatDialog.populateData and
 * HistoryResponseHandler, with no server involved, and reads back the texts the dialog sets. Each
 * test pins one display rule: at most five tags, talk time in its largest whole unit, the area of
 * a number under a Korean locale, and the error toast for a count that is not a number.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules that the call-stat dialog rests on. */
public class CallStatDialogTest extends AppTest {
	private CallStatDialog populate(String xml) {
		CallStatDialog dialog = new CallStatDialog(launch());
		// Wraps the fragment in the vote_history root element and asserts that populateData
		// reported success, so a parse failure cannot pass off as a wrong text.
		assertTrue(dialog.populateData(480, "<vote_history>" + xml + "</vote_history>"));
		return dialog;
	}

	private static String text(CallStatDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void anUnreadableCountShowsTheErrorToast() {
		CallStatMainActivity activity = agree();
		Message answer = Message.obtain();
		// The count "many" is not a number; the handler must answer it with the error toast
		// instead of throwing.
		answer.arg1 = 1;
		answer.obj = "<vote_history><pn>1</pn><bad_count>many</bad_count></vote_history>";
		new HistoryResponseHandler(activity).handleMessage(answer);
		assertEquals(activity.getString(R.string.error_populate_call_stat_data),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atMostFiveTagsAreJoinedWithCommas() {
		StringBuilder tags = new StringBuilder();
		for (String tag : new String[] {"a", "b", "c", "d", "e", "f", "g"}) {
			tags.append("<tag_desc>").append(tag).append("</tag_desc><tag_count>1</tag_count>");
		}
		// Seven tags each with a count keep only the first five; two tags with no tag_count at all
		// are still listed.
		assertEquals("a, b, c, d, e", text(populate(tags.toString()), R.id.tagsTextView));
		assertEquals("a, b", text(populate("<tag_desc>a</tag_desc><tag_desc>b</tag_desc>"), R.id.tagsTextView));
	}

	@Test
	public void talkTimeShowsInItsLargestWholeUnit() {
		int[] seconds = {59, 150, 7200, 172800};
		// Each value shows in its largest whole unit, truncated: 150 s is 2.5 minutes and shows 2,
		// 172800 s is 48 hours and shows 2 days, and 59 s stays below a minute.
		String[] shown = {"59 seconds", "2 minute(s)", "2 hour(s)", "2 day(s)"};
		for (int i = 0; i < seconds.length; i++) {
			CallStatDialog dialog = populate("<avg_talk_time>" + seconds[i] + "</avg_talk_time>");
			assertEquals(shown[i], text(dialog, R.id.talkTimeTextView));
		}
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void theKoreanLocaleShowsTheAreaOfTheNumber() {
		// The 02 prefix maps to Seoul and 010 to Mobile; a five-digit number matches no prefix and
		// shows no_information.
		assertEquals("Seoul (02)", text(populate("<pn>0212345678</pn>"), R.id.localAreaTextView));
		assertEquals("Mobile (010)", text(populate("<pn>01012345678</pn>"), R.id.localAreaTextView));
		assertEquals(app.getString(R.string.no_information),
				text(populate("<pn>12345</pn>"), R.id.localAreaTextView));
	}
}
