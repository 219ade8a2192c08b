/*
 * Handles a RingingActivity dialog button by stopping the activity's pending HTTP requests,
 * dismissing the dialog and finishing the activity, in that order.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

// 停止响铃活动框监听器
final class RingingCancelListener implements DialogInterface.OnClickListener {
	// 响铃活动
	private RingingActivity ringingActivity;
	
	// 构造用，传入响铃活动实例
    RingingCancelListener(RingingActivity activity) {
        this.ringingActivity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	ringingActivity.httpClient.stopRequests();
    	dialog.dismiss();
    	ringingActivity.finish();
    }	
}
