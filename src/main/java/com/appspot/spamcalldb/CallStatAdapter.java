/*
 * Feeds the call list view from a list of CallLogEntry objects, drawing each row's time, number
 * and an icon that shows whether the call was voted on. The adapter keeps the same list object as
 * items, so removeItem changes what the view shows next.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 列表适配器
final class CallStatAdapter extends ArrayAdapter {
	// 列表数据
	private ArrayList items;
	// 列表条目id
	private int layoutId;
	// 主活动
    private CallStatMainActivity mainActivity;

	/**
	 * objects must be an ArrayList, because it is cast to one and kept as items.
	 */
	public CallStatAdapter(CallStatMainActivity activity, Context context, List objects) {
		// 这个只是为了占位用，实际上会调用到重载的 getView
		super(context, R.layout.callstat_list_entry, R.id.phoneNumberTextView, objects);
		
		this.mainActivity = activity;
		
		items = (ArrayList) objects;
		layoutId = R.layout.callstat_list_entry;
	}
	
	public final void removeItem(int index) {
		// Removes the entry from the shared backing list without notifying the view; the caller
		// has to call notifyDataSetChanged for the list to redraw.
		items.remove(index);
	}
	
	// 重载 getView，实际上所有数据都在此使用了
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused, so the time, number and icons below are rewritten on every
		// call.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, null);
		} else {
			view = convertView;
		}

		CallLogEntry item = (CallLogEntry) items.get(position);
		if (item != null) {
			ImageView indicator = (ImageView)view.findViewById(R.id.listEntryMenuIndicatorimageView);
			indicator.setImageResource(R.drawable.icon);
			
			TextView time = (TextView)view.findViewById(R.id.listEntryTimeTextView);
			time.setText(item.getDateText());
			TextView number = (TextView)view.findViewById(R.id.listEntryPhoneNumberTextView);
			number.setText(item.number);

			// 未投票与已投票的电话采用不同的图标显示
			if (item.isVoted == 0) {
				// An isVoted of 0 shows the plus icon; any other value shows the allowed icon.
				ImageView isVoted = (ImageView)view.findViewById(R.id.isVotedImageView);
				isVoted.setImageResource(R.drawable.ic_list_plus);
			} else {
				ImageView isVoted = (ImageView)view.findViewById(R.id.isVotedImageView);
				isVoted.setImageResource(R.drawable.ic_list_allow);
			}
		}
		
		return view;
	}
}
