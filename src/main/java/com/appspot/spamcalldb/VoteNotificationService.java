/*
 * Started with the phone number as the intent action. It builds an auto-cancelling notification
 * with the call time. Tapping it opens CallStatMainActivity with the number, the "offhooked" flag
 * as the forced vote-dialog flag, and the time. Then the service stops itself.
 */
package com.appspot.spamcalldb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts a notification for a finished call that opens the main activity
 * to vote on the number.
 */
public class VoteNotificationService extends Service {

	public VoteNotificationService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
		// The number travels in the action string, not in an extra.
		String phoneNumber = intent.getAction();
		
		NotificationManager notificationManager = 
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		String ticker = getString(R.string.noti_ticker_text);
		long offHookedTime = intent.getLongExtra("offhooked_time",
	        										System.currentTimeMillis());       
		Notification notification = 
				new Notification(R.drawable.ic_stat_notify, ticker, offHookedTime);
		// The notification is removed once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Context context = getApplicationContext();
		boolean createForceRingingDialog = intent.getBooleanExtra("offhooked", false);
		
		String contentTitle = getString(R.string.app_name);
		// The text for an answered ("offhooked") call differs from the one for a declined call.
		String contentText = (createForceRingingDialog == true) ? 
				getString(R.string.noti_title_expanded) + " " + phoneNumber :
				getString(R.string.noti_title_expanded_declined) + " " + phoneNumber;

		Intent launchIntent = new Intent(this, CallStatMainActivity.class);
		// Needed to start an activity from outside an activity context.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra(CallStatMainActivity.CONTACT_ACTIVITY_INTENT_PARAM_PHONE_NUMBER,
						phoneNumber);
	    // When true, the main activity stores the entry as not voted and opens the vote dialog for
	    // it.
	    launchIntent.putExtra(CallStatMainActivity.CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG, createForceRingingDialog);

	    launchIntent.putExtra("offhooked_time", offHookedTime);
	    
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with this call's.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// A fixed id, so each new notification replaces the previous one.
		notificationManager.notify(1209112, notification);
		// The work is done once the notification is posted.
		stopSelf(startId);
		
		// Not restarted by the system after the process is killed.
		return START_NOT_STICKY;
    }
}
