/*
 * Dialog button listener that cancels its own dialog; the search dialog's negative button uses it.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	
	private CallStatMainActivity activity; 

	CancelDialogListener(CallStatMainActivity a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
	}
}
