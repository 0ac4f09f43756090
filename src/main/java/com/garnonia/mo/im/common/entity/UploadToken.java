/*
 * Holds the four values of a file upload credential as raw strings; check is the only logic and
 * decides whether a credential can be used.
 */
package com.garnonia.mo.im.common.entity;

import android.text.TextUtils;

/**
 * 文件上传凭证（paic:iq:requesttoken 返回的 Etc、Token、Rnum、Timestamp）。
 */
public class UploadToken {

	private String serverUrl;
	private String token;
	private String randomNum;
	private String timeStamp;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRandomNum() {
		return randomNum;
	}

	public void setRandomNum(String randomNum) {
		this.randomNum = randomNum;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * 凭证是否可用：四项都不为空
	 */
	public static boolean check(UploadToken ut) {
		// Static so it can take null: a null credential, or any field that is null or of length
		// zero, fails.
		return ut != null && !TextUtils.isEmpty(ut.serverUrl) && !TextUtils.isEmpty(ut.token)
				&& !TextUtils.isEmpty(ut.randomNum) && !TextUtils.isEmpty(ut.timeStamp);
	}
}
