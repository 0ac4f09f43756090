/*
 * Upload request that only changes the file type to "albums". getFormatedUrl in FileUploadRequest
 * puts that value in the filetype parameter, and every constructor argument passes through
 * unchanged.
 */
package com.garnonia.mo.im.common.http.upload;

import com.garnonia.mo.im.common.http.RequestCallback;

public class AlbumUploadRequest extends FileUploadRequest {

	public AlbumUploadRequest(String serverUrl, String jid, String token,
			String timeStamp, String randomNumber, String localFilePath,
			String fileParamName, RequestCallback callback) {
		super(serverUrl, jid, token, timeStamp, randomNumber, localFilePath,
				fileParamName, callback);
	}

	@Override
	public String getFileType() {
		return "albums";
	}

}
