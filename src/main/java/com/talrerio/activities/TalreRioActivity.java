/*
 * Hosts the main screen as five tabs (call log, contacts, sync, messages, photos) and an options
 * menu that acts on the call log and the SMS/MMS stores. onCreate sets up the database helper and
 * preferences, starts the auto-sync service, registers the tabs and then picks the starting tab
 * from the launching intent. onNewIntent re-runs that choice, so a running instance can be sent to
 * a different tab. A background thread checks for a cmwap connection and for updates, and posts UI
 * work back through a Handler created on the main thread.
 */
package com.talrerio.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.Menu;
import android.view.MenuItem;

import com.telvatix.preferences.SyncPreferences;
import com.telvatix.tabhost.ScrollableTabActivity;
import com.telvatix.util.FezoDbHelper;
import com.telvatix.util.SystemUtil;
import android.provider.Telephony;
import com.software.update.BaseUpdateManager;
import com.software.update.BaseUpdateRunnable;
import com.software.update.UpdateManager;

public class TalreRioActivity extends ScrollableTabActivity {
	/**
	 * Menu ids are offsets from Menu.FIRST and must stay distinct, because onOptionsItemSelected
	 * switches on them; their declaration order does not follow their numeric order.
	 */
	final int MENU_SETTING = Menu.FIRST;
	final int MENU_ABOUT = Menu.FIRST + 7;
	final int MENU_DELETEALL_CALLS = Menu.FIRST + 1;
	final int MENU_DELETEALL_SMS = Menu.FIRST + 2;
	final int MENU_MARKALL_READ = Menu.FIRST + 3;
	final int MENU_PLUS = Menu.FIRST + 5;
	final int MENU_CHANGEUSER = Menu.FIRST + 6;
	final int MENU_RECOMMOND = Menu.FIRST + 4;
	
