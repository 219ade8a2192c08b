/*
 * Receives the result of a history request on the main thread, hides the waiting dialog, and then
 * shows either the result or an error.
 */
package com.appspot.spamcalldb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

// 历史记录返回处理
final class HistoryResponseHandler extends Handler {
	// 主活动
    private CallStatMainActivity mainActivity;
	
	// 构造用，传入主活动实例
    HistoryResponseHandler(CallStatMainActivity activity) {
        this.mainActivity = activity;
    }

	@Override
	public final void handleMessage(Message msg) {
		// 隐藏查询等待框
		if (mainActivity.connectDialog != null && mainActivity.connectDialog.isShowing()) {
			mainActivity.connectDialog.dismiss();
		}
		
		// 拿到数据，显示出来
		if (msg.arg1 == 1) {
			mainActivity.callStatXml = (String) msg.obj;
			
			// Removing the dialog first makes the activity build DIALOG_CALL_STAT again, so it
			// shows the new callStatXml instead of a cached dialog.
			mainActivity.removeDialog(CallStatMainActivity.DIALOG_CALL_STAT);
			mainActivity.showDialog(CallStatMainActivity.DIALOG_CALL_STAT);
		// 联系失败
		} else if (msg.arg1 != 2) {
			// An arg1 of 2 shows nothing. Any value other than 1 or 2 is logged and treated as a
			// failure.
			Log.e("CallStat", "handleMessage, failed.");
			mainActivity.showDialog(CallStatMainActivity.DIALOG_CONNECT_FAIL);		
		}
	}	
}
