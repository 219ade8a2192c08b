/*
 * Issues plain GET requests. sendRequest blocks and returns the response body stream, while
 * sendAsyncRequest runs the download on a new HtmlDownloadThread that reports to a Handler.
 */
package com.appspot.spamcalldb;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

// Get 网址响应返回的页面
public final class HttpFetcher {
	/* 下载页面的线程 */
	private HtmlDownloadThread worker;
	/* 是否处于停止状态 */
	boolean stopped;

	/** 由servlet返回响应数据 */
	public static InputStream sendRequest(String url) throws IOException {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		int responseCode = -1; // 响应代码
		URL requestUrl = null; // 请求的url地址

		requestUrl = new URL(url);

		URLConnection urlConn = requestUrl.openConnection();
		// A URL that does not open an HTTP connection returns null, so callers must check for null
		// before reading.
		if (!(urlConn instanceof HttpURLConnection)) {
			// 不是http请求，返回 null
		} else {
			urlConnection = (HttpURLConnection) urlConn;
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			// Only the connect wait is limited, to 30 s; no read timeout is set.
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setUseCaches(false);
			urlConnection.connect();
			
			// 获得响应状态
			responseCode = urlConnection.getResponseCode();
			// Any status other than 200 also yields null. On success the caller owns the stream
			// and must close it.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 获得输入流
				inputStream = urlConnection.getInputStream();
			}
		}
		
		return inputStream;
	}
	
	/** 停止请求 */
	public final void stopRequests() {
		// Only sets the flag; it does not interrupt the running worker.
		stopped = true;
	}
	
	/** 在后台线程中请求，结果交给 handler */
	public final void sendAsyncRequest(String url, Handler handler) {
		stopped = false;
		// Each call resets stopped and starts a new worker, so it clears any earlier stopRequests.
		worker = new HtmlDownloadThread(this, url, handler);
		worker.start();
	}
}