	/**
	 * Runs on the main thread through the Handler post in onCreate, since a dialog cannot be shown
	 * from the background thread; the positive button opens the system APN settings screen.
	 */
	private Runnable setAPNRunnable = new Runnable(){
		@Override
		public void run() {
			new AlertDialog.Builder(TalreRioActivity.this)
			.setTitle("提示").setMessage("您当前网络为cmwap,不能进行同步，请改为cmet访问")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							startActivity(new Intent("android.settings.APN_SETTINGS"));
						}
					}).show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FezoDbHelper.getInst(getApplicationContext());
		SyncPreferences.load(this);
		// Runs on every onCreate; Android does not create a second instance of a service that is
		// already running.
		this.startService(new Intent(this, AutoSyncService.class));
		setDelegate(new SliderBarActivityDelegateImpl());

		// Tab positions follow the order of these addTab calls (0 calls, 1 contacts, 2 sync, 3
		// messages, 4 photos), and both setCurrentTab and onPrepareOptionsMenu use these
		// positions.
		Intent recentIntent = new Intent(this,RecentCallsListActivity.class);
		addTab("", R.drawable.calllog, R.drawable.calllog_selected, recentIntent);
		
		Intent contactIntent = new Intent(this,TabpageContact.class);
		addTab("", R.drawable.contact, R.drawable.contact_selected, contactIntent);
		
		Intent syncIntent = new Intent(this,SyncSelectActivity.class);
		addTab("", R.drawable.sync, R.drawable.sync_selected, syncIntent);
		
		Intent messagesIntent = new Intent(this,TabpageMessages.class);
		addTab("", R.drawable.msg, R.drawable.msg_selected, messagesIntent);

		Intent photosIntent = new Intent(this,TabpagePhotos.class);
		addTab("", R.drawable.album,R.drawable.album_selected, photosIntent);

		// Applied only after every tab has been added; onConfigurationChanged applies it again
		// with the new configuration.
		commit(getResources().getConfiguration());
		setCurrentTab();
		// onCreate runs on the UI thread, so this Handler posts back to the UI thread; the update
		// manager also receives it.
		final Handler h = new Handler();
		new Thread(){
			public void run(){
				if(SystemUtil.isCmwapConnected(TalreRioActivity.this)){
					h.post(setAPNRunnable);
				}
				
				UpdateManager um = new BaseUpdateManager("talrerio", "https://updates.example/update/sync-android.json", TalreRioActivity.this.getApplicationContext(), h);
				um.check(new BaseUpdateRunnable(TalreRioActivity.this));
			}
		}.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent must be stored before setCurrentTab, because that method reads
		// getIntent(); otherwise the tab would come from the old launch intent.
		setIntent(intent);
		setCurrentTab();
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		commit(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Chooses the tab from the intent's MIME type: the call-log type gives 0, the contact
	 * directory gives 1 and mms-sms gives 3. Any other type, including null, falls back to the
	 * "index" extra, which defaults to 0; for example, an untyped intent with index=4 opens
	 * photos.
	 */
	public void setCurrentTab() {
		Intent i = getIntent();
		if (CallLog.Calls.CONTENT_TYPE.equals(i.getType()))
			setCurrentTab(0);
		else if ("vnd.android.cursor.dir/contact".equals(i.getType()))
			setCurrentTab(1);
		else if ("vnd.android-dir/mms-sms".equals(i.getType()))
			setCurrentTab(3);
		else {
			int index = i.getIntExtra("index", 0);
			setCurrentTab(index);
		}
	}

	private class SliderBarActivityDelegateImpl extends
			SliderBarActivityDelegate {
		@Override
		protected void onTabChanged(int tabIndex) {
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so clearing it first stops items from
		// piling up.
		menu.clear();
		int index = getCurrentTab();
		if (index == 0) // Calls
		{
			MenuItem item = menu.add(Menu.NONE, MENU_DELETEALL_CALLS,
					Menu.NONE, "删除全部通话");
			item.setIcon(R.drawable.ic_menu_close_clear_cancel);
		} else if (index == 3)// Messages
		{
			MenuItem item = menu.add(Menu.NONE, MENU_DELETEALL_SMS, Menu.NONE,
					"删除全部短信息");
			item.setIcon(R.drawable.ic_menu_close_clear_cancel);
			item = menu.add(Menu.NONE, MENU_MARKALL_READ, Menu.NONE, "短信息标记已读");
			item.setIcon(R.drawable.ic_menu_set_as);
		}
		// These five items come after any tab-specific items, whichever tab is showing.
		MenuItem item = menu.add(Menu.NONE, MENU_SETTING, Menu.NONE,
				R.string.tab_set_account);
		item.setIcon(R.drawable.ic_menu_preferences);
		item = menu.add(Menu.NONE, MENU_CHANGEUSER, Menu.NONE,
				R.string.relogin_button);
		item.setIcon(R.drawable.ic_menu_change_account);
		item = menu.add(Menu.NONE, MENU_RECOMMOND, Menu.NONE,
				R.string.str_menu_recommond);
		item.setIcon(R.drawable.ic_menu_recommond);
		item = menu.add(Menu.NONE, MENU_PLUS, Menu.NONE,
				R.string.str_community);
		item.setIcon(R.drawable.ic_menu_f);
		item = menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE,
				R.string.menu_about);
		item.setIcon(R.drawable.ic_menu_info_details);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case MENU_SETTING: {
			Intent intent = new Intent(this, TabpageSettings.class);
			startActivity(intent);
		}
			break;
		case MENU_DELETEALL_CALLS: {
			new AlertDialog.Builder(TalreRioActivity.this).setTitle("删除")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("删除全部通话记录？")
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// A null selection deletes every call-log row; this runs on
									// the UI thread inside the click handler.
									getContentResolver().delete(
											CallLog.Calls.CONTENT_URI, null, null);
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
			break;
		case MENU_DELETEALL_SMS: {
			new AlertDialog.Builder(TalreRioActivity.this).setTitle("删除")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("删除全部短信？")
			.setPositiveButton(R.string.ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							getContentResolver().delete(
									Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
									null, null);
						}
					})
			.setNegativeButton(R.string.cancel_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
			break;
		case MENU_MARKALL_READ: {
			// The same values and "read = 0" filter are applied to both the SMS inbox and the MMS
			// inbox, so only unread rows change.
			ContentValues values = new ContentValues(1);
			values.put("read", 1);
			String where = "read = 0";
			getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI,
					values, where, null);
			getContentResolver().update(Telephony.Mms.Inbox.CONTENT_URI,
					values, where, null);
		}
			break;
		case MENU_PLUS:{
			Intent i = new Intent(this, PagePlusActivity.class);
			startActivity(i);
		}
			break;
		case MENU_CHANGEUSER: {
			// The change-account flag and the logged-out state are saved before LoginActivity
			// starts, and finish() removes this screen so Back does not return to it.
			LoginActivity.isChangeAccount = true;
			Intent intent = new Intent(this, LoginActivity.class);
			SyncPreferences.setIfHasLogin(false);
			SyncPreferences.save();
			startActivity(intent);
			finish();
		}
			break;
		case MENU_ABOUT: {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}
			break;
		case MENU_RECOMMOND: {
			Intent recommondIntent = new Intent(this, RecommondActivity.class);
			startActivity(recommondIntent);
		}
			break;
		default:
			// Ids not handled here go to the superclass, and its result is returned.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
