/*
 * A download request naming a URL, a target path, and the path actually written, which the
 * download thread sets after settling name clashes. equals and hashCode use only the URL and
 * target path, so the manager treats two requests with the same pair as duplicates whatever their
 * callbacks. The actual path is left out because it changes once the download starts.
 */
package com.garnonia.mo.im.common.http.download;

import com.garnonia.mo.im.common.http.HttpRequest;
import com.garnonia.mo.im.common.http.RequestCallback;

/**
 * 从服务器下载文件的请求.
 * 
 */
public class FileDownloadRequest extends HttpRequest {

    /**
     * 下载的文件路径.
     */
    private String downloadFilePath;

    /**
     * 下载地址.
     */
    private String downloadUrl;

    /**
     * 实际保存的文件地址(当输出的文件原地址存在时，以原地址加数字标号命名).
     */
    private String actualDownloadFilePath;

    /**
     * 构造函数.
     * 
     * @param downloadUrl
     *            下载URL地址
     * @param downloadFilePath
     *            下载文件路径
     * @param callback
     *            文件回调函数.
     */
    public FileDownloadRequest(String downloadUrl, String downloadFilePath, RequestCallback callback) {
        this.downloadUrl = downloadUrl;
        this.downloadFilePath = downloadFilePath;
        this.callback = callback;
    }

    @Override
    public Type getType() {
        return Type.FileDownload;
    }

    @Override
    public String getFilePath() {
        return downloadFilePath;
    }

    @Override
    public String getUrl() {
        return downloadUrl;
    }

    /**
     * 获取实际文件路径.
     * 
     * @return 实际文件路径.
     */
    @Override
    public String getActualFilePath() {
        // Null until the download thread sets it, just before the transfer begins.
        return actualDownloadFilePath;
    }

    /**
     * 设置实际文件路径.
     * 
     * @param acturalPath
     *            实际文件路径.
     */
    public void setActuralFilePath(String acturalPath) {
        actualDownloadFilePath = acturalPath;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field hashes to 0, matching equals, which treats two nulls as equal.
        result = prime * result + ((downloadFilePath == null) ? 0 : downloadFilePath.hashCode());
        result = prime * result + ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a thumbnail request never equals a plain download
        // request with the same URL and path.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileDownloadRequest other = (FileDownloadRequest) obj;
        if (downloadFilePath == null) {
            if (other.downloadFilePath != null) {
                return false;
            }
        } else if (!downloadFilePath.equals(other.downloadFilePath)) {
            return false;
        }
        if (downloadUrl == null) {
            if (other.downloadUrl != null) {
                return false;
            }
        } else if (!downloadUrl.equals(other.downloadUrl)) {
            return false;
        }
        return true;
    }

}
