package com.appspot.spamcalldb;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	private CallStatMainActivity activity;
	
	ProgressHandler(CallStatMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * arg1 is a percentage. At 100 or more, the progress dialog is dismissed.
	 */
	public final void handleMessage(Message msg) {
		int total_progress = msg.arg1;
		activity.recoverDialog.setProgress(total_progress);
		
		if (total_progress >= 100) {
			activity.dismissDialog(CallStatMainActivity.DIALOG_RECOVER_FAIL_REQUESTS);
		}
	}
}
