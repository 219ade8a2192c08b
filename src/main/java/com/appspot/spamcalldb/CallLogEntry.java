/*
 * Holds one call list row: database row id, number, call time in Unix seconds and vote flag, with
 * the time shown as local date text.
 */
package com.appspot.spamcalldb;

import java.util.Date;

final class CallLogEntry {
	private CallStatMainActivity activity;
	public long rowId;
	public String number;
	private int timestampSeconds;
	public int isVoted;
	
	public CallLogEntry(CallStatMainActivity activity, long rowId, String number,
			int timestampSeconds, int isVoted) {
		this.activity = activity;
		this.rowId = rowId;
		this.number = number;
		this.timestampSeconds = timestampSeconds;
		this.isVoted = isVoted;
	}

	public final String getDateText() {
		// Casting to long before multiplying keeps seconds such as 1,700,000,000 from overflowing
		// int when turned into milliseconds.
		Date callDateTime = new Date((long)this.timestampSeconds * 1000);
    	return callDateTime.toLocaleString();
	}
}
