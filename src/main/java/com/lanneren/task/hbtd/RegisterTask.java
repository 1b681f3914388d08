/*
 * Registers an account by posting mobile, username and password to the doRegister action and
 * returning the reply's integer retCode.
 */
package com.lanneren.task.hbtd;

import android.content.Context;

import com.telvatix.common.http.Task;
import com.telvatix.common.http.task.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AbstractTask implements Task{
	private String mobile;
	private String username;
	private String password;
	/**
	 * The argument order is username, mobile, password, with context last. Two strings passed in
	 * the wrong order still compile and post under the wrong keys.
	 */
	public RegisterTask(String username,String mobile, String password, Context context) {
		super(context, "/task/hbtd!doRegister.action");
		this.username = username;
		this.mobile = mobile;
		this.password = password;
	}

	@Override
	public void addRequestParams() {
		params.put("mobile", mobile);
		params.put("username", username);
		params.put("password", password);
	}
	
	@Override
	public Object convertJson(JSONObject obj) throws JSONException {
		return obj.getInt("retCode");
	}

}
