/*
 * A plain holder for one app's name, logo and download URLs, package name, description texts,
 * version and size. It is filled through setters and read through getters.
 */
package com.telvatix.util;

/**
 * One application entry of the app list, as stored by FPlusDao.
 */
public class FPlus {

	private String appName;
	private String logoUrl;
	private String appUrl;
	private String packageName;
	private String desc;
	private String about;
	private String version;
	private long size;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	/**
	 * Null unless known; FPlusDao then leaves the stored version alone.
	 */
	public String getVersion() {
		return version;
	}

	public long getSize() {
		return size;
	}
}
