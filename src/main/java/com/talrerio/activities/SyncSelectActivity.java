/*
 * Shows four sync rows (contacts, SMS, photos, call log), each with an on/off icon and a status
 * line, and lets a logged-in user turn each row on or off through a confirmation dialog. The array
 * checked holds each row's on state. onCreate seeds it from whether the matching sync source
 * exists and is not stopped, and every icon and status update reads from it. Turning a row on
 * either resumes an existing source or starts SyncService with the source name, and turning it off
 * stops an existing source. RefreshBroadcastReceiver, registered while the activity exists, clears
 * a row when that source is reported finished.
 */
package com.talrerio.activities;

import TalreRio.SyncCore.SyncManager.SyncSource.SyncSource;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.preferences.CallLogPreferences;
import com.telvatix.preferences.ContactPreferences;
import com.telvatix.preferences.PhotoPreferences;
import com.telvatix.preferences.SmsPreferences;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.syncsource.CallLogSyncSource;
import com.telvatix.syncsource.ContactSyncSource;
import com.telvatix.syncsource.PhotoSyncSource;
import com.telvatix.syncsource.SmsSyncSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SyncSelectActivity extends Activity implements View.OnClickListener{
	private RelativeLayout sync_cont;//联系人
	private RelativeLayout sync_sms;//短信
	private RelativeLayout sync_photo;//照片
	private RelativeLayout sync_calllog;//通话记录
	private ImageView cb_contact;
	private ImageView cb_sms;
	private ImageView cb_photo;
	private ImageView cb_calllog;
	/**
	 * Status lines showing the ongoing text, the never-synced text or the last sync time;
	 * initSyncTime rewrites all four together.
	 */
	private TextView contSyncTime;
	private TextView smsSyncTime;
	private TextView photoSyncTime;
	private TextView calllogSyncTime;
		
	/**
	 * On state per row, indexed 0 contact, 1 SMS, 2 photo, 3 call log; this mapping is repeated in
	 * onClick, the dialog handler, the receiver and the icon setters, so all of them must change
	 * together.
	 */
	private boolean checked[]=new boolean[4];
	/**
	 * Action the receiver listens for; such a broadcast carries a string extra "name" naming the
	 * finished source.
	 */
	public static String ACTION_SYNC_REFRESH = "com.talrerio.activities.refresh";
	private RefreshBroadcastReceiver refreshBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_sync);
		
		sync_cont=(RelativeLayout)findViewById(R.id.sync_cont_rl);
		sync_sms=(RelativeLayout)findViewById(R.id.sync_sms_rl); 
		sync_photo=(RelativeLayout)findViewById(R.id.sync_photo_rl);
		sync_calllog=(RelativeLayout)findViewById(R.id.sync_calllog_rl);
		cb_contact=(ImageView)findViewById(R.id.cont_on);
		cb_sms=(ImageView)findViewById(R.id.sms_on);
		cb_photo=(ImageView)findViewById(R.id.photo_on);
		cb_calllog=(ImageView)findViewById(R.id.calllog_on);
		
		contSyncTime=(TextView)findViewById(R.id.cont_time);
		smsSyncTime=(TextView)findViewById(R.id.sms_time);
		photoSyncTime=(TextView)findViewById(R.id.photo_time);
		calllogSyncTime=(TextView)findViewById(R.id.calllog_time);
		
		sync_cont.setOnClickListener(this);
		sync_sms.setOnClickListener(this);
		sync_photo.setOnClickListener(this);
		sync_calllog.setOnClickListener(this);
		// checked must be filled before initSyncTime runs, because a row that is on shows the
		// ongoing text instead of its last sync time.
		initCheckStatus();
		initSyncTime();
		
		// 注册广播接收 
        IntentFilter refreshIntentFilter=new IntentFilter(
        		ACTION_SYNC_REFRESH); 
        refreshBroadcastReceiver = new RefreshBroadcastReceiver();
        // Paired with the unregister in onDestroy, so refresh broadcasts reach this screen only
        // while it exists.
        registerReceiver(refreshBroadcastReceiver,refreshIntentFilter);  
	}
	
	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(refreshBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * A row is marked on only when its manager already holds a source of that name that is not
	 * stopped. A missing source leaves the row off. Photos are looked up in the LO manager, the
	 * other three in the common manager.
	 */
	private void initCheckStatus(){		
		SyncSource ss=SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource(
				"contact");
		if (ss!=null&&!ss.isStopSync())
		{
			checked[0] = true;
			contCheckStatusSet();
		}
		
		ss=SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource(
				"sms");
		if ( ss!=null&&!ss.isStopSync())
		{
			checked[1] = true;
			smsCheckStatusSet();
		}
		
		ss=SyncSourceManagerFactory.getSyncSourceLOManager().findSyncSource(
				"photo");
		if ( ss!=null&&!ss.isStopSync())
		{
			checked[2] = true;
			photoCheckStatusSet();
		}
		
		ss=SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource(
				"callLog");
		if ( ss!=null&&!ss.isStopSync())
		{
			checked[3] = true;
			calllogCheckStatusSet();
		}
	}
	
	/**
	 * For each row: on gives the ongoing text; off with an anchor of 0 gives the never-synced
	 * text; otherwise the formatted anchor is appended to the lastSyncTimeTitle string.
	 */
	private void initSyncTime(){
		// format receives each long boxed as a Number, which DateFormat treats as milliseconds
		// since the epoch in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		ContactPreferences.load(this);
		long contLastSyncTime = ContactPreferences.getLastAnchor();
    	long smsLastSyncTime = SmsPreferences.getLastAnchor();
    	long photoLastSyncTime = PhotoPreferences.getLastAnchor();
    	long calllogLastSyncTime=CallLogPreferences.getLastAnchor();
		if (checked[0])
			contSyncTime.setText(R.string.syncisongoing);
		else {
			if (contLastSyncTime == 0) 
				contSyncTime.setText(R.string.notSyncYet);		
			else {
				String lastSyncTime = sdf.format(contLastSyncTime);
				contSyncTime.setText(getResources().getString(
						R.string.lastSyncTimeTitle)+lastSyncTime);
			}
		}
		
		if (checked[1])
			smsSyncTime.setText(R.string.syncisongoing);
		else {
			if (smsLastSyncTime == 0) 
				smsSyncTime.setText(R.string.notSyncYet);
			else {
				String lastSyncTime = sdf.format(smsLastSyncTime);
				smsSyncTime.setText(getResources().getString(
						R.string.lastSyncTimeTitle)+lastSyncTime);
			}
		}
		
		if (checked[2])
			photoSyncTime.setText(R.string.syncisongoing);
		else{
			if (photoLastSyncTime == 0) 
		        photoSyncTime.setText(R.string.notSyncYet);			
	        else {
	        	String lastSyncTime = sdf.format(photoLastSyncTime);
	        	photoSyncTime.setText(getResources().getString(R.string.lastSyncTimeTitle)+lastSyncTime);
	        }
		}
		
		if (checked[3])
			calllogSyncTime.setText(R.string.syncisongoing);
		else{
			if (calllogLastSyncTime == 0) 
		        calllogSyncTime.setText(R.string.notSyncYet);			
	        else {
	        	String lastSyncTime = sdf.format(calllogLastSyncTime);
	        	calllogSyncTime.setText(getResources().getString(R.string.lastSyncTimeTitle)+lastSyncTime);
	        }
		}
	}

	/**未登录时跳转登录界面，否则弹出同步开关确认框**/
	@Override
	public void onClick(View v) {	
		SyncPreferences.load(this);
		// With no stored user info no dialog opens: the user is sent to LoginActivity and the row
		// keeps its state.
		if(SyncPreferences.usrinfoIsEmpty())
		{
			Toast.makeText(getApplicationContext(), R.string.str_login_first, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		}
		else
		{
			// The prompt follows the current state. For example, with checked[1] true, tapping SMS
			// shows stopsyncsms, and with it false it shows syncsms.
			switch (v.getId()) 
			{
			case R.id.sync_cont_rl:
				showTip(R.id.sync_cont_rl,checked[0]?R.string.stopsynccontact: R.string.synccontact);
				break;
			case R.id.sync_calllog_rl:
				showTip(R.id.sync_calllog_rl,checked[3]?R.string.stopsynccalllog: R.string.synccalllog);
				break;
			case R.id.sync_sms_rl:
				showTip(R.id.sync_sms_rl,checked[1]?R.string.stopsyncsms: R.string.syncsms);
				break;
			case R.id.sync_photo_rl:			
				showTip(R.id.sync_photo_rl,checked[2]?R.string.stopsyncphoto: R.string.syncphoto);			
				break;	
			}
		}
	}

	/**
	 * viewId is final because the positive-button listener reads it later, when the user confirms.
	 * Cancel only dismisses, leaving checked and the sources untouched.
	 */
	final private void showTip(final int viewId,int msgId) {
		AlertDialog.Builder updateBuilder= new AlertDialog.Builder(this);
		updateBuilder.setTitle("提示");
		updateBuilder.setIcon(android.R.drawable.ic_dialog_info);
		updateBuilder.setMessage(msgId);
		updateBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Gets a source name only when a row is turned on and its manager has no such
				// source yet; a non-empty list means SyncService must create and start it.
				ArrayList<String> list = new ArrayList<String>();
				switch (viewId) 
				{
				case R.id.sync_cont_rl:
					// The flag and icon flip before the lookup, so the branch below sees the new
					// state. Trace: row off, no source, so checked[0] becomes true, "contact" is
					// listed, SyncService starts and the line shows ongoing. Row off, source
					// present but stopped, so only setStopSync(false) runs and the status text
					// stays as it was.
					checked[0] = !checked[0];
					contCheckStatusSet();
					ContactSyncSource css = (ContactSyncSource)
							SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource("contact");					
					if (checked[0]){

						if(css!=null){		
							css.setStopSync(false);							
						}
						else{
							list.add("contact");							
						}						
					}
					else{
						// Turning off acts only on an existing source; after stopping it,
						// initSyncTime replaces the ongoing text with the last sync time. With no
						// source, only the icon changes.
						if(css!=null){
							css.setStopSync(true);
							initSyncTime();
						}
					}						
					if(!list.isEmpty())
					{
					    // The list travels under the key "name", which SyncService reads with
					    // getStringArrayList.
					    Intent i=new Intent(SyncSelectActivity.this,SyncService.class);
						/*需要传递的数据*/
						Bundle b = new Bundle();						
						b.putStringArrayList("name", list);
						i.putExtras(b);				
						startService(i);	
						contSyncTime.setText(R.string.syncisongoing);
					}
					break;
				case R.id.sync_calllog_rl:
					// Same flow as contacts, with index 3 and the "callLog" source.
					checked[3] = !checked[3];
					calllogCheckStatusSet();
					CallLogSyncSource lss = (CallLogSyncSource)
							SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource("callLog");							
					if (checked[3]){
						if(lss!=null){		
							lss.setStopSync(false);														
						}
						else{
							list.add("callLog");							
						}
						
					}
					else{
						if (lss!=null){
							lss.setStopSync(true);
							initSyncTime();							
						}							
					}	
					if(!list.isEmpty())
					{
					    Intent i=new Intent(SyncSelectActivity.this,SyncService.class);
						/*需要传递的数据*/
						Bundle b = new Bundle();						
						b.putStringArrayList("name", list);
						i.putExtras(b);				
						startService(i);	
						calllogSyncTime.setText(R.string.syncisongoing);
					}
					break;
				case R.id.sync_sms_rl:
					checked[1] = !checked[1];
					smsCheckStatusSet();	
					SmsSyncSource sss = (SmsSyncSource)
							SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource("sms");							
					if (checked[1]){
						if(sss!=null)
						{
							sss.setStopSync(false);							
						}
						else
						{
							list.add("sms");
						     							
						}
					} 			
					else{
						if (sss!=null)
						{
							sss.setStopSync(true);
							initSyncTime();								
						}
					}
					if(!list.isEmpty())
					{
					    Intent i=new Intent(SyncSelectActivity.this,SyncService.class);
						/*需要传递的数据*/
						Bundle b = new Bundle();						
						b.putStringArrayList("name", list);
						i.putExtras(b);				
						startService(i);					
						smsSyncTime.setText(R.string.syncisongoing);
					}
					break;
				case R.id.sync_photo_rl:
					// Same flow as contacts, with index 2, except that the photo source is looked
					// up in the LO manager.
					checked[2] = !checked[2];
					photoCheckStatusSet();		
					PhotoSyncSource pss = (PhotoSyncSource)
							SyncSourceManagerFactory.getSyncSourceLOManager().findSyncSource("photo");							
					if (checked[2]){	
						if(pss!=null)
						{
							pss.setStopSync(false);	
						}
						else
						{
							list.add("photo");						
						}
						
					} 
					else{
						if (pss!=null)
						{
							pss.setStopSync(true);	
							initSyncTime();						
						}							
					}
					/**同步操作跳转**/
					if(!list.isEmpty())
					{
					    Intent i=new Intent(SyncSelectActivity.this,SyncService.class);
						/*需要传递的数据*/
						Bundle b = new Bundle();						
						b.putStringArrayList("name", list);
						i.putExtras(b);				
						startService(i);	
						photoSyncTime.setText(R.string.syncisongoing);
					}
					break;
				}
			}		
		});
		updateBuilder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
		});
		AlertDialog dialog = updateBuilder.create();
		dialog.show();
	}
	
	/**
	 * Each of the four setters shows the on or off drawable for its own checked slot, so it must
	 * run after that slot changes.
	 */
	private void contCheckStatusSet() {
		if (checked[0]) 
			cb_contact.setImageResource(R.drawable.sync_item_on);
		else
			cb_contact.setImageResource(R.drawable.sync_item_off);	
	}
	
	private void smsCheckStatusSet() {
		if (checked[1]) 
			cb_sms.setImageResource(R.drawable.sync_item_on);
		else
			cb_sms.setImageResource(R.drawable.sync_item_off);	
	}
	
	private void photoCheckStatusSet() {
		if (checked[2]) 
			cb_photo.setImageResource(R.drawable.sync_item_on);
		else
			cb_photo.setImageResource(R.drawable.sync_item_off);	
	}
	
	private void calllogCheckStatusSet() {
		if (checked[3]) 
			cb_calllog.setImageResource(R.drawable.sync_item_on);
		else
			cb_calllog.setImageResource(R.drawable.sync_item_off);	
	}


  /**
   * The first back press only clears this and shows a hint; nothing sets it back, so every later
   * back press finishes the activity.
   */
  boolean    isFirstPressBack = true;	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isFirstPressBack) {
				isFirstPressBack = false;
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			// Back counts as handled in both branches, so the default back behaviour never runs.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public class RefreshBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String sourcename= intent.getStringExtra("name");
			// A broadcast without the name extra is ignored.
			if(sourcename == null)
			{
				return;
			}
			if(sourcename.equals("contact"))
			{
				checked[0] = false;
				contCheckStatusSet();
				Toast.makeText(SyncSelectActivity.this,R.string.contactsyncover, Toast.LENGTH_LONG).show();
			}
			else if(sourcename.equals("sms"))
			{
				checked[1] = false;
				smsCheckStatusSet();
				Toast.makeText(SyncSelectActivity.this,R.string.smssyncover, Toast.LENGTH_LONG).show();
			}
			else if(sourcename.equals("photo"))
			{
				checked[2] = false;
				photoCheckStatusSet();
				Toast.makeText(SyncSelectActivity.this,R.string.photosyncover, Toast.LENGTH_LONG).show();
			}
			else if (sourcename.equals("callLog")) 
			{
				checked[3] = false;
				calllogCheckStatusSet();
				Toast.makeText(SyncSelectActivity.this,R.string.calllogsyncover, Toast.LENGTH_LONG).show();
			}
			// Runs for any non-null name, even one matching no row; the cleared flag makes the
			// finished row show its stored last sync time.
			initSyncTime();
		} 
	}
}
