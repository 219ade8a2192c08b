/*
 * Handler that, on any message, opens RingingActivity for the listener's current phone number. It
 * does this only when the EULA is accepted and TurnOnSearching is on; that setting defaults to on.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

final class RingingHandler extends Handler {
	
	private CallStateListener stateListener;

	RingingHandler(CallStateListener l)
	{
		super();
		stateListener = l;
    }
	
	@Override
    public final void handleMessage(Message msg) {
    	// The context and number are read when the message is handled, so a later setContext from
    	// CallReceiver takes effect.
    	SharedPreferences settings = stateListener.context.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
    	boolean searchNumber = settings.getBoolean("TurnOnSearching", true);
        if(settings.getBoolean("UserAgreement", false) &&
		searchNumber) {
	        Intent intent = new Intent();
	        intent.setClass(stateListener.context, RingingActivity.class);
	        // NEW_TASK is required when starting an activity from a non-activity context.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra("pn", stateListener.phoneNumber);
	        stateListener.context.startActivity(intent);
        }
	}
}
