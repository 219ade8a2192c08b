/*
 * Button handler that cancels the clicked dialog and does nothing else, so choosing it only closes
 * the dialog.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

final class DismissClickListener implements
		DialogInterface.OnClickListener {
	private CallStatMainActivity activity;
	
	DismissClickListener(CallStatMainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
