/*
 * Encodes a string as a QR code with ZXing and paints its module matrix into a black-and-white
 * ARGB bitmap. Every failure path returns null instead of throwing, so callers must check the
 * result.
 */
package com.garnonia.mo.client.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.garnonia.mo.client.util.Logging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrUtils {

	/**
	 * 生成 width x height 的黑白二维码，失败时返回 null
	 */
	public static Bitmap createQrCode(Context context, String content, int width, int height) {
		// Null content or a non-positive size returns null before the encoder is reached.
		if (content == null || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Uses a quiet zone of one module instead of ZXing's wider default border, so the code
		// fills more of the bitmap.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			Logging.e("createQrCode failed", e);
			return null;
		}
		// Reads the size back from the matrix rather than the request, because ZXing can return a
		// larger matrix when the requested size is too small for the code.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				// Pixels are stored row-major, so (x, y) lands at y*w+x, which matches the stride
				// w passed to setPixels.
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
