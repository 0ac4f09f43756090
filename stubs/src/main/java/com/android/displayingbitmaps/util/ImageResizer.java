/* Replacement for the DisplayingBitmaps sample helpers (not on Maven): decoding sampled down to
 * the size an image is shown at. */
package com.android.displayingbitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageResizer extends ImageWorker {

    protected ImageResizer(Context context) {
        super(context);
    }

    /**
     * Decodes the file at fd (read from its current position) with the largest power-of-two
     * sample size that keeps it at least reqWidth x reqHeight; 0 keeps the full size. cache is
     * where the sample reuses bitmaps; this version allocates a new one each time.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        byte[] bytes;
        try {
            // read once, so the bounds pass does not depend on the descriptor's position
            bytes = readAll(new FileInputStream(fileDescriptor));
        } catch (IOException e) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            // very wide or tall images: keep the pixel count near the requested one
            long totalPixels = (long) width * height / inSampleSize / inSampleSize;
            final long totalReqPixelsCap = (long) reqWidth * reqHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 4;
            }
        }
        return inSampleSize;
    }
}
