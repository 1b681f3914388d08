/*
 * Fetches a JSON array of application entries with a GET request and turns each into an FPlus
 * object. Every entry whose pkg differs from this app's package name, ignoring case, is saved
 * through FPlusDao and added to the list that execute returns.
 */
package com.telvatix.common.http.task;

import android.content.Context;
import android.util.Log;

import com.telvatix.common.http.HttpClientFactory;
import com.telvatix.util.FPlus;
import com.telvatix.util.FPlusDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetApplicationTask {

	private Context context;
	private String server_url;
	private ArrayList<FPlus> result;

	public GetApplicationTask(Context context, String url) {
		this.context = context;
		server_url = url;
		result = new ArrayList<FPlus>();
	}

	/**
	 * Every exception is caught and printed, so the caller gets whatever entries were added before
	 * the failure. The list is made once in the constructor and never cleared, so a second call
	 * appends to the first call's entries.
	 */
	public ArrayList<FPlus> execute() {
		InputStream inputStream = null;
		String json_text = "";
		String url = server_url;
		System.out.println("get photo from server url is " + url);
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse httpResponse = HttpClientFactory.getHttpClient(context).execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			// With no entity json_text stays empty, and JSONArray then throws on the empty input,
			// which leaves the list unchanged.
			if (entity != null) {
				inputStream = entity.getContent();
				json_text = convertStreamToString(inputStream);
			}
			JSONArray jsons = new JSONArray(json_text);
			for (int i = 0; i < jsons.length(); i++) {
				// Each element must be an object whose six keys all hold strings; a missing key or
				// another type throws and stops the loop at that element.
				JSONObject json = (JSONObject) jsons.get(i);
				String appName = (String) json.get("title");
				String appUrl = (String) json.get("url");
				String desc = (String) json.get("desc");
				String logoUrl = (String) json.get("logo");
				String pkname = (String) json.get("pkg");
				String about = (String) json.get("about");
				FPlus fp = new FPlus();
				fp.setAbout(about);
				fp.setAppUrl(appUrl);
				fp.setAppName(appName);
				fp.setLogoUrl(logoUrl);
				fp.setPackageName(pkname);
				fp.setDesc(desc);
				if (!pkname.equalsIgnoreCase(context.getPackageName())) {
					FPlusDao fd = new FPlusDao(context);
					fd.putFPlusMsg(fp);
					result.add(fp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the stream as UTF-8 through a 512 KiB buffer and joins the lines without their line
	 * breaks. A read error is logged and the text read so far is returned; the stream is closed in
	 * every case.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 512 * 1024);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e("DataProvier convertStreamToString", e.getLocalizedMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
