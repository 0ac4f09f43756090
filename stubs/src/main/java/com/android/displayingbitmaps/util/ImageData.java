/* Replacement for the image-loading helpers the app took from Google's DisplayingBitmaps sample
 * (not on Maven): one image request, written from the app's callers. */
package com.android.displayingbitmaps.util;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One image request. type 0 is a network image (downloaded from downloadUrl, or url when that is
 * empty, and kept in the HTTP disk cache under url); type 1 is a local file at url.
 */
public class ImageData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String downloadUrl;
    public int type;
    /** Placeholder drawable, -1 for none. */
    public int resId = -1;
    /** Size the bitmap is sampled down to; 0 keeps the full size. */
    public int width;
    public int height;
    public boolean cacheDiskEnabled = true;
    public boolean cacheMemoryEnabled = true;
    /** 2: masked by the background's shape (MoImageFetcher.getCacheBitmap). */
    public int cutType;
    /** Sends the app's cookie with the download. */
    public boolean needCookie;
    public boolean fadeInBitmap = true;
    /** A network load is handed once from the cache executor to the download executor. */
    public boolean downloadInOtherThread = true;
    /** Whether the task that finishes this load calls Callback.onEnd. */
    public boolean endEnabled = true;

    public boolean isNetType() {
        return type == 0;
    }

    /**
     * Key of the processed bitmap in the memory and disk caches: the same source at another size
     * or cut is another entry.
     */
    public String getCacheUri() {
        return url + "#" + width + "x" + height + "#" + cutType;
    }

    /**
     * True if data asks for the same image (size and download URL are filled in while loading, so
     * they are not compared).
     */
    public boolean check(ImageData data) {
        return data != null && type == data.type && resId == data.resId && cutType == data.cutType
                && TextUtils.equals(url, data.url);
    }

    @Override
    public String toString() {
        return "ImageData{url=" + url + ", downloadUrl=" + downloadUrl + ", type=" + type + ", "
                + width + "x" + height + "}";
    }
}
