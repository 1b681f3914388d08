/*
 * Sends one clipboard entry, its text and its type, to the clipboard add endpoint and reads back
 * only the server's retCode.
 */
package com.telvatix.common.http.task;

import android.content.Context;

import com.telvatix.common.http.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncClipboardAdd extends AbstractTask implements Task {
	private String text;
	private int type;

	public SyncClipboardAdd(Context context, String text,int type) {
		super(context, RequestUrl.clipboardAdd);
		this.text = text;
		this.type = type;
	}

	/**
	 * Leaves text null and type 0, which is CLICKBOARD_TYPE_TEXT, until setText is called; type
	 * has no setter.
	 */
	public SyncClipboardAdd(Context context) {
		super(context, RequestUrl.clipboardAdd);
	}

	@Override
	public void addRequestParams() {
		params.put("type", String.valueOf(type));
		params.put("text", text);
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Object convertJson(JSONObject responseContent) throws JSONException {
		int retCode = responseContent.getInt("retCode");
		return new java.lang.Integer(retCode);
	}

}
