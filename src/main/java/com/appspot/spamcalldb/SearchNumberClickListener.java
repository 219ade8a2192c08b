/*
 * Closes the search dialog and requests the vote history for the typed number once
 * CallStateListener.normalizeNumber has processed it; an empty result sends no request.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;
import android.widget.EditText;

final class SearchNumberClickListener implements
		DialogInterface.OnClickListener {
	private final EditText inputField;
	private CallStatMainActivity activity;
	
	SearchNumberClickListener(CallStatMainActivity activity, EditText inputField) {
		this.activity = activity;
		this.inputField = inputField;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		String pn = this.inputField.getText().toString();
		
		pn = CallStateListener.normalizeNumber(pn);  
		if (pn.length() > 0) {
			this.activity.requestVoteHistory(pn);
		}
	}
}
