/*
 * Base for request tasks: a subclass fills params and listParams in addRequestParams and turns the
 * reply JSON into a result in convertJson. doExecute posts the flattened parameters through
 * HttpHelper.process and reads retCode. execute adds a single re-login and retry when that code is
 * not_login.
 */
package com.telvatix.common.http.task;

import android.content.Context;
import android.util.Log;

import com.telvatix.common.http.HttpHelper;
import com.telvatix.common.http.NetworkConnectionException;
import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.Task;
import com.telvatix.preferences.BasePreferences;
import com.telvatix.preferences.SyncPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * web service task
 * 
 */

public abstract class AbstractTask implements Task {

	/**
	 * Both maps are cleared at the start of every doExecute, so a subclass must put its values in
	 * again each time addRequestParams runs.
	 */
	public Map<String, String> params = new HashMap<String, String>();
	public Map<String, List<String>> listParams = new HashMap<String, List<String>>();

	private Context context;
	private Object result;
	private String requestUrl;

	public AbstractTask(Context context, String requestUrl) {
		super();
		this.context = context;
		this.requestUrl = requestUrl;
	}

	@Override
	public int execute() {
		int code = doExecute();
		// Credentials come from SyncPreferences after BasePreferences.load; if the login fails,
		// its code is returned in place of not_login, and a second not_login is returned as is.
		if (code == ReturnCode.not_login) {
			BasePreferences.load(context);
			String acc = SyncPreferences.getUsername();
			String pwd = SyncPreferences.getPassword();
			code = new LoginTask(acc, pwd, context).execute();
			if (code == ReturnCode.success)
				code = doExecute();
		}
		return code;
	}

	public int doExecute() {
		int code = ReturnCode.success;
		params.clear();
		listParams.clear();
		addRequestParams();

		JSONObject json;
		try {
			List<NameValuePair> finalParams = new ArrayList<NameValuePair>();
			for (Entry<String, String> e : params.entrySet()) {
				finalParams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			// Each list entry becomes its own pair under the same key, so a key mapped to three
			// values is sent three times.
			for (Entry<String, List<String>> e : listParams.entrySet()) {
				for (String value : e.getValue())
					finalParams.add(new BasicNameValuePair(e.getKey(), value));
			}

			String str = HttpHelper.process(context, requestUrl, finalParams);
			Log.d(this.getClass().toString(), str);
			json = new JSONObject(str);
			// A non-zero retCode is returned before convertJson runs, so the result is left as it
			// was.
			code = json.getInt("retCode");
			if (code != ReturnCode.success) {
				return code;
			}
		}catch (NetworkConnectionException e) {
			// Network failures are caught first so they report network_error; other unchecked
			// errors from the request, including a null body reaching the JSONObject constructor,
			// map to server_inner_error.
			e.printStackTrace();
			return ReturnCode.network_error;
		}catch (RuntimeException e) {
			e.printStackTrace();
			return ReturnCode.server_inner_error;
		} catch (JSONException e) {
			e.printStackTrace();
			return ReturnCode.server_inner_error;
		}

		try {
			// If conversion throws, setResult is skipped and the result from an earlier run stays
			// in place.
			setResult(convertJson(json));
		} catch (JSONException e) {
			e.printStackTrace();
			code = ReturnCode.server_inner_error;
		}

		return code;
	}

	public abstract void addRequestParams();

	public abstract Object convertJson(JSONObject json) throws JSONException;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * True for any string but null and the empty string; whitespace counts as content.
	 */
	public boolean isNotEmpty(String s) {
		return s != null && !"".equals(s);
	}

}
