/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): lets the app serve some
 * image URLs itself instead of downloading them. */
package com.android.displayingbitmaps.util;

import android.content.Context;

import java.io.OutputStream;

public interface DownloadFilter {
    /** True if this filter serves url. */
    boolean incept(String url);

    /** Writes the image of urlString to outputStream; false on failure. */
    boolean downloadUrlToStream(Context context, String urlString, OutputStream outputStream, ImageWorker.Callback callback);
}
