/*
 * Closes a dialog when its button is pressed, using cancel so that any cancel listener set on that
 * dialog also runs.
 */
package com.appspot.spamcalldb;

import android.content.DialogInterface;

// 关闭对话框的监听器
final class DialogCloseListener implements DialogInterface.OnClickListener {
	// 主活动
	private CallStatMainActivity mainActivity;
	
	// 构造用，传入主活动实例
    DialogCloseListener(CallStatMainActivity activity) {
        this.mainActivity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
    	dialog.cancel();
    }	
}
