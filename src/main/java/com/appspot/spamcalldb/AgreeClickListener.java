package com.appspot.spamcalldb;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AgreeClickListener implements
		DialogInterface.OnClickListener {
	private CallStatMainActivity activity;
	
	AgreeClickListener(CallStatMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the flag that HistoryItemClickListener checks before it opens dialog 1. Both use the
	 * same preferences file.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();

		SharedPreferences prefs = activity.getSharedPreferences("CallStatSettingPrefFile", 0);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putBoolean("UserAgreement", true);
		prefs_editor.commit();
	}
}
