/*
 * Handles the confirm button of a number-entry dialog: a non-empty number is stored in the
 * database as a vote with the current time in seconds and shown at the top of the activity's call
 * list.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddCallLogClickListener implements
		DialogInterface.OnClickListener {
	private final EditText inputField;
	private CallStatMainActivity activity;

	AddCallLogClickListener(CallStatMainActivity activity, EditText inputField) {
		this.activity = activity;
		this.inputField = inputField;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		String pn = this.inputField.getText().toString();
		
		if (pn.length() > 0) {
			int timestampSeconds = (int)(System.currentTimeMillis() / 1000);
			long rowId = this.activity.db.insertVote(pn, 1, timestampSeconds);
			// Index 0 puts the newest entry first, and isVoted 1 makes HistoryItemClickListener
			// ignore clicks on it.
			this.activity.entries.add(0, new CallLogEntry(this.activity,
					rowId, pn, timestampSeconds, 1));
			this.activity.callStatAdapter.notifyDataSetChanged();
		}
	}
}
