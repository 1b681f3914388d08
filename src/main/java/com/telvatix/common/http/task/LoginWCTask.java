/*
 * Logs in either with a token (type 1) or with a username and password (type 2), chosen by the
 * constructor. execute clears the client's cookies, posts through HttpHelper.process and returns
 * the retCode as the task code. On success the username, password and unsetPass getters are filled
 * from the reply.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.common.http.HttpHelper;
import com.telvatix.common.http.NetworkConnectionException;
import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWCTask implements Task {

	private Context context;
	private String type;
	private String tokenid;
	private String username;
	private String password;
	private boolean unsetPass;

	public LoginWCTask(String tokenid, Context context) {
		this.context = context;
		this.tokenid = tokenid;
		type = "1";
	}

	public LoginWCTask(String username, String password, Context context) {
		this.context = context;
		this.username = username;
		this.password = password;
		type = "2";
	}

	@Override
	public int execute() {
		int code = ReturnCode.network_error;
		// Clears the cookies before the request, so a session cookie left from an earlier login is
		// dropped even if this one fails.
		CookieStore cookieStore = HttpClientFactory.getHttpClient(context).getCookieStore();
		cookieStore.clear();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if ("1".equals(type))
			params.add(new BasicNameValuePair("tokenid", tokenid));
		else {
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
		}
		params.add(new BasicNameValuePair("loginType", type));
		params.add(new BasicNameValuePair("platform", "1"));

		String str;
		try {
			// A NetworkConnectionException from this call is ignored below, leaving network_error
			// as the code.
			str = HttpHelper.process(context, "/task/common!doLoginWXCS.action", params);
			JSONObject json = new JSONObject(str);
			str = json.getString("retCode");
			// Only on retCode "0" are the fields replaced; the password field then holds the
			// reply's mobile value, not a password.
			if (str.equals(Task.success)) {
				username = json.getString("username");
				password = json.getString("mobile");
				System.out.println("get wxcs pass");
				System.out.println("unset status code is " + json.getInt("unset"));
				// Only bit 0 of unset is checked: for example 3 sets unsetPass and 2 does not.
				if ((json.getInt("unset") & 1) == 1)
					unsetPass = true;
			}
			// A non-numeric retCode throws NumberFormatException, an unchecked exception that
			// becomes server_inner_error.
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

	@Override
	public Object getResult() {
		return null;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isUnsetPass() {
		return unsetPass;
	}

}
