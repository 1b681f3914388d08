/*
 * Sends a mobile number to the server's getFindPassCode action and returns the integer retCode
 * from the JSON reply.
 */
package com.lanneren.task.hbtd;

import android.content.Context;

import com.telvatix.common.http.Task;
import com.telvatix.common.http.task.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFindPassCodeTask extends AbstractTask implements Task{
	private String mobile;
	public GetFindPassCodeTask(Context context, String mobile) {
		super(context, "/task/hbtd!getFindPassCode.action");
		this.mobile = mobile;
	}
	@Override
	public void addRequestParams() {
		params.put("mobile", mobile);
	}
	@Override
	public Object convertJson(JSONObject obj) throws JSONException {
		
		// getInt throws JSONException when retCode is missing or not numeric, and the int is
		// returned boxed as an Integer.
		return obj.getInt("retCode");
	}

}
