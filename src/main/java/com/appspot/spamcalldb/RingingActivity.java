/*
 * Short-lived screen opened by RingingHandler while a call rings. It reads the "pn" extra, shows a
 * spinner with the number and requests that number's vote history. VoteResponseHandler handles the
 * answer, and the stat dialog is built from callStatXml. The activity finishes when the stat
 * dialog's close button is pressed, when there is no number, or on pause.
 */
package com.appspot.spamcalldb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RingingActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "CallStat";

    HttpFetcher httpClient;
    ProgressDialog connectDialog;
    
    /**
     * Set from the "pn" extra; used in the request and in the spinner text.
     */
    private String phoneNumber;
    String callStatXml;
    private CallStatDialog statDialog;
    public static final int DIALOG_CALL_STAT = 0;

    public static final int DIALOG_CONNECTING = 2;
    public static final int DIALOG_CONNECT_FAIL = 3;

	@Override
	public void onClick(View v) {
        // Stat-Dialog
        if(statDialog != null)
        { // just check null for safe
            // Closing the stat dialog also ends the activity.
            if(statDialog.closeButton == v){
                statDialog.dismiss();

                // Close this activity
                this.finish();
            }
        }

	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Read parameters from caller */
        phoneNumber = getIntent().getStringExtra("pn");
        // Without a number the activity finishes before any dialog or request.
        if(phoneNumber == null) {
        	// close self
        	finish();
        	return;
        }

        httpClient = new HttpFetcher();

        /* Send request to search call stat and vote */
    	showDialog(DIALOG_CONNECTING);
    	
    	// Same URL shape as CallStatMainActivity.requestVoteHistory, but without the EULA check,
    	// since RingingHandler checks agreement before starting this activity.
    	StringBuffer urlBuffer = new StringBuffer("http://votes.example/xml/vote_history");
    	urlBuffer.append("?pn=");
		try {
			urlBuffer.append(URLEncoder.encode(phoneNumber, "utf-8"));

		} catch (UnsupportedEncodingException e) {
			urlBuffer.append(phoneNumber);
			e.printStackTrace();
		}

		// Add "called from" info, user has preference "country".
		SharedPreferences settings = getSharedPreferences("CallStatSettingPrefFile", MODE_PRIVATE);
		String cc = settings.getString("Country", "AUTO");
		// "AUTO" leaves out the rc parameter.
		if(cc.equals("AUTO") == false) 
		{
			urlBuffer.append("&rc=");
			urlBuffer.append(cc);
		}    	
    	// The response goes to VoteResponseHandler with this activity.
    	VoteResponseHandler voteResponseHandler = new VoteResponseHandler(this);
    	httpClient.sendAsyncRequest(urlBuffer.toString(), voteResponseHandler);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
        switch(id){
        case DIALOG_CALL_STAT:
            statDialog = new CallStatDialog(this);
            // Uses callStatXml, the lookup's answer, not phoneNumber; it must be set before
            // DIALOG_CALL_STAT is shown.
            if(statDialog.populateData(getWindowManager().getDefaultDisplay().getWidth(), callStatXml) == false) 
            {
                Log.e(TAG, "error populate call stat data.");
                Toast.makeText(this, R.string.error_populate_call_stat_data, Toast.LENGTH_SHORT).show();
            }
            
            dialog = statDialog;
            break;
            
        case DIALOG_CONNECTING:
        	connectDialog = new ProgressDialog(this);
        	connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	connectDialog.setTitle(R.string.wait);
        	// The number is shown above the connecting text.
        	connectDialog.setMessage(phoneNumber + "\n" + getString(R.string.connecting));
        	connectDialog.setCancelable(true);
        	// The cancel button is handled by RingingCancelListener with this activity.
        	connectDialog.setButton(getString(R.string.cancel), new RingingCancelListener(this));
        	dialog = connectDialog;
        	
            break;
            
        case DIALOG_CONNECT_FAIL:
	        AlertDialog.Builder warning = new AlertDialog.Builder(this);
	        warning
		        .setMessage(getString(R.string.callstat_connect_fail))
		        .setCancelable(false)
		        .setPositiveButton(R.string.close, new RingingCloseListener(this));
	        dialog = warning.create();
            break;
            
        default :
        	// Other ids go to the superclass.
        	dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The screen ends as soon as it leaves the foreground.
    	finish();
    }
}
