/*
 * Saves a setting when a row of the settings list is tapped. The setting is chosen by the row's
 * position and stored in the preference file that the listener, dialogs and adapters read.
 */
package com.appspot.spamcalldb;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

// 设置列表点击监听器
final class SettingItemClickListener implements AdapterView.OnItemClickListener {
	// 主活动
    private CallStatMainActivity mainActivity;
	
	// 构造用，传入主活动实例
    SettingItemClickListener(CallStatMainActivity activity) {
        this.mainActivity = activity;
    }
	
    // 处理列表中元素被点击时的事件，有更新选中项的状态
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		SharedPreferences settings = 
			mainActivity.getSharedPreferences("CallStatSettingPrefFile", Context.MODE_PRIVATE);
		// 操作待保存的配置数据
		SharedPreferences.Editor editor = settings.edit();
		
		CheckedTextView ctv = (CheckedTextView)v.findViewById(R.id.checkedTextView); 
		
		// Positions 0 to 3 flip a checkbox and store its new state, so they must follow the row
		// order of the settings list. The toggle starts from the state SettingsAdapter drew from
		// the same defaults.
		switch(position) {
		case 0:
			// 更换选中状态
			ctv.toggle();
		    // 保存状态
			editor.putBoolean("TurnOnSearching", ctv.isChecked());
			editor.commit();
			break;
		case 1:
			ctv.toggle();
			editor.putBoolean("RegisterDeclinedCall", ctv.isChecked());
			editor.commit();
			break;
		case 2:
			ctv.toggle();
			editor.putBoolean("TurnOffRinging", ctv.isChecked());
			editor.commit();
			break;
		case 3:
			ctv.toggle();
			editor.putBoolean("TurnOffEverything", ctv.isChecked());
			editor.commit();
			break;
		case 4:
			// Country can only be reset to AUTO here. The adapter is notified so that the row
			// redraws its label with the new value.
			ctv.setChecked(true);
			editor.putString("Country", "AUTO");
			editor.commit();
			mainActivity.settingsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}	
}
