/*
 * Main screen with two tabs: the calls stored in CallDatabase and a settings list. An incoming
 * intent with a phone number extra stores a new vote row, in onCreate for a fresh start or in
 * onNewIntent while running. onResume then either asks for EULA agreement or resends reports that
 * failed earlier. It may also open the vote dialog for the latest entry. Dialogs are built lazily
 * by id in onCreateDialog and cached until removeDialog. Number lookups go through HttpFetcher to
 * HistoryResponseHandler, and the stat dialog is later built from callStatXml.
 */
package com.appspot.spamcalldb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CallStatMainActivity extends TabActivity
        implements View.OnClickListener, TabHost.OnTabChangeListener {
    private static final String TAG = "CallStat";

    /**
     * Tab tags, compared against the id passed to onTabChanged.
     */
    private static final String TAB_TAG_HISTORY = "tab_callstat_list";
    private static final String TAB_TAG_SETTING = "tab_settings";

    /**
     * Constants used to pass parameters between Intents.
     */
    public static final String CONTACT_ACTIVITY_INTENT_PARAM_PHONE_NUMBER = "pn";
    /**
     * Intent extra keys shared with VoteNotificationService, which fills them; read in onCreate,
     * onNewIntent and onResume.
     */
    public static final String CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG = "force_dialog";
    
    /**
     * Context menu item ids, consecutive from Menu.FIRST; onCreateContextMenu adds them and
     * onContextItemSelected switches on them.
     */
    private static final int ITEM_CALLSTAT = Menu.FIRST;
    private static final int ITEM_CALL = Menu.FIRST + 1;
    private static final int ITEM_ADD_TO_CONTACTS = Menu.FIRST + 2;
    private static final int ITEM_DELETE = Menu.FIRST + 3;
    
    /**
     * Opened in onCreate before any query and closed in onDestroy.
     */
    CallDatabase db;
    /**
     * Backing list of CallLogEntry objects shared with callStatAdapter, so changes here show after
     * notifyDataSetChanged.
     */
    ArrayList entries;
    
    CallStatAdapter callStatAdapter;
    SettingsAdapter settingsAdapter;
    
    int selectedPosition;
    /**
     * Row view read by the DIALOG_VOTE case; while it is null that dialog is not created.
     */
    View selectedItemView;
    
    /**
     * Sends lookup requests; DismissFetchListener stops them when the connecting dialog is
     * cancelled.
     */
    HttpFetcher httpClient;
    
    // Stat-Dialog
    private CallStatDialog statDialog;
    /**
     * Response text that the DIALOG_CALL_STAT case parses; it must hold the answer before that
     * dialog is shown.
     */
    String callStatXml;
        
    public static final int DIALOG_CALL_STAT = 0;
    public static final int DIALOG_VOTE = 1;
    public static final int DIALOG_CONNECTING = 2;
    public static final int DIALOG_CONNECT_FAIL = 3;
    public static final int DIALOG_VOTE_LATEST = 5;
    public static final int DIALOG_RECOVER_FAIL_REQUESTS = 6;
    public static final int DIALOG_CALL_SEARCH = 7;
    public static final int DIALOG_CALL_ADD = 8;
    public static final int DIALOG_ABOUT = 9;
    public static final int DIALOG_EULA = 10;

    ProgressDialog connectDialog;
    /**
     * Created with DIALOG_RECOVER_FAIL_REQUESTS; onPrepareDialog resets its progress before the
     * resend thread starts.
     */
    ProgressDialog recoverDialog;
    
    private ResendFailedUrlsThread recoverThread;
    
    /**
     * Looks up the vote history for a number; nothing is sent until the EULA has been accepted,
     * and the connecting spinner stays up while the async request runs.
     */
    final void requestVoteHistory(String number)
    {
        /* Send request to search call stat and vote */
		SharedPreferences settings = getSharedPreferences("CallStatSettingPrefFile", MODE_PRIVATE);
		boolean eulaAccepted = settings.getBoolean("UserAgreement", false);
		if(eulaAccepted == false)
		{
			Toast.makeText(this, R.string.please_agree_eula, Toast.LENGTH_SHORT).show();
			return;
		}

    	showDialog(DIALOG_CONNECTING);
    	
    	// Builds the query string; e.g. number "+81 3" gives "pn=%2B81+3", and Country "JP" adds
    	// "&rc=JP".
    	StringBuffer urlBuffer = new StringBuffer("http://votes.example/xml/vote_history");
    	urlBuffer.append("?pn=");
		try {
			urlBuffer.append(URLEncoder.encode(number, "utf-8"));

		} catch (UnsupportedEncodingException e) {
			// Fallback keeps the raw number if UTF-8 is refused.
			urlBuffer.append(number);
			e.printStackTrace();
		}

		// Add "called from" info, user has preference "country".
		String cc = settings.getString("Country", "AUTO");
		// "AUTO", the default, sends no rc parameter.
		if(cc.equals("AUTO") == false) 
		{
			urlBuffer.append("&rc=");
			urlBuffer.append(cc);
		}
		
    	HistoryResponseHandler historyResponseHandler = new HistoryResponseHandler(this);
    	httpClient.sendAsyncRequest(urlBuffer.toString(), historyResponseHandler);
    }
    
    /**
     * listener of the close button of the call stat dialog
     *
     */
    @Override
    public void onClick(View v)
    {
        // Only the stat dialog's close button is handled. removeDialog drops the cached dialog so
        // the next showDialog rebuilds it with the current callStatXml.
        if(statDialog != null)
        { // just check null for safe
            if(statDialog.closeButton == v){
                statDialog.dismiss();
            	removeDialog(DIALOG_CALL_STAT);
            	statDialog = null;
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected (MenuItem item)
    {
    	// info.position is the long-pressed row of the history list, the list registered for the
    	// context menu in onCreate.
    	AdapterView.AdapterContextMenuInfo info = 
    			(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	int menuItemIndex = item.getItemId();
    	
    	// The number is read once and used by every menu item.
    	String phoneNumber = ((CallLogEntry)callStatAdapter.getItem(info.position)).number;
    	    	    	    	
    	Intent intent = null;
    	switch(menuItemIndex)
    	{
    	case ITEM_CALLSTAT:
    		requestVoteHistory(phoneNumber);
    		break;
    		
    	case ITEM_CALL:
    		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
    		intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    		startActivity(intent);
    		break;

    	case ITEM_ADD_TO_CONTACTS:
    		// Opens the contact editor with the phone field prefilled.
    		intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			Bundle extras = new Bundle();
			extras.putString(ContactsContract.Intents.Insert.PHONE, phoneNumber);
			intent.putExtras(extras);
			startActivity(intent);
    		break;
    		
    	case ITEM_DELETE:
    		{
    			// The row is removed from the database by rowId first, then from the adapter, and
    			// the list is refreshed.
    			ListView lv = (ListView)findViewById(R.id.callstatListView);
    			lv.clearChoices();
    	        CallLogEntry callLogEntry = (CallLogEntry)callStatAdapter.getItem(info.position);
    	        db.deleteVoteById(callLogEntry.rowId);
    	        callStatAdapter.removeItem(info.position);
    	        callStatAdapter.notifyDataSetChanged();
    		}
    		break;
    	}
    	return super.onContextItemSelected(item);
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        connectDialog = null;

        // The database must be open before the vote insert and query below.
        httpClient = new HttpFetcher();
        db = new CallDatabase(this);
        db.open();

        String ps;
		Intent thisIntent = getIntent();
		ps = thisIntent.getStringExtra(CONTACT_ACTIVITY_INTENT_PARAM_PHONE_NUMBER);
		boolean createForceRingingDialog =
        		thisIntent.getBooleanExtra(CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG, false);

        if(ps != null) 
        {
            // Default is auto-create vote.
            int is_voted = 1;
            // A call that asks for the vote dialog is stored as not voted (0); others are stored
            // as voted (1).
            if(createForceRingingDialog == true)
            {
            	is_voted = 0;
            }
            // Delete same phone number of vote, then create new one.
            db.deleteVoteByPhoneNumber(ps);
        	
        	
        	long offHookedTime = thisIntent.getLongExtra("offhooked_time",
        												System.currentTimeMillis());
        	
        	// Milliseconds to whole seconds, e.g. 1300000000123 becomes 1300000000.
        	int epoch = (int) (offHookedTime/1000);
			db.insertVote(ps, is_voted, epoch);
        }
        
        
        entries = new ArrayList();
        // Columns are read by index: 0 id, 1 number, 2 voted flag, 3 time in seconds.
        Cursor c = db.queryVotes();
        
        if(c != null)
        {
        	// With no rows moveToFirst leaves the cursor after the last row, so the loop body is
        	// skipped.
        	c.moveToFirst();
            while (c.isAfterLast() == false) {
            	int id = c.getInt(0);
            	String phoneNumber = c.getString(1);
            	int isVoted = c.getInt(2);
                int datetime = c.getInt(3);
                entries.add(new CallLogEntry(this, id, phoneNumber, datetime, isVoted));
                c.moveToNext();
            }
            c.close();
        }

        // Use TabActivity
        setContentView(R.layout.callstat_main_tabhost);
		String tabTitleHistory = getResources().getString(R.string.tab_registered_numbers);
		String tabTitleSetting = getResources().getString(R.string.tab_settings);
		TabHost tabHost = getTabHost();
		tabHost.addTab(
				tabHost.newTabSpec(TAB_TAG_HISTORY)
						.setIndicator(tabTitleHistory, getResources().getDrawable(R.drawable.ic_tab_registered_numbers))
						.setContent(R.id.callstatListView));
		tabHost.addTab(
				tabHost.newTabSpec(TAB_TAG_SETTING)
						.setIndicator(tabTitleSetting, getResources().getDrawable(R.drawable.ic_tab_settings))
						.setContent(R.id.settingListView));
		
		// With no stored calls the settings tab (index 1, added second) opens first.
		if(entries.size() == 0) {
			tabHost.setCurrentTab(1);
		}
		else {
			tabHost.setCurrentTab(0);
		}
        
		// TabHost.OnTabChangeListener for settings tab to update listview
		tabHost.setOnTabChangedListener(this);
		
		
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());

        // The adapter wraps the same entries list that onNewIntent later prepends to.
        callStatAdapter = new CallStatAdapter(this, this, entries);

        ListView lv = (ListView)findViewById(R.id.callstatListView);
        lv.setAdapter(callStatAdapter);
        lv.setTextFilterEnabled(false);

        /* OnClick */
        lv.setOnItemClickListener(new HistoryItemClickListener(this));
                
        
        // Context menu
        registerForContextMenu(lv);
        
        
        // Settings tab-view
        settingsAdapter = new SettingsAdapter(this, this, getResources().getStringArray(R.array.setting_array));
        // Settings rows come from the setting_array string resource.
        lv = (ListView)findViewById(R.id.settingListView);
        lv.setAdapter(settingsAdapter);
        lv.setTextFilterEnabled(false);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        

        /* OnClick */
        lv.setOnItemClickListener(new SettingItemClickListener(this));
                
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	menu.setHeaderTitle(R.string.menu_header_title);
    	
    	// Items share one order value, so they appear in the order added.
    	menu.add(0, ITEM_CALLSTAT, 0, R.string.menu_callstat);
    	menu.add(0, ITEM_CALL, 0, R.string.menu_call);
    	menu.add(0, ITEM_ADD_TO_CONTACTS, 0, R.string.menu_add_to_contacts);
    	menu.add(0, ITEM_DELETE, 0, R.string.menu_delete);
    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    }

    
    /**
     * Each dialog is built once per id and kept by the activity until removeDialog, which is why
     * onClick and onResume remove dialogs whose content must change.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        VoteDialog vd;
        
        switch(id) {
        case DIALOG_CALL_STAT:
            statDialog = new CallStatDialog(this);
            statDialog.setTitle(R.string.callstat_dialog_title_see);            
            // Sized to the screen width; if parsing fails only a toast is shown and the dialog is
            // still returned.
            if(statDialog.populateData(getWindowManager().getDefaultDisplay().getWidth(), callStatXml) == false) 
            {
                Log.e(TAG, "error populate call stat data.");
                Toast.makeText(this, R.string.error_populate_call_stat_data, Toast.LENGTH_SHORT).show();
            }
            
            dialog = statDialog;
            break;
            
        case DIALOG_VOTE:
        	if(selectedItemView == null)
        		return null;
        	
        	vd = new VoteDialog(this, this);
        	// Copies the time and number text shown in the selected row view.
        	vd.setCallInfo(((TextView) selectedItemView.findViewById(R.id.listEntryTimeTextView))
        			.getText().toString(), 
        			((TextView)selectedItemView.findViewById(R.id.listEntryPhoneNumberTextView))
        			.getText().toString());
        	dialog = vd;
            break;
            
        case DIALOG_VOTE_LATEST:
        	{
        		// Votes on the entry at position 0, where onNewIntent puts the newest call.
        		CallLogEntry callLogEntry = (CallLogEntry)callStatAdapter.getItem(0);
	        	vd = new VoteDialog(this, this);
	        	vd.setCallInfo(callLogEntry.getDateText(), callLogEntry.number);
	        	dialog = vd;
        	}
            break;
            
        case DIALOG_CONNECTING:
        	connectDialog = new ProgressDialog(this);
        	connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	connectDialog.setTitle(R.string.wait);
        	connectDialog.setMessage(getString(R.string.connecting));
        	connectDialog.setCancelable(true);
        	// Cancel stops the pending HTTP request as well as closing the spinner.
        	connectDialog.setButton(getString(R.string.cancel), new DismissFetchListener(this));
        	dialog = connectDialog;
            break;
            
        case DIALOG_CONNECT_FAIL:
	        AlertDialog.Builder warning = new AlertDialog.Builder(this);
	        warning
		        .setMessage(getString(R.string.callstat_connect_fail))
		        .setCancelable(true)
		        .setPositiveButton(R.string.close, new DialogCloseListener(this));
	        dialog = warning.create();
            break;
            
        case DIALOG_RECOVER_FAIL_REQUESTS:
        	recoverDialog = new ProgressDialog(this);
        	recoverDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	recoverDialog.setTitle(R.string.wait);
        	recoverDialog.setMessage(getString(R.string.recover_failed_urls));
        	// Not cancellable; the resend thread reports progress through ProgressHandler.
        	recoverDialog.setCancelable(false);
        	dialog = recoverDialog;
            break;
            
        case DIALOG_CALL_SEARCH:
			LayoutInflater inflater_search = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	    View searchLayout_search = inflater_search.inflate(R.layout.search_dialog, 
    	    		(ViewGroup)findViewById(R.id.search_dialog_root));
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this)
    	    	.setMessage(getString(R.string.search_dialog_text))
    	    	.setIcon(R.drawable.ic_dialog_search);
    	    builder.setCancelable(true);
    	    builder.setTitle(getString(R.string.search));
    	    builder.setView(searchLayout_search);
    	    
    	    EditText editText =
    	    	(EditText) searchLayout_search.findViewById(R.id.searchEditText);
			// The search button listener reads the number typed into this EditText.
			builder.setPositiveButton(R.string.search_button,
    	    							new SearchNumberClickListener(this, editText));
   		    builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
   		    dialog = builder.create();
   		    break;

        // Reuses the search layout but with an add button whose listener stores the typed number.
        case DIALOG_CALL_ADD:
  			LayoutInflater inflater_add = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        	    View searchLayout_add = inflater_add.inflate(R.layout.search_dialog, 
        	    		(ViewGroup)findViewById(R.id.search_dialog_root));

            AlertDialog.Builder builder_add = new AlertDialog.Builder(this)
            	.setMessage(getString(R.string.search_dialog_text))
            	.setIcon(R.drawable.ic_dialog_add);
            builder_add.setCancelable(true);
            builder_add.setTitle(getString(R.string.add));
            builder_add.setView(searchLayout_add);
            
            EditText editText_add = (EditText) searchLayout_add.findViewById(R.id.searchEditText);
            builder_add.setPositiveButton(R.string.add_button,
            								new AddCallLogClickListener(this, editText_add));
            builder_add.setNegativeButton(R.string.cancel, new CloseClickListener(this));
            	        		
        	dialog = builder_add.create();
        	break;

        case DIALOG_ABOUT:
  			LayoutInflater inflaterAbout = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View about_layout = inflaterAbout.inflate(R.layout.about_dialog, 
					(ViewGroup)findViewById(R.id.about_dialog_root));
			AlertDialog.Builder builderAbout = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setCancelable(true);
			builderAbout.setView(about_layout);
			
			final String email = getString(R.string.about_dialog_email);
			final TextView tvEmail = (TextView)about_layout.findViewById(R.id.aboutEmailTextView);
			// LinkMovementMethod makes the mailto link tappable.
			tvEmail.setText(Html.fromHtml("<a href=\"mailto:" + email + "\">" + email + "</a>"));
			tvEmail.setMovementMethod(LinkMovementMethod.getInstance());

			final String twitter = getString(R.string.about_dialog_twitter);
			final TextView tvTwitter = (TextView)about_layout.findViewById(R.id.aboutTwitterTextView);
			tvTwitter.setText(Html.fromHtml("<a href=\"http://twitter.com/example_account\">" + twitter + "</a>"));
			tvTwitter.setMovementMethod(LinkMovementMethod.getInstance());
			
			builderAbout.setPositiveButton(R.string.close, new CancelClickListener(this));
			dialog = builderAbout.create();
			break;
        
        case DIALOG_EULA:
        	AlertDialog.Builder builderEula = 
        			new AlertDialog.Builder(this)
        					.setTitle(R.string.eula_title)
        					.setIcon(android.R.drawable.ic_dialog_info);
        	// Not cancellable, so the dialog closes only through agree or disagree.
        	builderEula.setCancelable(false);
        	
        	// Read EULA text from the raw resource
        	try {
        		InputStream inStream = getResources().openRawResource(R.raw.eula);
        	
	        	// The buffer is sized from available() and filled by a single read.
	        	byte[] buffer = new byte[inStream.available()];
	        	inStream.read(buffer);
	        	inStream.close();
	
	        	
	        	// Decoded with the platform default charset.
	        	CharSequence cs = new String(buffer);

				builderEula.setMessage(cs);
			} catch (Exception e) {
				e.printStackTrace();
				// On any read error the dialog still opens, with a short fallback text.
				builderEula.setMessage("Loading failed.");
			}
        	
        	// Ask if agree or not.
	        builderEula.setPositiveButton(R.string.agree, new AgreeClickListener(this));
	        builderEula.setNegativeButton(R.string.disagree, new DismissClickListener(this));
        	dialog = builderEula.create();
        	break;
        	
        default:
            dialog = null;
        }
        
        return dialog;
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.option_menu, menu);
    	return true;
    }
    
    @Override
    protected void onDestroy()
    {
    	// Closes the database opened in onCreate.
    	db.close();
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean ret;
    	// Only the first press of the search key opens search; repeats and other keys go to the
    	// superclass.
    	if (keyCode == KeyEvent.KEYCODE_SEARCH &&
    			event.getRepeatCount() == 0) {
			showDialog(DIALOG_CALL_SEARCH);    		
			ret = true;
    	}
    	else
    		ret = super.onKeyUp(keyCode, event);
		
		return ret;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);        
        
        // Replaces the stored intent so onResume sees this intent's forced-dialog flag.
        setIntent(intent);
        
        String ps;
		ps = intent.getStringExtra(CONTACT_ACTIVITY_INTENT_PARAM_PHONE_NUMBER);
        
		boolean createForceRingingDialog =
			intent.getBooleanExtra(CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG, false);
	        
        // Same vote flag rule as onCreate. Unlike onCreate, earlier entries for the number are
        // kept here; the new entry is listed first, so the forced vote dialog shows it.
        if(ps != null) 
        {
            int is_voted = 0;
	        if(createForceRingingDialog == false)
        	{
        		is_voted = 1;
        	}
        	
        	long offHookedTime = intent.getLongExtra("offhooked_time",
        										System.currentTimeMillis());
        	// Same milliseconds-to-seconds step as onCreate.
        	int epoch = (int) (offHookedTime/1000);
			long rowId = db.insertVote(ps, is_voted, epoch);
			// Prepended with the row id returned by insertVote, so a later delete removes this
			// row.
			entries.add(0, new CallLogEntry(this, rowId, ps, epoch, is_voted));
			callStatAdapter.notifyDataSetChanged();
        }
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case R.id.optionMenuSearch:
    		showDialog(DIALOG_CALL_SEARCH);
    		break;
    		
    	case R.id.optionMenuAdd:
    		showDialog(DIALOG_CALL_ADD);
    		break;

    	case R.id.optionMenuAbout:
			showDialog(DIALOG_ABOUT);
			break;
			
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    	return true;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The activity finishes whenever it leaves the foreground, so the next launch runs
    	// onCreate and reloads the list.
    	finish();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
    	// onPrepareDialog runs on every showDialog, so each showing starts a fresh resend thread
    	// from progress 0.
    	case DIALOG_RECOVER_FAIL_REQUESTS:
    		recoverDialog.setProgress(0);
    		
    		ProgressHandler progressHandler = new ProgressHandler(this);
    		recoverThread = new ResendFailedUrlsThread(this, progressHandler);
    		recoverThread.start();
    		break;
    	}
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		SharedPreferences settings = getSharedPreferences("CallStatSettingPrefFile", MODE_PRIVATE);

		// Check if this is the first-time running.
		boolean firstRun = settings.getBoolean("FirstRun", true);
		// Turn off first-run flag for next-opening of app.
		if (firstRun == true) {
			// Written once, on the first resume.
			SharedPreferences.Editor ed = settings.edit();
			ed.putBoolean("FirstRun", false);
			ed.commit();
		}
		
    	// Check if user has accepted EULA.
		boolean agreed = settings.getBoolean("UserAgreement", false);
		// If not, show dialog and ask if agree or not.
		if(agreed == false) {
			// Until the user agrees, resending and the forced vote dialog are skipped.
			showDialog(DIALOG_EULA);
		}
		else {
			// Reports that failed before are resent behind the progress dialog.
			if (settings.getString("UrlsToSend", "").length() > 0) {
				showDialog(DIALOG_RECOVER_FAIL_REQUESTS);
			}
			Intent intent = getIntent();
			boolean createForceRingingDialog =
		    		intent.getBooleanExtra(CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG, false);
			// Clear the flag so the vote dialog is shown only once for this intent.
			if(createForceRingingDialog == true)
			{
				intent.putExtra(CONTACT_ACTIVITY_INTENT_PARAM_RINGING_DIALOG, false);
				selectedPosition = 0;
				// Dropping the cached dialog makes it rebuild from the current entry at position
				// 0.
				removeDialog(DIALOG_VOTE_LATEST);
				showDialog(DIALOG_VOTE_LATEST);
			}
		}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onTabChanged(String tabId) {
		if(tabId.equals(TAB_TAG_HISTORY)) {
			
		}
		else if(tabId.equals(TAB_TAG_SETTING)) {
			// Refreshes the settings rows so they reflect the current preferences.
			ListView lv = (ListView)findViewById(R.id.settingListView);
			SettingsAdapter settingsAdapter = (SettingsAdapter) lv.getAdapter();
			settingsAdapter.notifyDataSetChanged();
		}
    }
}
