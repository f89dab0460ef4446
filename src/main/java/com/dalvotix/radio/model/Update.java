/*
 * Holds the fields of an update check: versionCode is an int, comparable with the installed code
 * that ToolUtils.getCurrentVersion returns, and the other two are text.
 */
package com.dalvotix.radio.model;

import android.content.Context;

/**
 * The update descriptor (Constant.UPDATA): version code, version text and the new APK's URL.
 */
public class Update {
	private int versionCode;
	private String versionInfo;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	/** The stored URL; the context is not used. */
	public String getDownloadUrl(Context context) {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
