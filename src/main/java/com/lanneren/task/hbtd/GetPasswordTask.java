/*
 * Posts a mobile number, a new password and a check code to the findPass action and returns the
 * reply's integer retCode. The three values are fixed at construction and sent unchanged by
 * addRequestParams.
 */
package com.lanneren.task.hbtd;

import android.content.Context;

import com.telvatix.common.http.Task;
import com.telvatix.common.http.task.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordTask extends AbstractTask implements Task{
	private String mobile;
	private String newPassword;
	private String checkCode;
	/**
	 * The three strings have the same type, so swapping newPassword and checkCode at a call site
	 * compiles but sends them under the wrong keys.
	 */
	public GetPasswordTask(Context context, String mobile, String newPassword, String checkCode) {
		super(context, "/task/hbtd!findPass.action");
		this.mobile = mobile;
		this.newPassword = newPassword;
		this.checkCode = checkCode;
	}

	@Override
	public void addRequestParams() {
		params.put("mobile", mobile);
		params.put("newPassword", newPassword);
		params.put("checkCode", checkCode);
	}
	
	@Override
	public Object convertJson(JSONObject obj) throws JSONException {
		return obj.getInt("retCode");
	}

}
