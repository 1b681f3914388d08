/*
 * Logs in with a username and password through AbstractTask. execute clears the client's cookies
 * and then runs doExecute directly, so a failed login is never answered with another login.
 * addRequestParams sends the credentials, and convertJson replaces the username with the server's
 * value and records hasSync.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.common.http.Task;
import com.telvatix.preferences.BasePreferences;
import com.telvatix.preferences.SyncPreferences;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AbstractTask implements Task {

	private String username;
	private String password;
	private Context context;
	private boolean checkSync;
	private boolean hasSync;

	public LoginTask(String username, String password, Context context) {
		super(context, "/task/hbtd!doLogin.action");
		this.username = username;
		this.password = password;
		this.context = context;
	}

	/**
	 * Overrides AbstractTask.execute to skip its not_login handling, since that handling creates
	 * and runs a LoginTask itself.
	 */
	@Override
	public int execute() {
		CookieStore cookieStore = HttpClientFactory.getHttpClient(context).getCookieStore();
		cookieStore.clear();
		return doExecute();
	}

	@Override
	public void addRequestParams() {
		BasePreferences.load(context);
		// A null username switches both values to the stored credentials, even when a password was
		// passed in.
		if (username == null) {
			username = SyncPreferences.getUsername();
			password = SyncPreferences.getPassword();
		}
		params.put("username", username);
		params.put("password", password);
		params.put("platform", "1");
		params.put("loginType", "2");
		if (checkSync)
			params.put("checkSync", "true");
	}

	/**
	 * Has effect only when called before execute, because the flag is read while the parameters
	 * are built.
	 */
	public void addCheckSync() {
		checkSync = true;
	}

	public boolean getHasSync() {
		return hasSync;
	}

	@Override
	public Object convertJson(JSONObject json) throws JSONException {
		username = json.getString("username");
		// optBoolean gives false when hasSync is missing or cannot be read as a boolean.
		hasSync = json.optBoolean("hasSync");
		return username;
	}

}
