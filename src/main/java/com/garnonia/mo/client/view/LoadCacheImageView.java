/*
 * Shows an image fetched through MoImageFetcher, but only once the view knows its own size and,
 * for images that need a signed address, once the IM status proxy has a server URL. Every
 * loadImage overload builds or takes an ImageData and ends in the three-argument form. That form
 * either parks the data in initialData until the first layout or size change, or calls load at
 * once. load parks data in waitTokenData when no server URL is known; the proxy observer retries
 * it when the download token changes. The observer is registered only while the view is attached.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.displayingbitmaps.ui.RecyclingImageView;
import com.android.displayingbitmaps.util.ImageData;
import com.android.displayingbitmaps.util.ImageWorker;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoImageFetcher;

import java.net.URLEncoder;

public class LoadCacheImageView extends RecyclingImageView {
	/**
	 * Set once, by whichever of onLayout or onSizeChanged first sees a size. Until then requests
	 * wait in initialData.
	 */
	private boolean firstSizeChangedDone;
	private ImageData initialData;// 没有宽高，没有加载
	/**
	 * Kept from the latest loadImage call and handed to the fetcher by load, including loads that
	 * were deferred or retried later.
	 */
	private ImageWorker.Callback callback;
	private ImageData loadedData;// 下载完成，这个data有了宽高
	private ImageData waitTokenData;// 需要token才能下载，就放在这里
	
	private com.garnonia.mo.client.im.ImStatusProxy.Observer observer = new ImStatusProxy.Observer() {
		@Override
		public void onStatusChange(int status) {
		}

		@Override
		public void onJidChange(String jid) {
		}

		@Override
		public void onDownTokenChange() {
			// post moves the retry onto the UI thread, where the other calls that touch
			// waitTokenData run.
			post(new Runnable() {
				@Override
				public void run() {
					if (waitTokenData != null) {
						load(waitTokenData);
						waitTokenData = null;
					}
				}
			});
		}
	};

	public LoadCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadCacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// onLayout fires the first-size hook only for a non-zero size. onSizeChanged fires it
		// unconditionally, and the flag keeps it to a single call.
		if (!firstSizeChangedDone && getWidth() > 0 && getHeight() > 0) {
			firstSizeChangedDone = true;
			onFirstSizeChanged();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!firstSizeChangedDone) {
			firstSizeChangedDone = true;
			onFirstSizeChanged();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is added only while attached, so parked token data is retried only when the
		// view is on screen.
		ImStatusProxy.Factory.getInstance().addObserver(observer);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ImStatusProxy.Factory.getInstance().removeObserver(observer);
	}

	private void onFirstSizeChanged() {
		if (initialData != null) {
			load(initialData);
			initialData = null;
		}
	}

	public void loadImage(String url, int defaultImageResId) {
		loadImage(url, defaultImageResId, true);
	}

	/**
	 * from url
	 * 
	 * @param url
	 * @param filterSameImage
	 *            : true if do not reload these same data.
	 */
	public void loadImage(String url, int defaultImageResId,
			boolean filterSameImage) {
		ImageData data = new ImageData();
		data.url = url;
		data.type = 0;
		data.resId = defaultImageResId;
		data.cacheDiskEnabled = true;
		data.cacheMemoryEnabled = true;
		loadImage(data, filterSameImage, null);
	}

	public void loadImage(ImageData data) {
		loadImage(data, null);
	}

	public void loadImage(ImageData data, ImageWorker.Callback callback) {
		loadImage(data, true, callback);
	}

	/**
	 * 
	 * @param data
	 * @param filterSameImage
	 *            : true if do not reload these same data.
	 * @param callback
	 */
	public void loadImage(ImageData data, boolean filterSameImage,
			ImageWorker.Callback callback) {
		// check compares against the last data actually sent to the fetcher. A repeated request
		// for the same image is dropped, and its callback is not stored.
		if (filterSameImage && loadedData != null && loadedData.check(data)) {
			return;
		}
		this.callback = callback;
		// With no size yet, only the latest request is kept; an earlier parked one is replaced.
		if (!firstSizeChangedDone) {
			initialData = data;
		} else {
			load(data);
		}
	}

	private void load(ImageData data) {
		if (data == null) {
			data = new ImageData();
		}
		// An empty downloadUrl means the address must be built by getDownloadUrl from the proxy's
		// token data.
		boolean needToken = TextUtils.isEmpty(data.downloadUrl);
		if (needToken) {
			ImStatusProxy proxy = ImStatusProxy.Factory.getInstance();
			if (proxy.getServerUrl() == null) {
				// loadedData is cleared so a later request for the same image is not filtered out
				// while this one waits. The placeholder is shown meanwhile.
				waitTokenData = data;
				loadedData = null;
				setImageBitmap(getLoadingBitmap(data));
				return;
			}
		}
		waitTokenData = null;
		// Recorded before the fetch starts, so the same-image filter applies even while the
		// download is still running.
		loadedData = data;
		Bitmap defaultImage = getLoadingBitmap(data);
		if (needToken) {
			data.downloadUrl = getDownloadUrl(data);
		}
		// The fetcher receives the current view size along with the data.
		data.width = getWidth();
		data.height = getHeight();
		MoImageFetcher.getInstance(getContext()).loadImage(data, this,
				defaultImage, callback);
	}

	private Bitmap getLoadingBitmap(ImageData data) {
		if (data == null) {
			return null;
		}
		// A resId of -1 means no placeholder. Only a BitmapDrawable can supply a bitmap; any other
		// drawable, or a failed lookup, yields null.
		if (data.resId != -1) {
			try {
				Drawable drawable = getResources().getDrawable(data.resId);
				if (drawable != null && drawable instanceof BitmapDrawable) {
					return ((BitmapDrawable) drawable).getBitmap();
				}
			} catch (Exception e) {
				Logging.w("", e);
			}
		}
		return null;
	}

	private String getDownloadUrl(ImageData data) {
		// Type 1 or an empty url gives null, so downloadUrl stays empty.
		if (!TextUtils.isEmpty(data.url) && data.type != 1) {
			ImStatusProxy proxy = ImStatusProxy.Factory.getInstance();
			if (proxy.getServerUrl() == null) {
				Logging.w("error!!! down token is empty?");
				return null;
			}
			// Addresses outside the proxy's server are used as they are, without token parameters.
			if (!data.url.startsWith(proxy.getServerUrl())) {
				return data.url;
			}
			// Parameters are joined with '&', so url must already have a query; "...?id=7" becomes
			// "...?id=7&token=..&timestamp=..&rnum=..".
			return data.url + "&token=" + URLEncoder.encode(proxy.getToken())
					+ "&timestamp="
					+ URLEncoder.encode(proxy.getTimestamp()) + "&rnum="
					+ URLEncoder.encode(proxy.getRn());
		}
		return null;
	}
}
