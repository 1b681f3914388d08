/*
 * Reads the server address lists from the server-IP endpoint: the request has no parameters, and
 * convertJson copies the http, push and sync arrays into three public lists.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerListTask extends AbstractTask implements Task {

	/**
	 * Filled only by convertJson and never cleared, so a repeated execute appends a second copy of
	 * each address.
	 */
	public List<String> httpList;
	public List<String> pushList;
	public List<String> syncList;
	
	public GetServerListTask(Context context) {
		super(context, "/task/common!getServerIP.action");
		httpList = new ArrayList<String >();
		pushList = new ArrayList<String >();
		syncList = new ArrayList<String >();
	}

	@Override
	public void addRequestParams() {
	}

	/**
	 * Returns null, so getResult gives nothing and callers read the lists. A missing array key
	 * throws JSONException, which doExecute maps to server_inner_error.
	 */
	@Override
	public Object convertJson(JSONObject json) throws JSONException {
		JSONArray httpArr = json.getJSONArray("http");
		JSONArray pushArr = json.getJSONArray("push");
		JSONArray syncArr = json.getJSONArray("sync");
		
		for(int i = 0 ; i < httpArr.length(); i++)
			httpList.add(httpArr.getString(i));
		for(int i = 0 ; i < pushArr.length(); i++)
			pushList.add(pushArr.getString(i));
		for(int i = 0; i < syncArr.length(); i++)
			syncList.add(syncArr.getString(i));
		return null;
	}
}
