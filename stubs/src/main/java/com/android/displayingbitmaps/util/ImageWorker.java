/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): loads images into
 * ImageViews in the background, through the memory cache, the disk cache and processBitmap. */
package com.android.displayingbitmaps.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    private static final int FADE_IN_TIME = 200;

    protected ImageCache mImageCache;
    protected Context mContext;
    protected Resources mResources;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Load events, on the main thread. */
    public interface Callback {
        void onStart();

        /** Download progress in percent. */
        void onProgress(int progress);

        void onEnd();
    }

    protected ImageWorker(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Shows data in imageView: from the memory cache at once, otherwise loadingBitmap while a
     * task reads the disk cache or calls processBitmap.
     */
    public void loadImage(ImageData data, ImageView imageView, Bitmap loadingBitmap, Callback callback) {
        if (data == null || imageView == null) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        BitmapDrawable value = null;
        if (mImageCache != null && data.cacheMemoryEnabled) {
            value = mImageCache.getBitmapFromMemCache(data.getCacheUri());
        }
        if (value != null) {
            cancelWork(imageView);
            imageView.setImageDrawable(value);
            if (callback != null) {
                callback.onEnd();
            }
        } else if (cancelPotentialWork(data, imageView)) {
            data.downloadInOtherThread = true;
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, callback);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
        }
    }

    public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void clearMemoryCache() {
        if (mImageCache != null) {
            mImageCache.clearMemoryCache();
        }
    }

    /** The bitmap of data, or null; runs on a worker thread. */
    protected abstract Bitmap processBitmap(ImageData data, ImageView imageView, Callback callback);

    /** Reports download progress to callback on the main thread. */
    protected void postProgress(final Callback callback, final int progress) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);
            }
        });
    }

    /** Cancels the load running for imageView, if any. */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Cancels a load of other data running for imageView. False if the same data is already
     * loading.
     */
    public static boolean cancelPotentialWork(ImageData data, ImageView imageView) {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (task.mData.check(data)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    public class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final ImageData mData;
        private final WeakReference<ImageView> imageViewReference;
        private final Callback mCallback;
        private boolean mEnd = true;

        public BitmapWorkerTask(ImageData data, ImageView imageView, Callback callback) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            mCallback = callback;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            Bitmap bitmap = null;
            // There are no pause or exit-early checks here. The sample's task waits while
            // setPauseWork(true) is in force and skips its work after setExitTasksEarly(true).
            if (mImageCache != null && mData.cacheDiskEnabled && !isCancelled() && getAttachedImageView() != null) {
                bitmap = mImageCache.getBitmapFromDiskCache(mData.getCacheUri());
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
                final boolean mayHandOff = mData.downloadInOtherThread;
                bitmap = processBitmap(mData, imageViewReference.get(), mCallback);
                if (mayHandOff && !mData.downloadInOtherThread) {
                    // processBitmap passed the load to another task (which ends it), or gave up
                    mEnd = mData.endEnabled;
                }
            }
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
            if (mImageCache != null) {
                mImageCache.addBitmapToCache(mData, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            final ImageView imageView = getAttachedImageView();
            if (value != null && imageView != null) {
                setImageDrawable(imageView, value, mData.fadeInBitmap);
            }
            if (mEnd && mCallback != null) {
                mCallback.onEnd();
            }
        }

        /** The ImageView while this task is still the one bound to it, else null. */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            return this == getBitmapWorkerTask(imageView) ? imageView : null;
        }
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable, boolean fadeIn) {
        if (fadeIn) {
            // The sample also sets the loading bitmap as the view's background under this fade.
            // This stub leaves the background unchanged.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), drawable });
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /** The placeholder shown while a task loads; it remembers the task. */
    public static class AsyncDrawable extends BitmapDrawable {
        private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            setBitmapWorkerTask(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }

        public void setBitmapWorkerTask(BitmapWorkerTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }
    }
}
