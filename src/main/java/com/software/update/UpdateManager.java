package com.software.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.util.Log;

import com.telvatix.common.http.HttpClientFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks, at most once a day, the update JSON at url ({"versionName","url","feature"}) against the
 * installed version. Subclasses keep the time of the last check.
 */
public abstract class UpdateManager {

	private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	private String url;
	private Context context;
	private Handler showUpdateViewHandler;

	/**
	 * preferName names the app; subclasses choose where the check time is kept.
	 */
	public UpdateManager(String preferName, String url, Context context, Handler showUpdateViewHandler) {
		this.url = url;
		this.context = context;
		this.showUpdateViewHandler = showUpdateViewHandler;
	}

	public Context getContext() {
		return context;
	}

	public abstract long getCheckTime();

	public abstract void saveCheckTime();

	/**
	 * Does network I/O, so call it off the UI thread. When the server names a newer version, r gets
	 * the fields and is posted through the handler.
	 */
	public void check(AbstractRunnable r) {
		long now = System.currentTimeMillis();
		long last = getCheckTime();
		if (last <= now && now - last < CHECK_INTERVAL)
			return;
		String curVersionName;
		try {
			curVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		HttpEntity entity = null;
		try {
			HttpResponse response = HttpClientFactory.getHttpClient().execute(new HttpGet(url));
			entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(UpdateManager.class.getName(), "update check: status " + response.getStatusLine());
				return;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(entity));
			String versionName = json.getString("versionName");
			String downloadUrl = json.getString("url");
			String feature = json.getString("feature");
			saveCheckTime();
			if (curVersionName != null && compareVersion(versionName, curVersionName) > 0) {
				r.setUrl(downloadUrl);
				r.setVersionName(versionName);
				r.setCurVersionName(curVersionName);
				r.setFeature(feature);
				showUpdateViewHandler.post(r);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (entity != null)
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Compares dot-separated versions part by part, numerically where both parts are numbers
	 * ("1.10" > "1.9"), as text otherwise; a missing part counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			if (p.matches("\\d{1,18}") && q.matches("\\d{1,18}"))
				c = Long.compare(Long.parseLong(p), Long.parseLong(q));
			else
				c = p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}
}
