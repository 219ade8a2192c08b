/*
 * Lets the user rate one call from the list as good or bad, with optional tags. A button press
 * builds a vote URL from the shown number, the tags, the choice and the saved country, then sends
 * it on a background thread. Back on the main thread, a successful vote marks the selected entry
 * as voted in memory and in the database. setCallInfo fills the fields before the dialog is shown.
 * Each dialog accepts one press and is then removed, so the activity builds a fresh one next time.
 */
package com.appspot.spamcalldb;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 投票活动框
final class VoteDialog extends Dialog implements View.OnClickListener {
	// 显示来电时间
	private TextView timestampView;
	// 号码显示
	private TextView phoneNumberView;
	// 标签编辑
	private EditText tagsView;
	/**
	 * Blocks a second submission from a double tap. It is never reset, because a used dialog is
	 * removed.
	 */
	private boolean submitted;
	// 赞
	private Button likeButton;
	// 踩
	private Button dislikeButton;
	// 主活动
    private CallStatMainActivity activity;

	public VoteDialog(CallStatMainActivity activity, Context context) {
		super(context);
		
		this.activity = activity;
		
		// 本个Activity添加标题
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setTitle(R.string.votecall_dialog_title);
		setContentView(R.layout.votecall_dialog_layout);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_add);    	
		
		timestampView = (TextView) findViewById(R.id.IncomingTimestampTextView);
		phoneNumberView = (TextView) findViewById(R.id.phoneNumberTextView);
		tagsView = (EditText) findViewById(R.id.tagsEditText);
		likeButton = (Button) findViewById(R.id.likesButton);
		dislikeButton = (Button) findViewById(R.id.dislikesButton);
		
		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		
		submitted = false;
	}
	
	// 设置来电信息显示
	public final void setCallInfo(String timestamp, String phoneNumber) {
		timestampView.setText(timestamp);
		phoneNumberView.setText(phoneNumber);
	}
	
	@Override
	public final void onClick(View v) {
		if (!submitted) {
			submitted = true;

			// 发送请求
			StringBuffer voteXmlUrl = new StringBuffer("http://spamvote.example/vote_call");
			
			voteXmlUrl.append("?pn=");
    		// 编码 url encode
    		try {
    			voteXmlUrl.append(URLEncoder.encode(phoneNumberView.getText().toString(), "utf-8"));
    		} catch (UnsupportedEncodingException e) {
    			voteXmlUrl.append(phoneNumberView.getText());
    			e.printStackTrace();
    		}
    		
			voteXmlUrl.append("&tag=");
    		// 编码 url encode
    		try {
    			// Tags are URL-encoded as UTF-8; empty tags send tag= with no value.
    			voteXmlUrl.append(URLEncoder.encode(tagsView.getText().toString(), "utf-8"));
    		} catch (UnsupportedEncodingException e) {
    			voteXmlUrl.append(tagsView.getText().toString());
    			e.printStackTrace();
    		}
    		
    		voteXmlUrl.append("&res=");
			
			// Only these two buttons have this listener, so res is always good or bad.
			if (v == likeButton) {
				voteXmlUrl.append("good");		
			} else if (v == dislikeButton) {
				voteXmlUrl.append("bad");
			}
			
			SharedPreferences settings = activity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE);
    		String country = settings.getString("Country", "AUTO");
    		if (!country.equals("AUTO")) {
    			voteXmlUrl.append("&rc=");
				voteXmlUrl.append(country);
    		}
    		
			// 变更选中状态，更改图标等；投票的行在点击时取定
			final CallLogEntry entry = (CallLogEntry) activity.callStatAdapter.getItem(activity.selectedPosition);
			final String voteUrl = voteXmlUrl.toString();
			// 在后台线程中发送投票请求，结果交回界面线程
			new Thread() {
				@Override
				public void run() {
					boolean sent;
					// The network call stays off the main thread. Any response other than HTTP
					// 200, or any exception, counts as a failed vote.
					try {
						// 非 200 的响应返回 null，投票未被接受
						InputStream response = HttpFetcher.sendRequest(voteUrl);
						sent = response != null;
						if (sent) {
							// Only the status matters, so the body is closed without being read.
							response.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						sent = false;
					}
					final boolean succeeded = sent;
					// The adapter, the database and the toasts are touched only on the UI thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// 标记为已处理状态
							if (succeeded) {
								entry.isVoted = 1;
								
								// 修改数据库中的记录，表示已投票
								activity.db.markVoted(entry.rowId);
								
								activity.callStatAdapter.notifyDataSetChanged();
								
								Toast.makeText(activity.getApplicationContext(), R.string.toast_vote_success, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity.getApplicationContext(), R.string.callstat_connect_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
			
			dismiss();
			
			// Removing the managed dialog makes the next showDialog create a new VoteDialog with
			// submitted set to false.
			activity.removeDialog(CallStatMainActivity.DIALOG_VOTE);
		}
	}
}
