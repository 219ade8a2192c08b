/*
 * Follows each incoming call from ringing to hang-up and reports it. On ringing it normalizes the
 * number, skips contacts, may silence or vibrate the ringer according to the saved settings, and
 * starts watching for the in-call screen. On answer it records the start time and starts
 * VoteNotificationService. On idle it builds a vote request with the outcome and talk time, sends
 * it through a hidden WebView if the user has agreed, and restores the ringer. The fields carry
 * state between these callbacks, which expect ringing, then optionally offhook, then idle.
 */
package com.appspot.spamcalldb;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CallStateListener extends PhoneStateListener {
	/**
	 * Holds the normalized number from the last ringing event; idle and offhook read it, and it is
	 * not cleared after a call.
	 */
	String phoneNumber;
	
	Context context;
	private boolean offhooked; // 是否接听
	private long callStartTime; // 接听开始时间
	private boolean inContacts;   // 是否在通讯录中
	
	/**
	 * Set only by a ringing event with a usable number and cleared at idle, so offhook and idle
	 * act only on calls that were seen ringing.
	 */
	private boolean pendingVote;  // 标志等待投票，只有响铃时号码有效的来电才会等待投票
	/**
	 * When true, savedRingerMode holds the mode to put back at idle.
	 */
	private boolean ringerChanged; // 标志响铃设置是否变化过
	private int savedRingerMode; // 响铃方式

	// 传入上下文，创建发送请求用的 WebView 及数据库
	public CallStateListener(Context context) {
		// webView and voteStore are declared at the end of the class. The store is opened here so
		// that hasPhoneNumber can be called while the phone rings.
		this.context = context;
		offhooked = false; // 初始为未接听状态
		inContacts = false; // 初始不在电话簿中
		pendingVote = false;
		ringerChanged = false;
		
		// 由此 WebView 发送请求
		webView = new WebView(context);
		webView.setWebViewClient(new PageWebViewClient(context));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// 创建数据库
		voteStore = new CallDatabase(context);		
		voteStore.open();
	}
	
	// 去掉号码中的分隔符，统一号码格式
	public static String normalizeNumber(String origNumber) {
		// Removes - ( ) space , / and . and keeps every other character, so "(555) 123-4567"
		// becomes "5551234567" and "+1 555.1234" becomes "+15551234". A null input gives the empty
		// string, never null.
		if (origNumber != null) {
			StringBuffer target = new StringBuffer();

			for (int i = 0; i < origNumber.length(); ++i) {
				char chr = origNumber.charAt(i);

				if (chr != '-' && chr != '(' && chr != ')' && chr != ' '
						&& chr != ',' && chr != '/' && chr != '.') {
					target.append(chr);
				}
			}

			return target.toString();
		} else {
			return "";
		}
	}
	
	// 判断是否在通讯录中
	private boolean isInContacts(String _number) {
		// 寻找所有联系人，找找有没有此号码
		ContentResolver resolver = context.getContentResolver();
		String[] whom = new String[] { Phone.NUMBER };   // 指定获得联系人的电话号码栏 
		// Normalizes every contact number the same way before an exact compare, so a contact saved
		// as "+1 555 1234" does not match an incoming "5551234".
		Cursor cursor = resolver.query(Phone.CONTENT_URI, whom, null, null,
				null);   // 根据条件取得电话号码 

		while (cursor.moveToNext()) {
			// 取得电话号码 
			int numberFieldColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
			String number = normalizeNumber(cursor.getString(numberFieldColumnIndex));
            if (_number.equals(number)) {
            	cursor.close(); // 结束
				return true;
            }
		}
		
		cursor.close(); // 结束
		
		return false;
	}
	
	// 更新上下文
	public final void setContext(Context _context) {
		context = _context;
	}
	
	// 状态监听
	@Override
	public final void onCallStateChanged (int state, String incomingNumber) {
		switch (state) {
		// 电话挂断
		case TelephonyManager.CALL_STATE_IDLE:
			// Idle acts only on a usable number: not blank and without the ABSENT or PRIVATE
			// markers.
			if (phoneNumber != null && phoneNumber.trim().length() != 0 && 
				!phoneNumber.contains("ABSENT") && !phoneNumber.contains("PRIVATE")) {
				// 不在通讯录中且在等待投票
				if (!inContacts && pendingVote) {
					StringBuffer url = new StringBuffer("http://spamvote.example/vote_call");
	    			url.append("?pn=");
		    		// 编码 url encode
		    		try {
		    			url.append(URLEncoder.encode(phoneNumber, "utf-8"));
		    		} catch (UnsupportedEncodingException e) {
		    			url.append(phoneNumber);
		    			e.printStackTrace();
		    		}
		    		// 接听
		    		if (offhooked) {
		    			url.append("&res=");
		    			url.append("accept");
		    			url.append("&tt=");
		    			// Talk time is sent in whole seconds, truncated: a call answered 65,400 ms
		    			// ago sends tt=65.
		    			url.append((System.currentTimeMillis() - callStartTime) / 1000);
		    		// 未接听
		    		} else {
		    			SharedPreferences settings = 
							context.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
		    			
		    			// An unanswered call starts VoteNotificationService only when
		    			// RegisterDeclinedCall is on, which defaults to true; the intent's action
		    			// carries the number.
		    			if (settings.getBoolean("RegisterDeclinedCall", true)) {
		    			Intent i = new Intent();
						i.setAction(phoneNumber);
						i.putExtra("offhooked", offhooked);
						i.setClass(context, VoteNotificationService.class);
						voteServiceName = context.startService(i);
						}
		    		}
		    		
		    		SharedPreferences settings = context.getSharedPreferences("CallStatSettingPrefFile", 
							Context.MODE_PRIVATE);
		    		String country = settings.getString("Country", "AUTO");
		    		// AUTO, the default, means no rc parameter is sent.
		    		if (!country.equals("AUTO")) {
		    			url.append("&rc=");
						url.append(country);
		    		}
					
		    		// The request goes out only if UserAgreement is set, and that defaults to
		    		// false. finally clears the per-call flags whether or not the request was
		    		// sent.
		    		try {
		    			// 用户同意后才提交数据
		    			if (settings.getBoolean("UserAgreement", false)) {
		    				// 后台完成数据的提交
		    				webView.loadUrl(url.toString());
		    			}
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		} finally {
		    			offhooked = false; // 恢复接听状态
						inContacts = false;
						pendingVote = false;
		    		}
					
					// 恢复响铃模式
		    		if (ringerChanged) {
		    			// The ringer is restored only for the call that changed it, using the mode
		    			// saved at ringing.
		    			ringerChanged = false;
		    			
		    			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
						
						audioManager.setRingerMode(savedRingerMode);
		    		}
			    } else {
					offhooked = false; // 恢复接听状态
					inContacts = false;
					pendingVote = false;
			    }
			}
			break;
		// 有来电请求
		case TelephonyManager.CALL_STATE_RINGING:
			// 取得来电号码 
			phoneNumber = normalizeNumber(incomingNumber);
			
			if (phoneNumber != null && phoneNumber.trim().length() != 0 && 
				!phoneNumber.contains("ABSENT") && !phoneNumber.contains("PRIVATE")) {
				pendingVote = true;
				// Cleared so that idle restores only a change made during this ringing.
				ringerChanged = false;
				
				// 判断该来电号码是否在通讯录中
				if (isInContacts(phoneNumber)) {
					inContacts = true;
				} else {
					// 如果不在通讯录中
					SharedPreferences settings = context.getSharedPreferences("CallStatSettingPrefFile", 
							Context.MODE_PRIVATE);
					// 如果开启了全部静音，且该号码已有记录
					if (settings.getBoolean("TurnOffEverything", false) && 
							voteStore.hasPhoneNumber(phoneNumber)) {
						// 获取AudioManager 
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
						
						// 是否处于响铃或振动模式
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || 
							audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
							// 记录原始响铃设置
							savedRingerMode = audioManager.getRingerMode();
							// Silences only a number that already has a stored row, and only from
							// normal or vibrate mode, remembering that mode for idle.
							ringerChanged = true;
							
							audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						}
					} else if (settings.getBoolean("TurnOffRinging", false)) {
						// 获取AudioManager 
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
						
						// 是否处于响铃模式
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							// 记录原始响铃设置							
							savedRingerMode = audioManager.getRingerMode();
							// Also reached when TurnOffEverything is on but the number has no
							// stored row. Normal mode is switched to vibrate, and silent or
							// vibrate is left as it is.
							ringerChanged = true;
							
							// 关闭响铃
							audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						}
					}
					
					// 立即开始监视有否切换到来电界面
					RingingHandler ringingHandler = new RingingHandler(this);
					
					// Runs only for numbers not in contacts, after any ringer change above. The
					// waiter is given the phone app's in-call screen and a RingingHandler.
					new ForegroundActivityWaiter(
						this, "com.android.phone", "com.android.phone.InCallScreen", ringingHandler).start(); 
				}
			}
			
			break;
		// 电话接听
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Answering counts only for a usable number outside contacts. A call that did not ring
			// first keeps pendingVote false and is ignored.
			if (phoneNumber != null && phoneNumber.trim().length() != 0 && 
				!phoneNumber.contains("ABSENT") && !phoneNumber.contains("PRIVATE") && !inContacts) {
				if (pendingVote) {
					offhooked = true; // 接听
					// The start time is used at idle for tt and is also passed to the service as
					// offhooked_time in milliseconds.
					callStartTime = System.currentTimeMillis();
					
		    		Intent i = new Intent();
					i.setAction(phoneNumber);
					i.putExtra("offhooked", offhooked);
					i.putExtra("offhooked_time", callStartTime);
					i.setClass(context, VoteNotificationService.class);
					voteServiceName = context.startService(i);
				}
			}
			break;
		default:
			break;
		}
	}
	
    // 构造一个没有界面的页面来请求URL
    private WebView webView;

    // 数据库
    private CallDatabase voteStore;
    
    // 对应的服务名
    private ComponentName voteServiceName;    
}
