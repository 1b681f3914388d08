/*
 * Logs in against the doLogin action with either the given credentials or, when username is null,
 * the ones kept in SyncPreferences. It always sends platform 1 and loginType 2. It adds checkSync
 * only when addCheckSync ran before the request was built. The reply fills hasSync and replaces
 * username, so getHasSync and getUsername give server values only after convertJson has run.
 */
package com.lanneren.task.hbtd;

import android.content.Context;

import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.common.http.Task;
import com.telvatix.common.http.task.AbstractTask;
import com.telvatix.preferences.SyncPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHbtdTask extends AbstractTask implements Task{
	private String username;
	private String password;
	private boolean checkSync;
	private boolean hasSync;
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public LoginHbtdTask(String username, String password,Context context) {
		super(context,"/task/hbtd!doLogin.action");
		// This is loaded here because addRequestParams may read the stored username and password
		// from SyncPreferences.
		SyncPreferences.load(context);
		this.username = username;
		this.password = password;
	}

	@Override
	public void addRequestParams() {
		// Cookies on the client from HttpClientFactory are cleared, so this login carries none
		// from an earlier session.
		HttpClientFactory.getHttpClient().getCookieStore().clear();
		// Only username is tested. A null username replaces both fields, even when a password was
		// passed in.
		if(username==null){
			username = SyncPreferences.getUsername();
			password = SyncPreferences.getPassword();
		}
		params.put("username", username);
		params.put("password", password);
		params.put("platform", "1");
		params.put("loginType","2");
		// This flag can only be turned on, so once addCheckSync is called, every later build of
		// this task's parameters includes checkSync=true.
		if(checkSync){
			params.put("checkSync","true");
		}
	}
	
	public void addCheckSync(){
		checkSync = true;
	}
	
	public boolean getHasSync(){
		return hasSync;
	}
	@Override
	public Object convertJson(JSONObject obj) throws JSONException {
		// optBoolean gives false when hasSync is absent or not a boolean, so a missing key reads
		// the same as false.
		hasSync = obj.optBoolean("hasSync");
		// getString throws when username is missing, which ends the method before retCode is read.
		username = obj.getString("username");
		return obj.getInt("retCode");
	}
}
