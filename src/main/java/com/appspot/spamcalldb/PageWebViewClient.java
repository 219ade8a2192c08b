/*
 * Handles page loads in the hidden WebView that sends call reports. It keeps every link inside
 * that view and queues URLs that failed to load in preferences.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageWebViewClient extends WebViewClient {
    private Context context;
    
    public PageWebViewClient(Context  _context) {
    	context = _context;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    }
    
	@Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
		// Queued for ResendFailedUrlsThread, " : " after each URL.
		SharedPreferences prefs = context.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
		// Appends the URL followed by " : " to UrlsToSend, so two failures leave "u1 : u2 : ".
		// commit writes the value synchronously.
		prefs.edit().putString("UrlsToSend", prefs.getString("UrlsToSend", "") + failingUrl + " : ").commit();
		
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Returning true after loading here keeps redirects and links inside this WebView.
    	view.loadUrl(url);
        
        return true;
    }
}
