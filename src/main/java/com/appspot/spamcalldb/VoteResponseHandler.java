/*
 * Handles the fetch result for RingingActivity on the main thread. It hides the waiting dialog and
 * then shows the data or an error, unless the activity is already finishing.
 */
package com.appspot.spamcalldb;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

// 来电活动的请求返回处理
final class VoteResponseHandler extends Handler {
	// 来电活动
    private RingingActivity ringingActivity;
	
	// 构造用，传入来电活动实例
    VoteResponseHandler(RingingActivity activity) {
        this.ringingActivity = activity;
    }

	@Override
	public final void handleMessage(Message msg) {
		// 隐藏查询等待框
		if (ringingActivity.connectDialog != null && ringingActivity.connectDialog.isShowing()) {
			ringingActivity.connectDialog.dismiss();
		}

		// 拿到数据，显示出来
		if (msg.arg1 == 1) {
			// The XML is stored even when the activity is finishing; only showing the dialog is
			// skipped.
			ringingActivity.callStatXml = (String) msg.obj;

			// 活动已结束时不再弹出对话框
			if (ringingActivity.isFinishing()) {
				return;
			}
			
			ringingActivity.showDialog(RingingActivity.DIALOG_CALL_STAT);
		// 联系失败
		} else if (msg.arg1 != 2) {
			// An arg1 of 2 shows nothing. Any value other than 1 or 2 is logged and shows the
			// connect-fail dialog.
			Log.e("CallStat", "RingingActivity, getting xml failed.");
			if (ringingActivity.isFinishing()) {
				return;
			}
			
			ringingActivity.showDialog(RingingActivity.DIALOG_CONNECT_FAIL);
		}
	}	
}
