/*
 * Retries requests stored as a ' : '-separated list under UrlsToSend, reporting progress as a
 * percentage in arg1 of handler messages: one per URL, or a single 100 when the list is empty.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.Arrays;

final class ResendFailedUrlsThread extends Thread {
	private CallStatMainActivity activity;
	private Handler handler;
	
	ResendFailedUrlsThread(CallStatMainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	public final void run() {
		SharedPreferences prefs = activity.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
		String failedUrls = prefs.getString("UrlsToSend", "");
		if (failedUrls.equals("")) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 100;
			handler.sendMessage(msg);
		} else {
			// Each stored URL is followed by the separator, and split drops the trailing empty
			// string, so a : b : gives a and b.
			String[] urls = failedUrls.split(" : ");
			
			SharedPreferences.Editor edit = prefs.edit();			
			boolean[] already_done = new boolean[urls.length];
			Arrays.fill(already_done, false);
			
			for (int i = 0; i < urls.length; i++) {
				String url = urls[i];
				
				boolean success = true;
				
				try {
					InputStream response = HttpFetcher.sendRequest(url + "&retry=1");
					success = response != null;
					if (success) {
						response.close();
					}
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				} finally {
					already_done[i] = success;
					StringBuilder new_urls = new StringBuilder();
					// The list is rewritten after every attempt with each URL not yet sent,
					// untried ones included, so an interrupted run loses none.
					for (int j = 0; j < already_done.length; j++) {
						if (!already_done[j]) {
							new_urls.append(urls[j]);
							new_urls.append(" : ");
						}
					}
					edit.putString("UrlsToSend", new_urls.toString());
					edit.commit();
				
					Message msg = handler.obtainMessage();
					// With three URLs the messages carry 33, 66 and 100.
					msg.arg1 = (int) (((float)(i + 1) / urls.length) * 100.0);
					handler.sendMessage(msg);
				}
			}
		}
	}
}
