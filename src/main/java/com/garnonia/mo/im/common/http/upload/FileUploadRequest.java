/*
 * Describes one multipart file upload: it keeps the server address, local file, form field name
 * and the jid, token, timestamp and random-number values, and reports itself as a FileUpload
 * request. getFormatedUrl turns these into the final upload address, with getFileType as the hook
 * subclasses override to change the filetype parameter. Equality and hashing cover all seven
 * fields, so two requests match only when every field does.
 */
package com.garnonia.mo.im.common.http.upload;

import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;
import com.garnonia.mo.im.common.http.utils.UrlFormatter;

public class FileUploadRequest extends HttpRequest {

	private String serverUrl;
	private String fileParamName;
	private String localFilePath;
	private String jid;
	private String token;
	private String timeStamp;
	private String randomNumber;

	public FileUploadRequest(String serverUrl, String jid, String token,
			String timeStamp, String randomNumber, String localFilePath,
			String fileParamName, RequestCallback callback) {
		super();
		this.serverUrl = serverUrl;
		this.jid = jid;
		this.token = token;
		this.timeStamp = timeStamp;
		this.randomNumber = randomNumber;
		this.fileParamName = fileParamName;
		this.localFilePath = localFilePath;
		// The callback goes into the field inherited from HttpRequest, where FileUploadThread
		// reads it through getCallback when the thread is created.
		this.callback = callback;
	}

	@Override
	public String getUrl() {
		return serverUrl;
	}

	@Override
	public String getFilePath() {
		return localFilePath;
	}

	@Override
	public String getActualFilePath() {
		return localFilePath;
	}

	@Override
	public Type getType() {
		return Type.FileUpload;
	}

	public String getFormatedUrl() {
		String url = serverUrl;
		if (url.endsWith("/")) {
			url += "uploadFileServlet";
		} else {
			url += "/uploadFileServlet";
		}
		UrlFormatter uf = new UrlFormatter(url);
		uf.format("filetype", getFileType()); // images, attachments or albums
		uf.format("jid", jid);
		uf.format("token", token);
		uf.format("timestamp", timeStamp);
		uf.format("rnum", randomNumber);
		String uploadUrl = uf.toString();
		return uploadUrl;
	}

	/**
	 * Default file type; AlbumUploadRequest and ImageUploadRequest override it with "albums" and
	 * "images".
	 */
	public String getFileType() {
		return "attachments";
	}

	public String getFileParamName() {
		return fileParamName;
	}

	public String getJid() {
		return jid;
	}

	public String getToken() {
		return token;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fileParamName == null) ? 0 : fileParamName.hashCode());
		result = prime * result + ((jid == null) ? 0 : jid.hashCode());
		result = prime * result
				+ ((localFilePath == null) ? 0 : localFilePath.hashCode());
		result = prime * result
				+ ((randomNumber == null) ? 0 : randomNumber.hashCode());
		result = prime * result
				+ ((serverUrl == null) ? 0 : serverUrl.hashCode());
		result = prime * result
				+ ((timeStamp == null) ? 0 : timeStamp.hashCode());
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an ImageUploadRequest never equals a FileUploadRequest even
		// when every field is identical.
		if (getClass() != obj.getClass())
			return false;
		FileUploadRequest other = (FileUploadRequest) obj;
		if (fileParamName == null) {
			if (other.fileParamName != null)
				return false;
		} else if (!fileParamName.equals(other.fileParamName))
			return false;
		if (jid == null) {
			if (other.jid != null)
				return false;
		} else if (!jid.equals(other.jid))
			return false;
		if (localFilePath == null) {
			if (other.localFilePath != null)
				return false;
		} else if (!localFilePath.equals(other.localFilePath))
			return false;
		if (randomNumber == null) {
			if (other.randomNumber != null)
				return false;
		} else if (!randomNumber.equals(other.randomNumber))
			return false;
		if (serverUrl == null) {
			if (other.serverUrl != null)
				return false;
		} else if (!serverUrl.equals(other.serverUrl))
			return false;
		if (timeStamp == null) {
			if (other.timeStamp != null)
				return false;
		} else if (!timeStamp.equals(other.timeStamp))
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		return true;
	}

}
