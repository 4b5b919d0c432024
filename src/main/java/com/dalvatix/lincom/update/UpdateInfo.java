/*
 * Holds the latest version's details as parsed from the check response.
 */
package com.dalvatix.lincom.update;

/** 服务器上最新版本的信息 */
public class UpdateInfo {

	/**
	 * Compared with this build's version code; only a higher value counts as an update.
	 */
	private int versionCode;
	/**
	 * Shown in the download question next to content.
	 */
	private String versionName;
	private String url;       // apk下载地址
	private String content;   // 更新内容

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
