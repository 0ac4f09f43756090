/*
 * A download request for a server-made thumbnail. It appends the type and size as query parameters
 * to the base URL and counts them in equality, so the same image at two sizes makes two distinct
 * requests. The base URL and target path still come from the parent class, and the same download
 * thread handles it.
 */
package com.garnonia.mo.im.common.http.download;

import com.garnonia.mo.im.common.http.RequestCallback;

/**
 * 下载在线Thumbnail的请求.
 * 
 */
public class ThumbnailDownloadRequest extends FileDownloadRequest {

    private ThumbnailType thumbnailType;
    private int width;
    private int height;

    /**
     * 构造函数.
     * 
     * @param downloadUrl
     *            下载URL地址
     * @param downloadFilePath
     *            下载文件路径
     * @param thumbnailType
     *            缩略图类型.
     * @param width
     *            缩略图宽度.
     * @param height
     *            缩略图高度.
     * @param callback
     *            文件回调函数.
     */
    public ThumbnailDownloadRequest(String downloadUrl, String downloadFilePath, ThumbnailType thumbnailType, int width, int height,
            RequestCallback callback) {
        super(downloadUrl, downloadFilePath, callback);
        this.width = width;
        this.height = height;
        this.thumbnailType = thumbnailType;
    }

    @Override
    public String getUrl() {
        // Appends with '&', so the base URL must already carry a query string: a base ending ?id=5
        // at image 64x48 becomes ?id=5&type=image&w=64&h=48. thumbnailType must be non-null, since
        // name() is called on it.
        return String.format("%s&type=%s&w=%d&h=%d", super.getUrl(), thumbnailType.name(), width, height);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's URL-and-path hash, so equal thumbnail requests also agree on
        // those base fields.
        int result = super.hashCode();
        result = prime * result + height;
        result = prime * result + ((thumbnailType == null) ? 0 : thumbnailType.hashCode());
        result = prime * result + width;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The parent check already rejects null, a different runtime class, and a different URL or
        // path. The class check below then only guards the cast.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ThumbnailDownloadRequest other = (ThumbnailDownloadRequest) obj;
        if (height != other.height) {
            return false;
        }
        if (thumbnailType != other.thumbnailType) {
            return false;
        }
        if (width != other.width) {
            return false;
        }
        return true;
    }

    /**
     * 获取缩略图高度.
     * 
     * @return 缩略图高度.
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取缩略图宽度.
     * 
     * @return 缩略图宽度.
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取缩略图类型.
     * 
     * @return 缩略图类型.
     */
    public ThumbnailType getThumbnailType() {
        return thumbnailType;
    }

    /**
     * 缩略图类型.
     */
    public static enum ThumbnailType {
        video, image
    }
}
