/*
 * Submits a mobile number and its check code to the registration endpoint and turns the reply into
 * a return code. getResult carries nothing, so the code from execute is the whole outcome.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.HttpHelper;
import com.telvatix.common.http.NetworkConnectionException;
import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActiveTask implements Task{
	private String mobile;
	private String verifyCode;
	private Context context;
	
	public RegisterActiveTask(Context context, String mobile, String verifyCode) {
		super();
		this.context = context;
		this.mobile = mobile;
		this.verifyCode = verifyCode;
	}

	@Override
	public int execute() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("checkCode", verifyCode));
		// Starts as network_error so that a NetworkConnectionException, which is swallowed below,
		// still reports a network failure.
		int retCode = ReturnCode.network_error;
		try {
			// The reply text is parsed as an integer. A non-numeric reply throws
			// NumberFormatException, which is a RuntimeException, and so becomes
			// server_inner_error.
			retCode = new java.lang.Integer(HttpHelper.process(context,RequestUrl.register, params));
		}catch(NetworkConnectionException e) {
			
		}
		catch(RuntimeException e) {
			retCode = ReturnCode.server_inner_error;
		}
		return retCode;
	}

	@Override
	public Object getResult() {
		return null;
	}

}
