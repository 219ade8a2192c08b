/*
 * Parses the statistics XML returned for a phone number into public fields that CallStatDialog
 * reads. The constructor only stores the text and sets defaults; parseXml must run before the
 * fields hold reply data, and getTotalCount, getVoteCount and getTagSummary derive their values
 * from what it filled.
 */
package com.appspot.spamcalldb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CallStatResult {
	private String xmlText;
	public String phoneNumber;
	public String country;
	public int declineCount;
	public int acceptCount;
	public int goodCount;
	public int badCount;
	public int avgTalkTime;
	/**
	 * Both lists grow by one per tag_desc or tag_count element, in document order.
	 */
	private ArrayList tagDescriptions;
	private ArrayList tagCounts;
	public String result;
	
	@SuppressWarnings("unchecked")
	public CallStatResult(String xmlText) {
		this.xmlText = xmlText;
		this.phoneNumber = "";
		this.country = "";
		this.declineCount = 0;
		this.acceptCount = 0;
		this.goodCount = 0;
		this.badCount = 0;
		this.avgTalkTime = 0;
		
		this.tagDescriptions = new ArrayList();
		this.tagCounts = new ArrayList();
		
		this.result = "";
	}
	
	public final boolean parseXml() {
		boolean parsed = true;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
		
			parser.setInput(new ByteArrayInputStream(xmlText.getBytes("UTF-8")), null);
			int eventType = parser.getEventType();
			String currentTag = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// currentTag names the element whose text is being read and is cleared at each
					// end tag, so text outside a known leaf element is ignored.
					currentTag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if (currentTag != null) {
						String text = parser.getText().trim();
						if (currentTag.equals("pn")) {
							this.phoneNumber = text;
						} else if (currentTag.equals("country")) {
							this.country = text;
						} else if (currentTag.equals("decline_count")) {
							// Non-numeric text throws NumberFormatException, which makes parseXml
							// return false; fields already read keep their values.
							this.declineCount = Integer.parseInt(text);
						} else if (currentTag.equals("accept_count")) {
							this.acceptCount = Integer.parseInt(text);
						} else if (currentTag.equals("good_count")) {
							this.goodCount = Integer.parseInt(text);
						} else if (currentTag.equals("bad_count")) {
							this.badCount = Integer.parseInt(text);
						} else if (currentTag.equals("avg_talk_time")) {
							this.avgTalkTime = Integer.parseInt(text);
						} else if (currentTag.equals("tag_desc")) {
							this.tagDescriptions.add(text);
						} else if (currentTag.equals("tag_count")) {
							this.tagCounts.add(new Integer(text));
						} else if (currentTag.equals("result")) {
							// CallStatDialog treats only the value spam as a spam verdict.
							this.result = text;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					currentTag = null;
					break;
				}
				eventType = parser.next();
			}
		} catch (NumberFormatException e) {
			parsed = false;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			parsed = false;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			parsed = false;
			e.printStackTrace();
		} catch (IOException e) {
			parsed = false;
			e.printStackTrace();
		}
		
		return parsed;
	}
	
	/**
	 * Number of recorded calls, declined plus accepted.
	 */
	public final int getTotalCount() {
		return this.declineCount + this.acceptCount;
	}

	/**
	 * Number of votes, bad plus good.
	 */
	public final int getVoteCount() {
		return this.goodCount + this.badCount;
	}
	
	/**
	 * Joins at most the first five tag descriptions with commas and no trailing separator: seven
	 * tags give the first five, two tags give a, b.
	 */
	public final String getTagSummary() {
		StringBuilder result = new StringBuilder();
		 
		for (int i = 0; i < this.tagDescriptions.size() && i <= 4; i++) {
			String tagLabel = (String) this.tagDescriptions.get(i);
			result.append(tagLabel);
			// No separator follows the last element or index 4, where the loop stops.
			if (i != this.tagDescriptions.size() - 1 && i != 4) {
				result.append(", ");
			}
		}
		return result.toString();
	}
	
}
