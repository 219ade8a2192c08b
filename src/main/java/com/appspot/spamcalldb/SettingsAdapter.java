/*
 * Draws the settings list as checkable rows, each showing the current value of one preference. A
 * row is tied to its preference by comparing the item's string with the entries of
 * R.array.setting_array, not by its position. The label text comes from the array passed to the
 * constructor.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

// 设置列表适配器
final class SettingsAdapter extends ArrayAdapter {
	// 列表数据
	private String[] items;
	// 列表条目id
	private int layoutId;
	// 主活动
    private CallStatMainActivity mainActivity;

	public SettingsAdapter(CallStatMainActivity activity, Context context, String[] objects) {
		// 这个只是为了占位用，实际上会调用到重载的 getView
		super(context, R.layout.setting_entry_checkbox, R.id.checkedTextView, objects);
		
		mainActivity = activity;
		
		// Kept as the labels. getView indexes it by position, so it must line up with the
		// adapter's items.
		items = objects;
		layoutId = R.layout.setting_entry_checkbox;
	}
	
	// 重载 getView，实际上所有数据都在此使用了
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are reused, and each matching branch below resets the text, visibility and
		// check state.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutId, null);
		} else {
			view = convertView;
		}

		String val = (String) mainActivity.settingsAdapter.getItem(position);
		// This local array hides the items field; this.items still means the labels.
		String[] items = mainActivity.getResources().getStringArray(R.array.setting_array); 
		 
		if (val.equals(items[0])) {
			CheckedTextView ctv = (CheckedTextView)view.findViewById(R.id.checkedTextView);
			ctv.setText(this.items[position]);
			ctv.setVisibility(View.VISIBLE);
			// These defaults must match what SettingItemClickListener toggles from: searching and
			// declined-call registration default to on, and the two ringer options default to off.
			ctv.setChecked(
				mainActivity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE).getBoolean("TurnOnSearching", true));
		} else if (val.equals(items[1])) {
			CheckedTextView ctv = (CheckedTextView)view.findViewById(R.id.checkedTextView);
			ctv.setText(this.items[position]);
			ctv.setVisibility(View.VISIBLE);
			ctv.setChecked(
				mainActivity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE).getBoolean("RegisterDeclinedCall", true));
		} else if (val.equals(items[2])) {
			CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.checkedTextView);
			ctv.setText(this.items[position]);
			ctv.setVisibility(View.VISIBLE);
			ctv.setChecked(
				mainActivity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE).getBoolean("TurnOffRinging", false));
		} else if (val.equals(items[3])) {
			CheckedTextView ctv = (CheckedTextView)view.findViewById(R.id.checkedTextView);
			ctv.setText(this.items[position]);
			ctv.setVisibility(View.VISIBLE);
			ctv.setChecked(
				mainActivity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE).getBoolean("TurnOffEverything", false));
		} else if (val.equals(items[4])) {
			CheckedTextView ctv = (CheckedTextView) view.findViewById(R.id.checkedTextView);
			ctv.setVisibility(View.VISIBLE);
			String country = mainActivity.getSharedPreferences("CallStatSettingPrefFile", 
					Context.MODE_PRIVATE).getString("Country", "AUTO");
			// The country row shows its label, a space and the stored value, such as "label AUTO".
			// The box is checked only while the value is AUTO.
			ctv.setText(this.items[position] + " " + country);
			ctv.setChecked(country.equals("AUTO"));
		}
		
		// An item that matches none of the five strings is returned unchanged, with whatever a
		// recycled view already held.
		return view;
	}
}
