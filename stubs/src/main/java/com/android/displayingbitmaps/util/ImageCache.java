/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): the memory (LruCache) and
 * disk (DiskLruCache) caches of processed bitmaps, keyed by ImageData.getCacheUri(). */
package com.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final int DISK_CACHE_INDEX = 0;

    private LruCache<String, BitmapDrawable> mMemoryCache;
    private DiskLruCache mDiskLruCache;
    private final ImageCacheParams mCacheParams;

    public ImageCache(ImageCacheParams cacheParams) {
        mCacheParams = cacheParams;
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // in kilobytes, like memCacheSize
                final int kb = getBitmapSize(value) / 1024;
                return kb == 0 ? 1 : kb;
            }
        };
        try {
            // The disk cache opens here, on the thread that builds the cache. The sample's
            // ImageCache opens it later in initDiskCache, which is meant for a background thread,
            // and makes disk reads wait on a lock until it is ready.
            mDiskLruCache = DiskLruCache.open(cacheParams.diskCacheDir, 1, 1, cacheParams.diskCacheSize);
        } catch (IOException e) {
            Log.e(TAG, "disk cache not available", e);
        }
    }

    /**
     * Puts value in memory if data.cacheMemoryEnabled, and its compressed bitmap on disk if
     * data.cacheDiskEnabled (unless already there).
     */
    public void addBitmapToCache(ImageData data, BitmapDrawable value) {
        if (data == null || value == null || value.getBitmap() == null) {
            return;
        }
        final String key = data.getCacheUri();
        if (data.cacheMemoryEnabled) {
            mMemoryCache.put(key, value);
        }
        if (data.cacheDiskEnabled && mDiskLruCache != null) {
            final String diskKey = hashKeyForDisk(key);
            OutputStream out = null;
            try {
                if (mDiskLruCache.get(diskKey) == null) {
                    DiskLruCache.Editor editor = mDiskLruCache.edit(diskKey);
                    if (editor != null) {
                        out = editor.newOutputStream(DISK_CACHE_INDEX);
                        Bitmap bitmap = value.getBitmap();
                        // PNG keeps the transparency of masked images
                        boolean ok = bitmap.hasAlpha()
                                ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                                : bitmap.compress(Bitmap.CompressFormat.JPEG, mCacheParams.compressQuality, out);
                        out.close();
                        out = null;
                        if (ok) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache - " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return data == null ? null : mMemoryCache.get(data);
    }

    /** The bitmap stored on disk for the cache key data, or null. Not for the UI thread. */
    public Bitmap getBitmapFromDiskCache(String data) {
        File f = getCacheCleanFile(data);
        if (f == null || mDiskLruCache.get(hashKeyForDisk(data)) == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "getBitmapFromDiskCache - " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** The file that holds the disk entry of the cache key data (it may not exist). */
    public File getCacheCleanFile(String data) {
        if (mDiskLruCache == null || data == null) {
            return null;
        }
        return new File(mDiskLruCache.getDirectory(), hashKeyForDisk(data) + "." + DISK_CACHE_INDEX);
    }

    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** Hex MD5 of key, usable as a file name. */
    public static String hashKeyForDisk(String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /** The app's cache directory uniqueName. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // This always uses the internal cache directory. The sample uses the external cache
        // directory when external storage is mounted or not removable.
        return new File(context.getCacheDir(), uniqueName);
    }

    public static class ImageCacheParams {
        /** Memory cache size in kilobytes. */
        public int memCacheSize = 5 * 1024;
        public long diskCacheSize = 10 * 1024 * 1024;
        public File diskCacheDir;
        public int compressQuality = 70;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
        }

        /** Sizes the memory cache to percent (0.01-0.8) of the heap this app may use. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
