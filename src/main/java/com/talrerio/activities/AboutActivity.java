/*
 * Shows the installed version name and lets the user check a remote JSON file for a newer release.
 * A tap starts GetResultThread, which downloads versionName, url and feature and compares the
 * remote version with the installed one. It then either posts a BaseUpdateRunnable or sends
 * message 1 (no update) or 2 (failure) to mHandler, which shows the matching toast. curVersionName
 * is read once in onCreate and shared with the worker thread.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.software.update.BaseUpdateRunnable;
import com.software.update.UpdateManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity{
	/**
	 * This holds the last update-check thread so repeated taps can tell whether a check is still
	 * running.
	 */
	private Thread getUpdateThread;
	private String curVersionName;
	
	/**
	 * The handler is created when the activity is constructed, so it runs on the main thread.
	 * Toasts and the update runnable are therefore shown from there, not from GetResultThread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// If a what value other than 1 or 2 arrives, resId stays 0 and is passed to makeText
			// unchanged.
			int resId = 0;
			switch (msg.what) {
			case 1:
				resId = R.string.noneedupdatetext;
				break;
			case 2:
				resId = R.string.updatefailed;
				break;
			}
			Toast.makeText(AboutActivity.this, resId ,
					Toast.LENGTH_SHORT).show();
		}

	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		getCurrentVersionInfo();
		
		TextView versionText = (TextView)findViewById(R.id.version);
		// If the package lookup failed, curVersionName is null and is formatted into the text as
		// given.
		versionText.setText(getString(R.string.about_version, curVersionName));
		
		Button checkUpdate = (Button)findViewById(R.id.checkupdatebtn);
		
		checkUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new check starts only when none exists or the previous one has finished, so
				// quick repeated taps do not run two downloads at once.
				if (getUpdateThread == null || (!getUpdateThread.isAlive())) {
					getUpdateThread = new GetResultThread();				
					getUpdateThread.start();
				}
			}
			
		});
	}
	
	private void getCurrentVersionInfo() {
		PackageManager manager = getPackageManager();
		String packageName = getPackageName();
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			curVersionName = info.versionName;
		} catch (NameNotFoundException e) {
		}
		
	}
	
	
	public class GetResultThread extends Thread {

		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 60000); 
				HttpGet request = new HttpGet("https://updates.example/update/sync-android.json");
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String ret = EntityUtils.toString(response.getEntity());
					JSONObject main = new JSONObject(ret);
					String newVersionName = main.getString("versionName");
					String url = main.getString("url");
					String feature = main.getString("feature");
					// The reply's version is compared against the installed one. When the
					// installed name is unknown (null), or the remote one is not newer, the else
					// branch reports that no update is needed.
					if (curVersionName != null && UpdateManager.compareVersion(newVersionName, curVersionName) > 0) {
						BaseUpdateRunnable doUpdate = new BaseUpdateRunnable(
								AboutActivity.this);
						doUpdate.setFeature(feature);
						doUpdate.setUrl(url);
						doUpdate.setVersionName(newVersionName);
						doUpdate.setCurVersionName(curVersionName);
						// post runs the runnable on the handler's main thread rather than on this
						// worker thread.
						mHandler.post(doUpdate);
					} else {
						mHandler.sendEmptyMessage(1);
					}
					// After a 200 reply is handled this exits, so the failure message below is
					// sent only for non-200 status or exceptions that fall through.
					return;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// ClientProtocolException and IOException return here without sending message 2,
				// so connection errors show no toast.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is reached for a non-200 status and for JSON, IllegalStateException or other
			// exceptions, and the handler shows the update-failed toast.
			mHandler.sendEmptyMessage(2);
		}
	}
}
