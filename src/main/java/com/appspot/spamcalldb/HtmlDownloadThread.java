/*
 * Downloads a page on a background thread and reports to a handler in exactly one message, whose
 * arg1 holds one of the codes listed in run and whose obj carries the body when one was read.
 * owner.stopped turns a finished or failed download into the cancel code.
 */
package com.appspot.spamcalldb;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class HtmlDownloadThread extends Thread {
	private HttpFetcher owner;
	private String url;
	private String html;
	private Handler handler;
	
	public HtmlDownloadThread(HttpFetcher owner, String url, Handler handler) {
		this.owner = owner;
		this.url = url;
		this.html = "";
		this.handler = handler;
	}

	/**
	 * Issues a GET with a 30 second connect timeout, following redirects and bypassing caches; any
	 * status but 200, or a non-HTTP connection, throws. Every line, the last included, is returned
	 * with a trailing newline.
	 */
	private static String downloadPage(final String url) throws Exception {
		URL m_url = new URL(url);
		URLConnection conn = m_url.openConnection();
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection m_conn = (HttpURLConnection) conn;
			StringBuilder builder = new StringBuilder();

			m_conn.setAllowUserInteraction(false);
			m_conn.setInstanceFollowRedirects(true);
			m_conn.setRequestMethod("GET");
			m_conn.setConnectTimeout(30000);
			m_conn.setUseCaches(false);
			m_conn.connect();

			int response = m_conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(m_conn.getInputStream()));
				try {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						builder.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				return builder.toString();
			} else {
				throw new Exception("DownloadHtml, getResponseCode=" + response);
			}
		} else {
			throw new Exception("DownloadHtml, conn is null.");
		}
	}
	
	@Override
	public final void run() {
		Message msg = Message.obtain();
		
		/*
		 * UI Response code:
		 * 0 : error case
		 * 1 : success case (html download success)
		 * 2 : cancel by user
		 */
		msg.arg1 = 2;
		
		try {
			html = downloadPage(url);
			
			// An empty body counts as an error even with status 200.
			if (html.equals("")) {
				msg.arg1 = 0;
			} else {
				msg.obj = html;
				if (owner.stopped) {
					msg.arg1 = 2;
				} else {
					msg.arg1 = 1;
				}
			}
		} catch (Exception e) {
			// A failure after the owner stopped is reported as cancel and not logged.
			if (owner.stopped == true) {
				msg.arg1 = 2;
			} else {
				msg.arg1 = 0;
				e.printStackTrace();
			}
		} finally {
			handler.sendMessage(msg);
		}
	}
	
}
