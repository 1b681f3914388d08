/*
 * Holds an available update's download URL, new and current version names, and feature text.
 * UpdateManager.check fills these in before posting the runnable to its handler. Subclasses supply
 * run() and read the URL and version names through the getters.
 */
package com.software.update;

/**
 * Shows an available update; UpdateManager.check fills it in before posting it.
 */
public abstract class AbstractRunnable implements Runnable {

	private String url;
	private String versionName;
	private String curVersionName;
	private String feature;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCurVersionName() {
		return curVersionName;
	}

	public void setCurVersionName(String curVersionName) {
		this.curVersionName = curVersionName;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
}
