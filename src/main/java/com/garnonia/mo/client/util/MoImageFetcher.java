/*
 * Application-wide image loader built on ImageFetcher, set up once with a 0.15 memory-cache
 * fraction under the thumbs cache name and a MoDownloadFilter, so that mapped URLs come from
 * assets. Network entries go through the superclass, while other entries are decoded from a local
 * file path; some loads are handed to a second executor from the main thread. Extra helpers move
 * an existing file into the HTTP disk cache and read cached bitmaps back, optionally masked by a
 * background shape.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.displayingbitmaps.util.AsyncTask;
import com.android.displayingbitmaps.util.DiskLruCache;
import com.android.displayingbitmaps.util.DownloadFilter;
import com.android.displayingbitmaps.util.ImageCache;
import com.android.displayingbitmaps.util.ImageData;
import com.android.displayingbitmaps.util.ImageFetcher;
import com.garnonia.mo.client.net.service.MoCookieManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class MoImageFetcher extends ImageFetcher {

    private static final String IMAGE_HEAD_ICON_CACHE_DIR = "thumbs";
    private static final float MEM_CACHE_SIZE_PERCENT = 0.15f;

    private static MoImageFetcher instance;

    /**
     * Created lazily under the class lock from the application context, so the shared instance
     * holds no Activity.
     */
    public static synchronized MoImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new MoImageFetcher(context.getApplicationContext());
        }

        return instance;
    }

    private Handler handler;
    private MoDownloadFilter downloadFilter;

    private MoImageFetcher(Context context) {
        super(context);

        // Bound to the main looper, so runnables posted by downloadInOtherThread run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        downloadFilter = new MoDownloadFilter();

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, IMAGE_HEAD_ICON_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(MEM_CACHE_SIZE_PERCENT);

        addImageCache(cacheParams);
    }

    @Override
    protected DownloadFilter getDownloadFilter() {
        return downloadFilter;
    }

    @Override
    public String getMoCookie() {
        return MoCookieManager.getInstance().getMoToken();
    }

    @Override
    protected Bitmap processBitmap(ImageData data, ImageView v, Callback c) {
        // isNetType picks the path: network images use the superclass download and caches, and
        // everything else treats data.url as a file path.
        return data.isNetType() ? super.processBitmap(data, v, c) : processLocalBitmap(data);
    }

    private Bitmap processLocalBitmap(ImageData data) {
        Log.d("MoImage", "processLocalBitmap - " + data);
        Bitmap result = null;
        FileInputStream fis = null;
        try {
            // Decoded through a file descriptor and sampled toward data.width by data.height; any
            // failure is logged and null is returned, with the stream closed in finally.
            fis = new FileInputStream(data.url);
            FileDescriptor fd = fis.getFD();

            result = decodeSampledBitmapFromDescriptor(fd,
                    data.width,
                    data.height,
                    getImageCache());
        } catch (Exception e) {
            Log.w("MoImage", "", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return result;
    }

    @Override
    protected boolean downloadInOtherThread(final ImageData data, final ImageView v, final Callback c) {
        boolean result = false;
        // Acts at most once per ImageData because the flag is cleared straight away. Returns false
        // for a null view, a cleared flag, or a drawable that is neither null nor an
        // AsyncDrawable.
        if (v != null && data.downloadInOtherThread) {
            data.downloadInOtherThread = false;
            final Drawable drawable = v.getDrawable();
            // With no drawable on the view, nothing is rescheduled; endEnabled is set and true is
            // returned.
            if (drawable == null) {
                data.endEnabled = true;
                result = true;
            } else if (drawable instanceof AsyncDrawable) {
                data.endEnabled = false;
                // On the main thread, a new BitmapWorkerTask is attached to the existing
                // AsyncDrawable and run on DOWN_THREAD_EXECUTOR; true is returned before the post
                // runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final BitmapWorkerTask task = new BitmapWorkerTask(data, v, c);
                        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                        asyncDrawable.setBitmapWorkerTask(task);
                        task.executeOnExecutor(AsyncTask.DOWN_THREAD_EXECUTOR);
                    }
                });

                Log.d("MoImage", "use down_thread_executor downloading...");
                result = true;
            }
        }

        return result;
    }

    public void addBitmapToHttpDiskCache(String url, final String oldPath) {
        try {
            // hashKeyForDisk turns the URL into the disk key, the same key getHttpDiskCleanFile
            // uses for the file name.
            url = ImageCache.hashKeyForDisk(url);
            DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(url);
            // An entry is written only when none exists; if edit returns null, nothing is written.
            if (snapshot == null) {
                DiskLruCache.Editor editor = mHttpDiskCache.edit(url);
                if (editor != null) {
                    // cut writes the file into value index 0 and deletes the original only if the
                    // copy succeeded; the entry is committed on success and aborted otherwise.
                    if (FileUtils.cut(new File(oldPath), editor.newOutputStream(0))) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("MoImage", "", e);
        }
    }

    public File getHttpDiskCleanFile(String url) {
        File f = null;
        if (!TextUtils.isEmpty(url)) {
            url = ImageCache.hashKeyForDisk(url);
            // Points at <http cache dir>/<hashed key>.0, the file for value index 0 that
            // addBitmapToHttpDiskCache fills; it may not exist, and an empty URL gives null.
            f = new File(mHttpCacheDir, url + "." + 0);
        }
        return f;
    }

    /**
     * Checks the memory cache by cache URI first, then the image cache's file decoded at full
     * size, then the HTTP disk cache file decoded and sampled to the requested size. A disk hit is
     * added to the memory cache before returning, and null means all three missed.
     */
    public Bitmap getCacheBitmap(ImageData cacheData, Bitmap backgroud) throws Exception {
        BitmapDrawable cacheValue = null;
        if (mImageCache != null) {
            cacheValue = mImageCache.getBitmapFromMemCache(cacheData.getCacheUri());
        }

        Bitmap result;

        if (cacheValue != null) {
            result = cacheValue.getBitmap();
        } else {
            result = null;
            File f = null;
            if (mImageCache != null) {
                f = mImageCache.getCacheCleanFile(cacheData.getCacheUri());
            }
            if (f != null && f.exists()) {
                result = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
            if (result == null) {
                // If the HTTP cache file is absent, opening it throws FileNotFoundException, which
                // this method passes on to its caller.
                f = getHttpDiskCleanFile(cacheData.url);
                if (f != null) {
                    Bitmap temp = null;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        FileDescriptor fd = fis.getFD();
                        temp = decodeSampledBitmapFromDescriptor(fd,
                                cacheData.width,
                                cacheData.height,
                                getImageCache());

                        if (temp != null && backgroud != null) {
                            // With cutType 2, the output takes the background's size: the
                            // background is drawn first, then the decoded image is scaled to the
                            // same bounds with SRC_IN, so image pixels survive only where the
                            // background is opaque, e.g. a round background gives a round image.
                            if (cacheData.cutType == 2) {
                                // Mask the decoded image with the background's shape
                                Xfermode porterduffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

                                result = Bitmap.createBitmap(backgroud.getWidth(),
                                        backgroud.getHeight(),
                                        Bitmap.Config.ARGB_8888);

                                Canvas canvas = new Canvas(result);

                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                                canvas.drawBitmap(backgroud, 0, 0, paint);
                                paint.setXfermode(porterduffXfermode);
                                canvas.drawBitmap(temp,
                                        null,
                                        new Rect(0, 0, backgroud.getWidth(), backgroud.getHeight()),
                                        paint);
                            } else {
                                result = temp;
                                // Clearing temp hands the bitmap over as result, so the finally
                                // block does not recycle it.
                                temp = null;
                            }
                        } else {
                            result = temp;
                            temp = null;
                        }
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }

                        // Recycles the decoded bitmap when it was not handed over, as after
                        // masking.
                        if (temp != null) {
                            temp.recycle();
                        }
                    }
                }
            }

            if (result != null && mImageCache != null) {
                cacheValue = new BitmapDrawable(mContext.getResources(), result);
                mImageCache.addBitmapToCache(cacheData, cacheValue);
            }
        }

        return result;
    }
}
