/*
 * Dismisses a RingingActivity dialog and finishes the activity. Unlike RingingCancelListener, it
 * leaves the HTTP fetcher's requests running.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

// 关闭提示框并结束响铃活动的监听器
final class RingingCloseListener implements DialogInterface.OnClickListener {
	/* 响铃活动 */
	private RingingActivity ringingActivity;
	
	// 构造用，传入响铃活动实例
    RingingCloseListener(RingingActivity activity) {
        this.ringingActivity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	dialog.dismiss();
    	ringingActivity.finish();
    }	
}
