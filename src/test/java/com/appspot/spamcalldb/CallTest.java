/*
 * Plays calls through CallReceiver as the phone delivers them: each state change sends the
 * PHONE_STATE broadcast so the receiver can set up its CallStateListener, then sets the
 * TelephonyManager call state so the listener's callback fires. The @Before sets up the phone
 * side, a contacts provider answered from the contacts list, the in-call screen as top task and a
 * normal ringer, and agrees to the EULA. Tests read the outcome from the ringer mode, started
 * activities and services, the notification VoteNotificationService posts, the last URL the
 * listener's WebView loaded, the call database and the UrlsToSend preference.
 */
package com.appspot.spamcalldb;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Calls as the phone plays them: the PHONE_STATE broadcast, then the call state callbacks. */
public class CallTest extends AppTest {
	/**
	 * Numbers the contacts provider returns for every query, whatever its URI or filter; a test
	 * adds a number here to make the caller a contact.
	 */
	private final List<String> contacts = new ArrayList<>();
	private TelephonyManager telephony;
	private AudioManager audio;

	/** The phone's part: its contacts provider, its in-call screen on top, its ringer. */
	@Before
	public void phone() throws Exception {
		// Each test is a fresh process: no listener is left from an earlier one.
		field(CallReceiver.class, "phoneStateListener").set(null, null);
		// Registered under the ContactsContract authority, so the app's contact queries land here;
		// it answers with one NUMBER column, one row per entry in contacts, and ignores
		// projection, selection and sort order.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
				for (String number : contacts) {
					phones.addRow(new Object[] {number});
				}
				return phones;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		// ActivityManager reports the phone app's in-call screen as the only running task and its
		// top activity.
		ActivityManager.RunningTaskInfo inCall = new ActivityManager.RunningTaskInfo();
		inCall.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(inCall));
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Each test starts from the normal ringer, so any other mode seen afterwards was set by
		// the app.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// The main screen is opened and the EULA accepted before any call is played.
		agree();
	}

	private static Field field(Class<?> owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on owner itself, not inherited ones;
		// setAccessible lets tests read and clear private state.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private void callState(int state, String number) throws Exception {
		// The broadcast goes first and idle delivers it, so the receiver has its listener in place
		// before setCallState notifies it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		shadowOf(telephony).setCallState(state, number);
		// Joins every ForegroundActivityWaiter thread the callback started, then idles again, so
		// what those threads posted to the main looper has run before the test asserts.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ForegroundActivityWaiter) {
				thread.join();
			}
		}
		idle();
	}

	private WebView webView() throws Exception {
		// The receiver holds its listener in a static field, so it is read with a null instance;
		// its webView field is the view whose last loaded URL is the report.
		Object listener = field(CallReceiver.class, "phoneStateListener").get(null);
		return (WebView) field(CallStateListener.class, "webView").get(listener);
	}

	/** The report that the listener's WebView loaded last. */
	private String lastReport() throws Exception {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/** Runs the service that the listener started, as Android would, and returns its notification. */
	private Notification notification() {
		// Takes the next intent passed to startService off the app's queue, so each call consumes
		// one; it must target VoteNotificationService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(VoteNotificationService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, running onStartCommand after create as
		// the system would.
		Robolectric.buildService(VoteNotificationService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1209112);
	}


	/** An answered call whose notification is tapped while the main screen is open. */
	private void answeredCallOnOpenScreen(ActivityController<CallStatMainActivity> screen, String number)
			throws Exception {
		// Ringing, then off-hook, then idle plays a call that was answered and then hung up.
		callState(CALL_STATE_RINGING, number);
		callState(CALL_STATE_OFFHOOK, null);
		callState(CALL_STATE_IDLE, null);
		// Sending the content intent queues the main activity's intent as the next started
		// activity.
		notification().contentIntent.send();
		// Android hands a singleTop activity's intent over between pause and resume.
		screen.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
		idle();
	}

	@Test
	public void anUnknownRingingNumberGoesToVibrateAndOpensItsLookup() throws Exception {
		// With TurnOffRinging on, a number that is neither a contact nor stored sends the ringer
		// to vibrate and opens RingingActivity with the number in its pn extra.
		prefs().edit().putBoolean("TurnOffRinging", true).commit();
		callState(CALL_STATE_RINGING, "0212345678");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		Intent ringing = shadowOf(app).getNextStartedActivity();
		assertEquals(RingingActivity.class.getName(), ringing.getComponent().getClassName());
		assertEquals("0212345678", ringing.getStringExtra("pn"));
	}

	@Test
	public void turnOffEverythingSilencesAStoredNumberUntilHangUp() throws Exception {
		// The number is stored before it rings, so with TurnOffEverything the ringer is silent
		// while it rings and back to normal once the call is idle.
		new CallDatabase(app).open().insertVote("0212345678", 1, 1300000000);
		prefs().edit().putBoolean("TurnOffEverything", true).commit();
		callState(CALL_STATE_RINGING, "0212345678");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		callState(CALL_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void contactsAndSearchingTurnedOffOpenNoLookup() throws Exception {
		prefs().edit().putBoolean("TurnOffRinging", true).commit();
		// A contact's number leaves the ringer alone even with TurnOffRinging on, and its call
		// starts neither an activity nor the notification service.
		contacts.add("0212345678");
		callState(CALL_STATE_RINGING, "0212345678");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		callState(CALL_STATE_IDLE, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());

		// With TurnOnSearching off, a number that is not a contact opens no lookup either.
		prefs().edit().putBoolean("TurnOnSearching", false).commit();
		callState(CALL_STATE_RINGING, "0311234567");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anAnsweredCallPostsTheVoteNotificationAndReportsItsTalkTime() throws Exception {
		callState(CALL_STATE_RINGING, "0212345678");
		callState(CALL_STATE_OFFHOOK, null);
		// The notification is posted while the call is still off-hook; its text ends with the
		// expanded title and the number.
		Notification posted = notification();
		assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.endsWith(app.getString(R.string.noti_title_expanded) + " 0212345678"));
		// The one-second wait makes the talk time in the report at least one second, which the
		// tt=[1-9] pattern needs.
		Thread.sleep(1000);
		callState(CALL_STATE_IDLE, null);
		assertTrue(lastReport().matches("http://spamvote\\.example/vote_call\\?pn=0212345678&res=accept&tt=[1-9]"));
	}

	@Test
	public void aDeclinedCallPostsTheDeclinedNotificationOnlyWhileRegistered() throws Exception {
		callState(CALL_STATE_RINGING, "0212345678");
		// Ringing straight to idle, with no off-hook, is a declined call: the declined
		// notification goes out and the report carries only the number.
		callState(CALL_STATE_IDLE, null);
		assertEquals(app.getString(R.string.noti_title_expanded_declined) + " 0212345678",
				notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("http://spamvote.example/vote_call?pn=0212345678", lastReport());

		// With RegisterDeclinedCall off the report is still loaded, but no notification service is
		// started.
		prefs().edit().putBoolean("RegisterDeclinedCall", false).commit();
		callState(CALL_STATE_RINGING, "0311234567");
		callState(CALL_STATE_IDLE, null);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("http://spamvote.example/vote_call?pn=0311234567", lastReport());
	}

	@Test
	public void theNotificationOfAnAnsweredCallOpensItsVoteDialog() throws Exception {
		callState(CALL_STATE_RINGING, "0212345678");
		callState(CALL_STATE_OFFHOOK, null);
		// The notification is tapped while the call is still off-hook, and its intent opens a
		// fresh main screen.
		notification().contentIntent.send();
		CallStatMainActivity activity = launch(shadowOf(app).getNextStartedActivity());
		VoteDialog vote = (VoteDialog) ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());
		assertEquals("0212345678", ((TextView) vote.findViewById(R.id.phoneNumberTextView)).getText().toString());
		// In queryVotes rows, column 1 holds the number and column 2 the value read as voted; the
		// answered call is stored first with 0.
		Cursor votes = new CallDatabase(activity).open().queryVotes();
		votes.moveToFirst();
		assertEquals("0212345678", votes.getString(1));
		assertEquals(0, votes.getInt(2));
	}

	@Test
	public void aNotificationOnAnOpenScreenListsItsCallFirstAndVotesOnIt() throws Exception {
		// A call stored earlier with second argument 0 gives the list a row below the new one; it
		// is the last row, with isVoted 0, further down.
		new CallDatabase(app).open().insertVote("0709990000", 0, 1200000000);
		callState(CALL_STATE_RINGING, "0212345678");
		callState(CALL_STATE_IDLE, null);
		notification().contentIntent.send();
		ActivityController<CallStatMainActivity> screen = Robolectric.buildActivity(
				CallStatMainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		CallStatMainActivity activity = screen.get();
		// A declined call's notification opens no vote dialog; its call is listed first with
		// isVoted 1.
		assertFalse(ShadowDialog.getLatestDialog() instanceof VoteDialog);
		assertEquals(1, ((CallLogEntry) activity.callStatAdapter.getItem(0)).isVoted);
		assertEquals("0212345678", ((CallLogEntry) activity.callStatAdapter.getItem(0)).number);
		// A vote dialog for a lower row, closed with Back, leaves that row selected.
		shadowOf((ListView) activity.findViewById(R.id.callstatListView)).performItemClick(1);
		idle();
		((VoteDialog) ShadowDialog.getLatestDialog()).cancel();

		// The screen stays open from here, so the next notification reaches it through newIntent
		// rather than a new launch.
		answeredCallOnOpenScreen(screen, "0337654321");
		VoteDialog vote = (VoteDialog) ShadowDialog.getLatestDialog();
		assertEquals("0337654321", ((TextView) vote.findViewById(R.id.phoneNumberTextView)).getText().toString());
		// The server starts only now, so the like is the first vote it receives; the toast that
		// follows marks that the vote's request has finished.
		startServer();
		vote.findViewById(R.id.likesButton).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The like is counted for the call the dialog shows, not for the row selected before it.
		assertEquals(1, history("0337654321").goodCount);
		assertEquals(0, history("0212345678").goodCount);
		assertEquals("0337654321", ((CallLogEntry) activity.callStatAdapter.getItem(0)).number);
		assertEquals(1, ((CallLogEntry) activity.callStatAdapter.getItem(0)).isVoted);
		assertEquals(0, ((CallLogEntry) activity.callStatAdapter.getItem(2)).isVoted);
		Cursor votes = new CallDatabase(activity).open().queryVotes();
		// Three stored calls, in the order queryVotes returns them: the two notified calls with 1
		// and the call stored first with 0.
		assertEquals(3, votes.getCount());
		for (int voted : new int[] {1, 1, 0}) {
			votes.moveToNext();
			assertEquals(voted, votes.getInt(2));
		}

		// The next answered call's vote dialog shows that call, not the one voted on.
		answeredCallOnOpenScreen(screen, "0441112222");
		vote = (VoteDialog) ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());
		assertEquals("0441112222", ((TextView) vote.findViewById(R.id.phoneNumberTextView)).getText().toString());
	}

	@Test
	public void aReportThatFailsIsQueuedAndResentWhenTheMainScreenOpens() throws Exception {
		callState(CALL_STATE_RINGING, "0212345678");
		callState(CALL_STATE_IDLE, null);
		String refused = "http://spamvote.example/vote_call?pn=";
		// Both URLs fail with a host lookup error: the declined call's report and one with an
		// empty number. Each failed URL is appended to UrlsToSend followed by " : ".
		for (String failing : new String[] {lastReport(), refused}) {
			shadowOf(webView()).getWebViewClient().onReceivedError(webView(),
					WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", failing);
		}
		assertEquals(lastReport() + " : " + refused + " : ", prefs().getString("UrlsToSend", ""));

		startServer();
		// Opening the main screen resends the queue under the recover dialog, which reaches 100
		// and closes; the call's report is removed and counted as one decline, while the URL with
		// no number stays queued.
		CallStatMainActivity activity = launch();
		waitFor(() -> !activity.recoverDialog.isShowing());
		assertEquals(100, activity.recoverDialog.getProgress());
		assertEquals(refused + " : ", prefs().getString("UrlsToSend", ""));
		assertEquals(1, history("0212345678").declineCount);
	}
}
