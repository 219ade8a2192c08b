/*
 * Waits on a background thread until a given activity is in the foreground, polling the top
 * running task every 50 ms for up to five seconds. The outcome goes to the supplied handler as an
 * empty message: what 1 on a match, 0 on timeout.
 */
package com.appspot.spamcalldb;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import java.util.List;

final class ForegroundActivityWaiter extends Thread {
	private CallStateListener owner;
	private String packageName;
	private String className;
	private Handler handler;
	private long timeoutMs;
	
	public ForegroundActivityWaiter(CallStateListener owner, String packageName,
			String className, Handler handler) {
		this.owner = owner;
		this.packageName = packageName;
		this.className = className;
		this.handler = handler;
		this.timeoutMs = 5000;
	}
	
	@Override
	public final void run() {
		ActivityManager am = (ActivityManager)owner.context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean success = false;
		long start_time = System.currentTimeMillis();
		// With 50 ms sleeps the loop polls about 100 times before the 5000 ms timeout ends it.
		while (System.currentTimeMillis() - start_time < timeoutMs) {
			List<ActivityManager.RunningTaskInfo> foregroundActivities = am.getRunningTasks(1);
			// Newer platforms may list no task, or one without a top activity: no match yet.
			ComponentName topActivity =
				foregroundActivities.isEmpty() ? null : foregroundActivities.get(0).topActivity;
			if (topActivity != null && topActivity.getPackageName().equals(packageName) &&
				topActivity.getClassName().equals(className)) {
				success = true;
				break;
			}	
			try {
				// 0.05sec
				sleep(50);
			} catch (final InterruptedException ie) {
				// An interrupt does not end the wait; polling continues until a match or the
				// timeout.
				ie.printStackTrace();
			}
		}
		if (success) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
