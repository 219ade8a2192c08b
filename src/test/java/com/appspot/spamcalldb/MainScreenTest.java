/*
 * Covers the end-user agreement at launch: the main screen opens with two tabs, the second
 * selected, and the EULA dialog on top. Agree stores UserAgreement, so a second launch shows no
 * dialog; disagree stores nothing, so a lookup is refused with the please-agree toast, the search
 * dialog stays the latest, and the next launch asks again.
 */
package com.appspot.spamcalldb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {
	@Test
	public void opensBehindTheEulaAndAgreeStoresTheAgreement() {
		CallStatMainActivity activity = launch();
		AlertDialog eula = latestAlert();
		assertTrue(eula.isShowing());
		assertEquals(activity.getString(R.string.eula_title), shadowOf(eula).getTitle());
		assertTrue(shadowOf(eula).getMessage().toString().contains("vote server"));
		TabHost tabHost = activity.getTabHost();
		assertEquals(2, tabHost.getTabWidget().getTabCount());
		// Of the two tabs, index 1 is current at first.
		assertEquals(1, tabHost.getCurrentTab());
		assertEquals("Ad", ((com.google.ads.AdView) activity.findViewById(R.id.adView)).getText());

		// Agree is the positive button; it closes the dialog and writes UserAgreement true.
		click(eula, AlertDialog.BUTTON_POSITIVE);
		assertFalse(eula.isShowing());
		assertTrue(prefs().getBoolean("UserAgreement", false));
		launch();
		assertFalse(latestAlert().isShowing());
	}

	@Test
	public void disagreeOnlyClosesTheDialogAndLookupsAskForAgreement() {
		CallStatMainActivity activity = launch();
		AlertDialog eula = latestAlert();
		click(eula, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(eula.isShowing());
		// contains, not getBoolean, shows the key was never written at all.
		assertFalse(prefs().contains("UserAgreement"));

		menu(activity, R.id.optionMenuSearch);
		AlertDialog search = latestAlert();
		((EditText) search.findViewById(R.id.searchEditText)).setText("02-123-4567");
		click(search, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.please_agree_eula), ShadowToast.getTextOfLatestToast());
		// The lookup is refused before any connect dialog opens, so the search dialog is still the
		// latest.
		assertEquals(search, ShadowDialog.getLatestDialog());
		launch();
		assertTrue(latestAlert().isShowing());
	}
}
