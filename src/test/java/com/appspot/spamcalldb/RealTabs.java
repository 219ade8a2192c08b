/*
 * Three shadow classes with no methods take the place of Robolectric's TabActivity, TabHost and
 * TabHost.TabSpec shadows, so every call on those classes runs Android's framework code and the
 * tabs are laid out inside the activity's own view tree.
 */
package com.appspot.spamcalldb;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's legacy TabActivity, TabHost and TabSpec shadows keep the tabs in a
 * TabHost of their own, off the screen. These shadows implement nothing, so Android's own code
 * runs (named in robolectric.properties).
 */
public class RealTabs {
	/**
	 * Extends ShadowActivityGroup so what that shadow does for an ActivityGroup still applies to a
	 * TabActivity.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * Extends ShadowViewGroup so TabHost keeps the view group shadowing its parent class gets.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * TabSpec is not a view, so this shadow extends nothing.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
