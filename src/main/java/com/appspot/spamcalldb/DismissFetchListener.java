/*
 * Cancel button of the connecting dialog: stops the activity's pending HTTP requests, then
 * dismisses the dialog.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

final class DismissFetchListener implements DialogInterface.OnClickListener {

	private CallStatMainActivity activity;
	
	DismissFetchListener(CallStatMainActivity a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.httpClient.stopRequests();
	    dialog.dismiss();
    }
}
