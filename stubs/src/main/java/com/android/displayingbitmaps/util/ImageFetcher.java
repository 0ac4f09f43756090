/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): downloads images over HTTP
 * into a disk cache (keyed by ImageData.url) and decodes them sampled to the requested size. */
package com.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    private static final String HTTP_CACHE_DIR = "http";
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT = 15 * 1000;

    protected DiskLruCache mHttpDiskCache;
    protected File mHttpCacheDir;
    /** Keys being downloaded; a second load of the same image waits for the first. */
    private final Set<String> mDownloading = new HashSet<String>();

    public ImageFetcher(Context context) {
        super(context);
        // The HTTP cache is always internal and opens in the constructor. The sample's
        // ImageFetcher first checks for a network connection and shows a toast when there is none,
        // then opens this cache later in initHttpDiskCache.
        mHttpCacheDir = ImageCache.getDiskCacheDir(context, HTTP_CACHE_DIR);
        try {
            mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, HTTP_CACHE_SIZE);
        } catch (IOException e) {
            Log.e(TAG, "HTTP cache not available", e);
        }
    }

    /** Serves some URLs without the network; none by default. */
    protected DownloadFilter getDownloadFilter() {
        return null;
    }

    /** The Cookie header sent with downloads of data that needCookie; none by default. */
    public String getMoCookie() {
        return null;
    }

    /**
     * Called on the worker thread before a download. True means the load was handed to another
     * task, or ended: the current task then stops without a bitmap.
     */
    protected boolean downloadInOtherThread(ImageData data, ImageView imageView, Callback callback) {
        return false;
    }

    @Override
    protected Bitmap processBitmap(ImageData data, ImageView imageView, Callback callback) {
        if (TextUtils.isEmpty(data.url) || mHttpDiskCache == null) {
            return null;
        }
        final String key = ImageCache.hashKeyForDisk(data.url);
        FileInputStream in = null;
        try {
            if (mHttpDiskCache.get(key) == null) {
                if (downloadInOtherThread(data, imageView, callback)) {
                    return null;
                }
                synchronized (mDownloading) {
                    while (mDownloading.contains(key)) {
                        mDownloading.wait();
                    }
                    mDownloading.add(key);
                }
                try {
                    DiskLruCache.Editor editor = mHttpDiskCache.get(key) == null ? mHttpDiskCache.edit(key) : null;
                    if (editor != null) {
                        OutputStream out = editor.newOutputStream(0);
                        boolean ok = downloadUrlToStream(data, out, callback);
                        out.close();
                        if (ok) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                } finally {
                    synchronized (mDownloading) {
                        mDownloading.remove(key);
                        mDownloading.notifyAll();
                    }
                }
            }
            DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            in = (FileInputStream) snapshot.getInputStream(0);
            return decodeSampledBitmapFromDescriptor(in.getFD(), data.width, data.height, getImageCache());
        } catch (IOException e) {
            Log.e(TAG, "processBitmap - " + e);
            return null;
        } catch (InterruptedException e) {
            // the task was cancelled
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes the image of data to outputStream: through the download filter when it takes
     * data.url, else by HTTP GET of data.downloadUrl (data.url when empty).
     */
    public boolean downloadUrlToStream(ImageData data, OutputStream outputStream, Callback callback) {
        final DownloadFilter filter = getDownloadFilter();
        if (filter != null && filter.incept(data.url)) {
            return filter.downloadUrlToStream(mContext, data.url, outputStream, callback);
        }
        final String urlString = TextUtils.isEmpty(data.downloadUrl) ? data.url : data.downloadUrl;
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);
            final String cookie = data.needCookie ? getMoCookie() : null;
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download " + urlString + ": HTTP " + urlConnection.getResponseCode());
                return false;
            }
            final int total = urlConnection.getContentLength();
            in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
            byte[] buffer = new byte[IO_BUFFER_SIZE];
            long done = 0;
            int percent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0 && (int) (done * 100 / total) != percent) {
                    percent = (int) (done * 100 / total);
                    postProgress(callback, percent);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error in downloadBitmap - " + urlString + " " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return false;
    }
}
