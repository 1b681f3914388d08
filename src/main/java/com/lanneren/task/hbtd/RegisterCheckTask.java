/*
 * Sends a mobile number and a check code to the doRegisterCheck action and returns the reply's
 * integer retCode. Both values are stored at construction and posted as given.
 */
package com.lanneren.task.hbtd;

import android.content.Context;

import com.telvatix.common.http.Task;
import com.telvatix.common.http.task.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckTask extends AbstractTask implements Task{
	private String mobile;
	private String checkCode;
	
	public RegisterCheckTask(Context context, String mobile, String checkCode){
		super(context, "/task/hbtd!doRegisterCheck.action");
		this.mobile = mobile;
		this.checkCode = checkCode;
	}
	@Override
	public void addRequestParams() {
		params.put("mobile", mobile);
		params.put("checkCode", checkCode);
	}
	
	@Override
	public Object convertJson(JSONObject obj) throws JSONException {
		// A reply without a numeric retCode makes getInt throw JSONException instead of returning
		// a value.
		return obj.getInt("retCode");
	}

}
