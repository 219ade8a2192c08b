/*
 * Exercises the main screen's options menu and the history list's context menu, with the call
 * database seeded through CallDatabase before launch. add types a number into the add dialog;
 * longPress opens a row's context menu and picks an item by index, where 0 looks up, 1 dials, 2
 * inserts a contact and 3 deletes. The settings tab's rows are checked against their preferences
 * and defaults, and the about menu and search key are checked for the dialogs they open.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends AppTest {
	private CallStatMainActivity activity;

	private CallLogEntry row(int position) {
		// Position 0 is the top row of the history list, the newest call.
		return (CallLogEntry) activity.callStatAdapter.getItem(position);
	}

	private void add(String number) {
		// The add dialog reuses the searchEditText id for its input field.
		menu(activity, R.id.optionMenuAdd);
		AlertDialog add = latestAlert();
		((EditText) add.findViewById(R.id.searchEditText)).setText(number);
		click(add, AlertDialog.BUTTON_POSITIVE);
	}

	/** Long-presses a history row and picks an item of its context menu. */
	private void longPress(int position, int item) {
		ListView list = (ListView) activity.findViewById(R.id.callstatListView);
		// showContextMenuForChild needs the row's laid-out child view, so the position must be on
		// screen; the menu shows as an AlertDialog whose items are picked by index.
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void addStoresTheNumberFirstAndIgnoresEmptyInput() {
		new CallDatabase(app).open().insertVote("0311234567", 1, 1300000000);
		activity = agree();
		// The added number goes above the stored one; empty input adds nothing, so the count stays
		// 2.
		add("0551112222");
		assertEquals("0551112222", row(0).number);
		add("");
		assertEquals(2, activity.callStatAdapter.getCount());

		// A second launch reads the list back from the database: the added number is still first
		// and stored with isVoted 1.
		activity = launch();
		assertEquals(2, activity.callStatAdapter.getCount());
		assertEquals("0551112222", row(0).number);
		assertEquals(1, row(0).isVoted);
	}

	@Test
	public void contextMenuCallsAddsToContactsDeletesAndLooksUp() throws Exception {
		startServer();
		CallDatabase db = new CallDatabase(app).open();
		// The call inserted second becomes row 0, as the delete below shows.
		db.insertVote("0311234567", 1, 1300000000);
		db.insertVote("0212345678", 1, 1300000100);
		activity = agree();

		// Item 1 of row 1 dials that row's number.
		longPress(1, 1);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0311234567", dial.getDataString());

		// Item 2 opens the contact editor with the number filled in.
		longPress(1, 2);
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		assertEquals("0311234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// Item 3 removes the row from both the list and the database, leaving the other call as
		// row 0.
		longPress(0, 3);
		assertEquals(1, activity.callStatAdapter.getCount());
		assertEquals("0311234567", row(0).number);
		Cursor votes = db.queryVotes();
		assertEquals(1, votes.getCount());
		votes.moveToFirst();
		assertEquals("0311234567", votes.getString(1));

		// Item 0 looks the number up; with no reports stored the dialog is titled unknown.
		longPress(0, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CallStatDialog);
		assertEquals("0311234567 unknown", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void settingsRowsFlipTheirPreferencesAndTheCountryRowResetsToAuto() {
		prefs().edit().putString("Country", "KR").commit();
		activity = agree();
		ListView settings = (ListView) activity.findViewById(R.id.settingListView);
		// Rows 0 to 3 map in order to these boolean preferences with these defaults; a click flips
		// both the check mark and the stored value.
		String[] keys = {"TurnOnSearching", "RegisterDeclinedCall", "TurnOffRinging", "TurnOffEverything"};
		boolean[] defaults = {true, true, false, false};
		for (int i = 0; i < keys.length; i++) {
			CheckedTextView check = (CheckedTextView) settings.getChildAt(i);
			assertEquals(defaults[i], check.isChecked());
			shadowOf(settings).performItemClick(i);
			assertEquals(!defaults[i], check.isChecked());
			assertEquals(!defaults[i], prefs().getBoolean(keys[i], defaults[i]));
		}
		// Row 4 shows the stored country and is never checked; clicking it stores AUTO and
		// rebuilds the row's text.
		CheckedTextView country = (CheckedTextView) settings.getChildAt(4);
		assertEquals("Country: KR", country.getText().toString());
		assertFalse(country.isChecked());
		shadowOf(settings).performItemClick(4);
		idle();
		assertEquals("AUTO", prefs().getString("Country", null));
		assertEquals("Country: AUTO", ((TextView) settings.getChildAt(4)).getText().toString());
	}

	@Test
	public void aboutShowsTheMailAndTwitterLinks() {
		activity = agree();
		menu(activity, R.id.optionMenuAbout);
		AlertDialog about = latestAlert();
		assertTrue(about.isShowing());
		Spanned mail = (Spanned) ((TextView) about.findViewById(R.id.aboutEmailTextView)).getText();
		// The about texts carry URLSpans, so the mail address opens as a mailto link to the app's
		// address string.
		assertEquals("mailto:" + activity.getString(R.string.about_dialog_email),
				mail.getSpans(0, mail.length(), URLSpan.class)[0].getURL());
		Spanned twitter = (Spanned) ((TextView) about.findViewById(R.id.aboutTwitterTextView)).getText();
		assertTrue(twitter.getSpans(0, twitter.length(), URLSpan.class)[0].getURL().startsWith("http://twitter.com/"));
	}

	@Test
	public void searchKeyOpensTheSearchDialog() {
		activity = agree();
		// Both the down and the up event of the search key are dispatched before the dialog is
		// looked for.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		idle();
		AlertDialog search = latestAlert();
		assertTrue(search.isShowing());
		assertEquals(activity.getString(R.string.search), shadowOf(search).getTitle().toString());
	}
}
