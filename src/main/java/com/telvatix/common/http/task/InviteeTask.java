/*
 * Posts a list of invitee numbers through HttpHelper.send with the current session id. execute
 * first looks for a session_id cookie and, when there is none, logs in with the stored username
 * and password, stopping with the login's code if that fails. The reply's retCode is then returned
 * as the task code.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.common.http.HttpHelper;
import com.telvatix.common.http.NetworkConnectionException;
import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.Task;
import com.telvatix.preferences.SyncPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteeTask implements Task {

	private Context context;
	private List<String> inviteeList;

	public InviteeTask(Context context, List<String> inviteeNums) {
		this.inviteeList = inviteeNums;
		this.context = context;
	}

	@Override
	public Object getResult() {
		return null;
	}

	@Override
	public int execute() {
		int code = ReturnCode.success;

		// Without a session_id cookie a login runs first; its failure code is returned before any
		// invite is sent.
		if (getJSessionId() == null) {
			SyncPreferences.load(context);
			String acc = SyncPreferences.getUsername();
			String pwd = SyncPreferences.getPassword();
			code = new LoginTask(acc, pwd, context).execute();
			if (code != ReturnCode.success)
				return code;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, List<String>> listParams = new HashMap<String, List<String>>();
		// The fixed app parameter comes first, followed by one inviteeList pair per number in list
		// order.
		params.add(new BasicNameValuePair("app", "2"));
		listParams.put("inviteeList", inviteeList);

		for (Map.Entry<String, List<String>> e : listParams.entrySet()) {
			for (String value : e.getValue())
				params.add(new BasicNameValuePair(e.getKey(), value));
		}

		// Set before the request so that a NetworkConnectionException, caught and ignored below,
		// leaves network_error as the result.
		code = ReturnCode.network_error;
		String str;
		try {
			str = HttpHelper.send(getJSessionId(), params, context);
			JSONObject json = new JSONObject(str);
			str = json.getString("retCode");
			// A retCode that is not numeric throws NumberFormatException, which is unchecked and
			// so becomes server_inner_error.
			code = new Integer(str);
		} catch (NetworkConnectionException e) {

		} catch (RuntimeException e) {
			code = ReturnCode.server_inner_error;
		} catch (JSONException e) {
			e.printStackTrace();
			code = ReturnCode.server_inner_error;
		}

		return code;
	}

	/**
	 * Returns the value of the first session_id cookie in the no-argument client's cookie store,
	 * or null if there is none.
	 */
	private String getJSessionId() {
		CookieStore cookies = HttpClientFactory.getHttpClient().getCookieStore();
		for (Cookie cookie : cookies.getCookies()) {
			if ("session_id".equals(cookie.getName()))
				return cookie.getValue();
		}
		return null;
	}
}
