/*
 * Hosts each tab as a child activity run through the LocalActivityManager, and shows only the
 * current tab's window in the content area. Callers add tabs with addTab, then call commit to
 * build one button per tab in the bottom bar, then pick a tab with setCurrentTab. The tabs and
 * icons lists grow in step, so index i in each belongs to the same tab, and showIcons switches
 * each button between its normal and selected icon. A delegate, if one is set, hears each tab
 * change.
 */
package com.telvatix.tabhost;

import java.util.ArrayList;

import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrerio.activities.R;

/**
 * A tab host whose tabs are child activities: the bar of tab buttons sits at the bottom
 * (bottomBar), and the current tab's activity window fills contentViewLayout.
 */
public class ScrollableTabActivity extends ActivityGroup {

	/**
	 * A tab's index is its position here, in icons, and among the buttons in bottomBar.
	 */
	private final ArrayList<IntentObject> tabs = new ArrayList<IntentObject>();
	/**
	 * Each entry is a pair of drawable ids: the normal icon first, the selected icon second.
	 */
	private final ArrayList<int[]> icons = new ArrayList<int[]>();
	/**
	 * Stays -1 until the first setCurrentTab, so right after commit every button shows its normal
	 * icon.
	 */
	private int currentTab = -1;
	private SliderBarActivityDelegate delegate;
	private ViewGroup contentViewLayout;
	private LinearLayout bottomBar;

	public static abstract class SliderBarActivityDelegate {
		protected void onTabChanged(int tabIndex) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customslidingtabhost);
		contentViewLayout = (ViewGroup) findViewById(R.id.contentViewLayout);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		this.delegate = delegate;
	}

	public void addTab(String title, int iconRes, int selIconRes, Intent intent) {
		IntentObject tab = new IntentObject();
		tab.title = title;
		tab.intent = intent;
		tabs.add(tab);
		icons.add(new int[] { iconRes, selIconRes });
	}

	/**
	 * Builds the tab bar from the tabs added; called again when the configuration changes.
	 */
	public void commit(Configuration config) {
		// Clearing first makes a repeat commit rebuild the buttons rather than add duplicates.
		bottomBar.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			ImageButton button = new ImageButton(this);
			button.setContentDescription(tabs.get(i).title);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			// A width of 0 with weight 1 splits the bar evenly; four tabs each get a quarter.
			bottomBar.addView(button, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showIcons();
	}

	public void setCurrentTab(int index) {
		// Out-of-range indexes are ignored, leaving the current tab unchanged and the delegate
		// uncalled.
		if (index < 0 || index >= tabs.size())
			return;
		currentTab = index;
		Intent intent = tabs.get(index).intent;
		// The id "tab"+index keys the child activity in the manager, so each tab keeps one id
		// however often it is chosen.
		Window window = getLocalActivityManager().startActivity("tab" + index, intent);
		contentViewLayout.removeAllViews();
		contentViewLayout.addView(window.getDecorView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showIcons();
		if (delegate != null)
			delegate.onTabChanged(index);
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Depends on buttons and icon pairs lining up by index. It runs after commit and after each
	 * tab switch.
	 */
	private void showIcons() {
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			((ImageButton) bottomBar.getChildAt(i)).setImageResource(icons.get(i)[i == currentTab ? 1 : 0]);
		}
	}
}
