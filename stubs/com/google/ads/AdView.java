/*
 * Stand-in for the ad SDK's banner view. The ad service is not rebuilt here: this view only
 * shows a plain "Ad" line where the banner would be, so that the main screen can run.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request argument is ignored, unlike the SDK's loadAd, which fetches a banner.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
