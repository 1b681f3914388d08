/*
 * Settings screen that reads sync, log, auto-sync and contact-filter preferences into widgets when
 * it is created, and writes them all back each time the activity pauses. A photo folder can be
 * picked through SelectFilePathActivity, whose result fills the photo path field. Five collapsible
 * sections act as an accordion: the expand array records which one is open, and expandOrNot closes
 * every panel before it reopens at most one. SyncPreferences.load runs before any getter reads a
 * value. save restarts AutoSyncService only when an auto-sync checkbox differs from its stored
 * state.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.telvatix.preferences.AutoSyncPreferences;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.SnapshotDAO;

import java.io.File;

public class TabpageSettings extends Activity {

	/**
	 * Key under which the current photo path is passed to SelectFilePathActivity.
	 */
	public static final String PARAM = "path";
	private Button pathsetexpand;
	private Button serversetexpand;
	private Button logsetexpand;
	private Button autosyncsetexpand;
	private Button contactfiltersetexpand;
	/**
	 * One flag per section, in the order path, server, log, auto-sync, contact filter; each title
	 * click clears the other four, so at most one flag is true.
	 */
	private boolean[] expand = new boolean[5];
	private RelativeLayout pathset;
	private RelativeLayout serverset;
	private RelativeLayout logset;
	private RelativeLayout autosyncset;
	private RelativeLayout filterset;
	private EditText phoText;
	private CheckBox syncVideo;
	private CheckBox wificheck;
	private EditText syncUrl;
	private Spinner spinlog;
	public long delay;
	private CheckBox logToFile;
	private CheckBox logToConsole;
	private CheckBox autoContSelected;
	private CheckBox autoSmsSelected;
	private CheckBox autoPhotoSelected;
	private CheckBox autoCalllogSelected;

	private RadioButton fullname;
	private RadioButton firstletter;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		
		// Loads first, because initDefaultPath and the widget setup below read stored values
		// through the getters.
		SyncPreferences.load(this);
		interfacecontrol();
		// Creates the stored folders if they are missing, so the browse button's existence check
		// passes for the default photo path.
		initDefaultPath();
		
		((Button) findViewById(R.id.browse1)).setOnClickListener(
				mBrowsePhotoListener);
		
    	phoText = (EditText) findViewById(R.id.syncPhoto);
    	syncVideo = (CheckBox) findViewById(R.id.videosynccheckbox);
    	wificheck = (CheckBox) findViewById(R.id.wificheckbox);
    	
    	phoText.setText(SyncPreferences.getSyncPhoto());
    	syncVideo.setChecked(SyncPreferences.getVideoSync());
    	wificheck.setChecked(SyncPreferences.getWifiSync());
    	
    	syncUrl=(EditText)findViewById(R.id.serverpath);
    	syncUrl.setText(SyncPreferences.getSyncUrl());
    	
    	spinlog=(Spinner) findViewById(R.id.spin_log);
    	spinlog.setPromptId(R.string.log_label);
		ArrayAdapter<CharSequence> adaptersl = ArrayAdapter.createFromResource(this,
			R.array.loglevel, android.R.layout.simple_spinner_item);
		adaptersl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinlog.setAdapter(adaptersl);
		// The stored value is an index into the loglevel array; save writes back
		// getSelectedItemPosition in the same form.
		spinlog.setSelection(SyncPreferences.getspin_log());
		
		initLogCheckBox();
		initAutoSyncCheckBox();
		
    	fullname=(RadioButton)findViewById(R.id.fullname);
    	firstletter=(RadioButton)findViewById(R.id.firstletter);
    	// The two radio buttons are always set opposite, so exactly one starts checked; save
    	// stores only the fullname state.
    	fullname.setChecked(SyncPreferences.getFullnameFilter());
    	firstletter.setChecked(!SyncPreferences.getFullnameFilter());
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		/* 文件浏览返回 */
		if(requestCode == 2 && RESULT_OK == resultCode){
			String path = data.getExtras().getString(SelectFilePathActivity.FILE_PATH);
			// Adds a trailing slash, e.g. "/sdcard/DCIM" becomes "/sdcard/DCIM/", the same form
			// mkdir returns, so save's comparison with the stored path is not affected by a slash
			// alone.
			if(!path.endsWith("/"))
			{
				path += "/";
			}
			// Only the text field changes here; the preference is written later by save on pause.
			phoText.setText(path);


		}
	
	}
	View.OnClickListener mBrowsePhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String path = phoText.getText().toString().trim();
			// If the typed path does not exist, the click does nothing; otherwise browsing starts
			// from that path.
			if(new File(path).exists()){
				Intent i = new Intent();
				i.putExtra(PARAM, path);
				i.setClass(v.getContext(), SelectFilePathActivity.class);
				startActivityForResult(i, 2);
			}		
		}
	};
	
    private void interfacecontrol()
    {
    	RelativeLayout pathsettitle=(RelativeLayout)findViewById(R.id.pathsettitlerl);
    	pathset=(RelativeLayout)findViewById(R.id.pathsetrl);
    	pathsetexpand=(Button)findViewById(R.id.setpathexpandbtn);
    	
    	RelativeLayout serversettitle=(RelativeLayout)findViewById(R.id.serversettitlerl);
    	serverset=(RelativeLayout)findViewById(R.id.serversetrl);
    	
    	RelativeLayout logsettitle=(RelativeLayout)findViewById(R.id.logsettitlerl);
    	logset=(RelativeLayout)findViewById(R.id.logsetrl);
    	
    	
    	serversetexpand=(Button)findViewById(R.id.setserverexpandbtn);
    	logsetexpand=(Button)findViewById(R.id.setlogexpandbtn);
    	
    	RelativeLayout autosyncsettitle = (RelativeLayout)findViewById(R.id.autosyncsettitlerl);
    	autosyncset=(RelativeLayout)findViewById(R.id.autosyncsetrl);
    	autosyncsetexpand=(Button)findViewById(R.id.setautoexpandbtn);
    	
    	RelativeLayout contactfiltertitle=(RelativeLayout)findViewById(R.id.contactfilterrl);
    	filterset=(RelativeLayout)findViewById(R.id.filtersetrl);
    	contactfiltersetexpand=(Button)findViewById(R.id.setcontactfilterexpandbtn);
    	
		pathsettitle.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {				
				// Clears the other four sections, then toggles this one, so a second click on an
				// open section closes it.
				expand[4] = expand[3] = expand[2] = expand[1] = false;
				expand[0] = !expand[0];		
				expandOrNot(expand[0],pathsetexpand,pathset);
			}
		});
		
		serversettitle.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v){	
				expand[4] = expand[3] = expand[2] = expand[0] = false;
				expand[1] = !expand[1];		
				expandOrNot(expand[1],serversetexpand,serverset);
			}
		});
		
		logsettitle.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {				
				expand[4] = expand[3] = expand[1] = expand[0] = false;
				expand[2] = !expand[2];		
				expandOrNot(expand[2],logsetexpand,logset);
			}
		});

		autosyncsettitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				expand[4] = expand[2] = expand[1] = expand[0] = false;
				expand[3] = !expand[3];
				expandOrNot(expand[3], autosyncsetexpand, autosyncset);
			}
		});
		
		contactfiltertitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				expand[3] = expand[2] = expand[1] = expand[0] = false;
				expand[4] = !expand[4];
				expandOrNot(expand[4], contactfiltersetexpand, filterset);
			}
		});
		
    }
    
	/**
	 * Sets all five buttons to un_expand and hides all five panels, then shows only the given
	 * panel if the flag is true; the parameter hides the field of the same name.
	 */
	protected void expandOrNot(boolean expand,Button expandbtn,RelativeLayout rl)
	{		
		pathsetexpand.setBackgroundResource(R.drawable.un_expand);	
		serversetexpand.setBackgroundResource(R.drawable.un_expand);
		logsetexpand.setBackgroundResource(R.drawable.un_expand);		
		autosyncsetexpand.setBackgroundResource(R.drawable.un_expand);
		contactfiltersetexpand.setBackgroundResource(R.drawable.un_expand);
		
		pathset.setVisibility(View.GONE);		
		serverset.setVisibility(View.GONE);
		logset.setVisibility(View.GONE);
		autosyncset.setVisibility(View.GONE);
		filterset.setVisibility(View.GONE);
		if(expand){
			expandbtn.setBackgroundResource(R.drawable.expand);
			rl.setVisibility(View.VISIBLE);
		}
	}
	
	private void initLogCheckBox(){
		logToFile = (CheckBox) findViewById(R.id.outputtofile);
		logToConsole = (CheckBox) findViewById(R.id.outputtoconsole);
		
		logToFile.setChecked(SyncPreferences.getLogFile());
		logToConsole.setChecked(SyncPreferences.getLogConsole());
	}

	private void initAutoSyncCheckBox() {
		autoContSelected = (CheckBox) findViewById(R.id.setcheckbox6);
		autoSmsSelected = (CheckBox) findViewById(R.id.setcheckbox7);
		autoPhotoSelected = (CheckBox) findViewById(R.id.setcheckbox9);
		autoCalllogSelected = (CheckBox) findViewById(R.id.setcheckbox10);
		
		// Loads before the getters; save later compares the checkboxes against these loaded values
		// to decide on a restart.
		AutoSyncPreferences.load(this);
		autoContSelected.setChecked(AutoSyncPreferences.get_cont_state());
		autoSmsSelected.setChecked(AutoSyncPreferences.get_sms_state());
		autoPhotoSelected.setChecked(AutoSyncPreferences.get_photo_state());
		autoCalllogSelected.setChecked(AutoSyncPreferences.get_calllog_state());
	}
	
	/**
	 * mkdirs also creates missing parent folders; its result is not checked, so a failure leaves
	 * the folder absent without an error.
	 */
	private void initDefaultPath() {
		File defaultDoc = new File(SyncPreferences.getSyncDocument());
		File defaultPhoto = new File(SyncPreferences.getSyncPhoto());
		if (!defaultDoc.exists()) {
			defaultDoc.mkdirs();
		}
		if (!defaultPhoto.exists()) {
			defaultPhoto.mkdirs();
		}
		
		File defaultLog = new File(SyncPreferences.getLogPath());
		if(!defaultLog.exists()){
			defaultLog.mkdirs();
		}
	}

	public void save(){
		
    	String pathPho = phoText.getText().toString().trim();

    	String oldPhoPath = SyncPreferences.getSyncPhoto();
    	// A path outside external storage is replaced by the old one, so the stored path stays the
    	// same in that case.
    	pathPho = mkdir(pathPho, oldPhoPath);
    	// When the folder really changed, the photoSyncItems snapshot is updated for the old path
    	// before the new path is stored.
    	if(!pathPho.equals(oldPhoPath)){
	    	SnapshotDAO daoPho = new SnapshotDAO("photoSyncItems",this);
	    	daoPho.updateCurrentAlive(oldPhoPath);
	    	
	    	SyncPreferences.setSyncPhoto(pathPho);
    	}
    	
    	SyncPreferences.setVideoSync(syncVideo.isChecked());
    	SyncPreferences.setWifiSync(wificheck.isChecked());
    	SyncPreferences.setSyncUrl(syncUrl.getText().toString().trim());
    	SyncPreferences.setFullnameFilter(fullname.isChecked());
    	
    	boolean bRestartAutoSyncService = false;
    	// Must run before the setters below, because after them stored and checked states would
    	// always match and no restart would occur.
    	if (AutoSyncPreferences.get_cont_state() != autoContSelected.isChecked()
    			|| AutoSyncPreferences.get_calllog_state() != autoCalllogSelected.isChecked()
    			|| AutoSyncPreferences.get_sms_state() != autoSmsSelected.isChecked()
    			|| AutoSyncPreferences.get_photo_state() != autoPhotoSelected.isChecked()) {
    		
    		bRestartAutoSyncService = true;
    	}
    	
    	AutoSyncPreferences.set_cont_state(autoContSelected.isChecked());
    	AutoSyncPreferences.set_sms_state(autoSmsSelected.isChecked());
    	AutoSyncPreferences.set_photo_state(autoPhotoSelected.isChecked());
    	AutoSyncPreferences.set_calllog_state(autoCalllogSelected.isChecked());
    	SyncPreferences.setspin_log(spinlog.getSelectedItemPosition());
    	SyncPreferences.setLogFile(logToFile.isChecked());
    	SyncPreferences.setLogConsole(logToConsole.isChecked());
		
		// Writes all the values set above in one step; the service restart comes after it.
		SyncPreferences.save();
		
		if (bRestartAutoSyncService) {
			//先停后开
			Intent service = new Intent(this, AutoSyncService.class);
			stopService(service);
			startService(service);
		}
	}
	@Override
	protected void onPause(){
		// Saving on every pause makes leaving the screen commit the edits.
		save();
		super.onPause();
	}
	
    /**
     * Accepts path only when its text starts with the external storage directory. For example,
     * with storage "/storage/emulated/0", the path "/storage/emulated/0/Pics" is created if
     * missing and returned as "/storage/emulated/0/Pics/". A path such as "/data/x" returns
     * lastpath instead. Either result gets a trailing slash.
     */
    private String mkdir(String path,String lastpath){
    	File file;
    	file=new File(path);  	

	    if(path.startsWith(Environment.getExternalStorageDirectory()
				    		  .toString()))
	    {
	    	if(!file.exists())
	    	{
	        	file.mkdirs();
	    	}
	    } 	
	    else 
	    {
	    	path=lastpath;
	    }
		if(!path.endsWith("/"))
		{
			path += "/";
		}
		return path;
    }
}
