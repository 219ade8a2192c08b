/*
 * Shows the lookup statistics for one phone number in a dialog. The constructor picks the layout
 * and binds its views. populateData then parses the server's XML reply through CallStatResult,
 * caches the country in shared preferences, sets title and icon from the verdict, sizes two pairs
 * of bars and fills the count, talk-time, tag and, for a Korean locale, local-area labels. When
 * the XML fails to parse it returns false and changes no view.
 */
package com.appspot.spamcalldb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CallStatDialog extends Dialog {
	private TextView summaryText;
	
	private RectDrawableView declinedBar;
	private RectDrawableView acceptedBar;

	private RectDrawableView dislikesBar;
	private RectDrawableView likesBar;

	private TextView declinedLabel;
	private TextView acceptedLabel;
	private TextView dislikesLabel;
	private TextView likesLabel;
	private TextView talkTimeLabel;
	private TextView tagsLabel;
	private TextView localAreaLabel;
	private Context context;

	public Button closeButton;
	
	private int dialogType;
	
	private boolean koreanLocale;
	
	/**
	 * Share of the window width given to the bars, indexed by dialogType; with dialogType 2 the
	 * bars span 0.9 of the width.
	 */
	private static float[] barRatios = {0.5f, 0.5f, 0.9f};
	
	public CallStatDialog(Context context) {
		super(context);
		
		this.context = context;
		
		this.koreanLocale = false;
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
	    // dialogType is set to 2 just above, so the second layout is used and the locale check
	    // runs on every construction.
	    this.dialogType = 2;
		switch (this.dialogType) {
		case 1:
	    	setContentView(R.layout.callstat_dialog_layout);
			break;
		case 2:
			setContentView(R.layout.callstat_dialog_layout2);
			// The local-area label is only bound for this locale, so localAreaLabel stays null
			// otherwise and populateData checks it before use.
			if (this.context.getResources().getConfiguration().locale.getDisplayName().
					startsWith("한국어 (대한민국)")) {
				this.koreanLocale = true;
			}
	    	break;
		default:
        	setContentView(R.layout.callstat_dialog_layout);
			break;
		}
		
		this.summaryText = (TextView) findViewById(R.id.summaryTextView);
		
		this.declinedBar = (RectDrawableView) findViewById(R.id.declinedRectDrawableView);
		this.acceptedBar = (RectDrawableView) findViewById(R.id.acceptedRectDrawableView);

		this.dislikesBar = (RectDrawableView) findViewById(R.id.dislikesRectDrawableView);
		this.likesBar = (RectDrawableView) findViewById(R.id.likesRectDrawableView);

		this.declinedLabel = (TextView) findViewById(R.id.declinedTextView);
		this.acceptedLabel = (TextView) findViewById(R.id.acceptedTextView);

		this.dislikesLabel = (TextView) findViewById(R.id.dislikesTextView);
		this.likesLabel = (TextView) findViewById(R.id.likesTextView);
		
		this.talkTimeLabel = (TextView) findViewById(R.id.talkTimeTextView);
		this.tagsLabel = (TextView) findViewById(R.id.tagsTextView);
		if (koreanLocale) {
			this.localAreaLabel = (TextView) findViewById(R.id.localAreaTextView);
		}

    	this.closeButton = (Button) findViewById(R.id.buttonClose);
		// The context must implement View.OnClickListener, or this cast throws ClassCastException.
		this.closeButton.setOnClickListener((View.OnClickListener) context);
	}
	
	/**
	 * Scans an array resource whose items begin with a prefix and a comma, returning the rest of
	 * the first matching item; no match or a missing resource gives an empty string.
	 */
	private String lookupLocalArea(String prefix) {
		try {
			String[] list = context.getResources().getStringArray(
					R.array.local_access_number_to_text_array);
			String prefixPlusComma = prefix + ",";
			for (String item : list) {
				if (item.startsWith(prefixPlusComma)) {
					return item.substring(prefixPlusComma.length());
				}
			}
		} catch (Resources.NotFoundException e) {
			;
		}
		return "";
	}
	
	public final boolean populateData(int windowWidth, String xmlText) {
		boolean result = true;
		
		CallStatResult callStatResult = new CallStatResult(xmlText);
		if (callStatResult.parseXml()) {
			// cache callee's country code info
			SharedPreferences prefs = context.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefs_editor = prefs.edit();
			prefs_editor.putString("Country", callStatResult.country);
			prefs_editor.commit();

			StringBuilder title = new StringBuilder();
			title.append(callStatResult.phoneNumber);
			title.append(' ');
			// Only a result of exactly spam gets the spam icon, title and red summary; any other
			// value, empty included, is shown as unknown.
			if (callStatResult.result.equals("spam")) {
				this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_badcall);
				title.append(context.getString(R.string.callstat_dialog_title_spam));
				this.summaryText.setTextColor(0xffcc0000);
			} else {
				this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_unknown);
				title.append(context.getString(R.string.callstat_dialog_title_unknown));
			}
			
			this.setTitle(title);
			
			// summary text.
			String summary = "" + callStatResult.getTotalCount();
			summary += context.getString(R.string.callstat_dialog_summary_near);
			this.summaryText.setText(summary);
			
			// bars
			int barLength = (int)(windowWidth * barRatios[this.dialogType]);
			
			int totalCount = callStatResult.getTotalCount();
			// Example with width 480: barLength 432; 3 declined and 1 accepted give ratio 0.75, so
			// the declined bar is 324 and the accepted bar 108. With no calls the ratio is 0 and a
			// gray accepted bar takes the whole length.
			float barRatio = (totalCount == 0)?(0):((float)callStatResult.declineCount/totalCount);
			int declinedBarWidth = (int)(barLength * barRatio);
			// Taking the second width by subtraction keeps the pair summing to barLength despite
			// truncation.
			int acceptedBarWidth = barLength - declinedBarWidth;
			int acceptedBarColor = (callStatResult.getTotalCount() == 0)?
					Color.GRAY:Color.GREEN;
					
			this.declinedBar.setBarWidth(declinedBarWidth);
			this.acceptedBar.setBarWidth(acceptedBarWidth);
			this.declinedBar.setBarColor(Color.RED);
			this.acceptedBar.setBarColor(acceptedBarColor);
			
			int voteCount = callStatResult.getVoteCount();
			// Votes split the same way: bad votes size the red bar, and zero votes leave one
			// full-length gray bar.
			barRatio = (voteCount != 0)?((float)callStatResult.badCount / voteCount):0f;
			int badBarWidth = (int)(barLength * barRatio);
			int goodBarWidth = barLength - badBarWidth;
			int goodBarColor = (callStatResult.getVoteCount() == 0)?
					Color.GRAY:Color.GREEN;

			this.dislikesBar.setBarWidth(badBarWidth);
			this.likesBar.setBarWidth(goodBarWidth);
			this.dislikesBar.setBarColor(Color.RED);
			this.likesBar.setBarColor(goodBarColor);
			
			switch (this.dialogType) {
			case 1:
				break;
			case 2:
				// Each count is prepended to the label text already set by the layout.
				this.declinedLabel.setText(callStatResult.declineCount + " " +
						declinedLabel.getText());
				this.acceptedLabel.setText(callStatResult.acceptCount + " " +
						acceptedLabel.getText());

				this.dislikesLabel.setText(callStatResult.badCount + " " +
						dislikesLabel.getText());
				this.likesLabel.setText(callStatResult.goodCount + " " +
						likesLabel.getText());
				
				// give a highlight to declined/accepted/dislikes/likes label 
				if (callStatResult.declineCount > callStatResult.acceptCount) {
					this.declinedLabel.setTextColor(Color.WHITE);
				} else if (callStatResult.declineCount < callStatResult.acceptCount) {
					this.acceptedLabel.setTextColor(Color.WHITE);
				}
				if (callStatResult.badCount > callStatResult.goodCount) {
					this.dislikesLabel.setTextColor(Color.WHITE);
				} else if (callStatResult.badCount < callStatResult.goodCount) {
					this.likesLabel.setTextColor(Color.WHITE);
				}
				break;
			}
			
			String talkTimeText;
			// avgTalkTime is in seconds and shown in its largest whole unit, truncated: 150
			// becomes 2 minute(s) and 7200 becomes 2 hour(s).
			if (callStatResult.avgTalkTime < 60) {
				talkTimeText = String.format("%d seconds", callStatResult.avgTalkTime);
			} else if (callStatResult.avgTalkTime < 3600) {
				talkTimeText = String.format("%d minute(s)", callStatResult.avgTalkTime / 60);
			} else if (callStatResult.avgTalkTime < 86400) {
				talkTimeText = String.format("%d hour(s)", callStatResult.avgTalkTime / 3600);
			} else {
				talkTimeText = String.format("%d day(s)", callStatResult.avgTalkTime / 86400);
			}
			this.talkTimeLabel.setText(talkTimeText);
			
			this.tagsLabel.setText(callStatResult.getTagSummary());
			
			// local area (for Korean)
			if (localAreaLabel != null && this.koreanLocale) {
				String areaCode = "";
				String phoneNumber = callStatResult.phoneNumber;
				// Only numbers of 9 to 11 characters are formatted; anything else ends with the
				// no-information text.
				if ((phoneNumber.length() >= 9) && (phoneNumber.length() <= 11)) {
					// 02-###-#### or 010-####-####
					boolean seoul = false;
					// A number starting with 02 has one digit too few for the three-digit first
					// group, so a 0 is prepended and stripped after formatting: 021234567 becomes
					// 0021234567, then 002-123-4567, then 02-123-4567.
					if (phoneNumber.startsWith("02") && !phoneNumber.startsWith("020")) {
						phoneNumber = "0" + phoneNumber;
						seoul = true;
					}
					
					// Splits into a three-digit prefix, a three- or four-digit middle and a
					// four-digit end, e.g. 01012345678 gives 010-1234-5678.
					String pattern = "^(0[0-9]{2})([0-9]{3,4})([0-9]{4})$";
					Pattern r = Pattern.compile(pattern);
					
					Matcher m = r.matcher(phoneNumber);
					if (m.matches()) {
						areaCode = m.replaceFirst("$1-$2-$3");
						if (seoul) {
							areaCode = areaCode.substring(1);							
						}
					}
				}
				
				String mobileNumberPrefix = "";
				if (areaCode == null) {
					;
				} else if (areaCode.equals("")) {
					;
				} else {
					// The part before the first dash, such as 010 or 02, is the prefix looked up
					// in the resource array.
					String[] tmp = areaCode.split("-", 2);
					mobileNumberPrefix = tmp[0];
				}
				
				if (mobileNumberPrefix.equals("")) {
					this.localAreaLabel.setText(this.context.getString(R.string.no_information));
				} else {
					// Shows the area text followed by the prefix in parentheses; an unknown prefix
					// leaves only the parenthesised prefix.
					this.localAreaLabel.setText(lookupLocalArea(mobileNumberPrefix) +
							" (" + mobileNumberPrefix + ")");
				}

			}
		} else {
			result = false;
		}
		
		return result;
	}
}
