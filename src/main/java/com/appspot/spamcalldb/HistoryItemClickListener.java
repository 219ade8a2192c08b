/*
 * Opens the vote dialog for a clicked call list entry that is not yet voted, but only once the
 * user agreement flag written by AgreeClickListener is set; before that, a toast asks the user to
 * agree.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class HistoryItemClickListener implements
		AdapterView.OnItemClickListener {

	private CallStatMainActivity activity;
	
	HistoryItemClickListener(CallStatMainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		CallLogEntry item = (CallLogEntry)this.activity.callStatAdapter.getItem(position);
		// Voted entries, including those added by hand, ignore clicks.
		if (item.isVoted != 1) {
			// Position and view are saved on the activity before the vote dialog opens.
			this.activity.selectedPosition = position;
			this.activity.selectedItemView = view;

			SharedPreferences prefs = activity.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
			// The flag defaults to false, so the dialog stays closed until the agreement is
			// accepted.
			boolean user_agreement = prefs.getBoolean("UserAgreement", false);
			if (user_agreement) {
				// Removing the managed dialog first makes showDialog build it anew, so it reflects
				// the newly selected entry.
				this.activity.removeDialog(CallStatMainActivity.DIALOG_VOTE);
				this.activity.showDialog(CallStatMainActivity.DIALOG_VOTE);
			} else {
				Toast.makeText(this.activity.getApplicationContext(), R.string.please_agree_eula,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
