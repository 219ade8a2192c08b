package com.appspot.spamcalldb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AgreeClickListener implements
		DialogInterface.OnClickListener {
	private CallStatMainActivity activity;
	
	AgreeClickListener(CallStatMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the flag that HistoryItemClickListener checks before it opens the vote dialog. Both use
	 * the same preferences file.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();

		SharedPreferences prefs = activity.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putBoolean("UserAgreement", true);
		prefs_editor.commit();
	}
}
