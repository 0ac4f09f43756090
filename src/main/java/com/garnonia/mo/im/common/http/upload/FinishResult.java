/*
 * Plain holder for the server's reply to a file upload, exposing the result code and download
 * address through getters and setters without checking either value.
 */
package com.garnonia.mo.im.common.http.upload;

public class FinishResult {

	/**
	 * 后台返回上传文件成功的标记，固定值 1000
	 */
	public final static int RSULT_UPLOAD_OK = 1000;

	/**
	 * 后台返回的结果
	 */
	private int resultcode;
	/**
	 * 后台返回的文件下载地址
	 */
	private String downurl;

	public int getResultcode() {
		return resultcode;
	}

	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

}
