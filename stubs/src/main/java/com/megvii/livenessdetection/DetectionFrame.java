/* Stand-in for the Megvii (Face++) liveness detection SDK (native, not on Maven).
 * One camera frame (NV21) as the detector sees it. The face is looked for in the middle square of
 * the frame, summed up as a GRID x GRID grid of mean brightness in the face's upright orientation:
 * a face is there when that area is neither flat nor too dark or bright, and its quality is how
 * sharp it is. */
package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class DetectionFrame {
    static final int GRID = 16;

    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    private final Rect faceRect;
    /** Mean brightness of each cell, row by row from the top of the upright face. */
    final float[] grid = new float[GRID * GRID];
    private float mean;
    private float deviation;
    private float quality;

    DetectionFrame(byte[] data, int width, int height, int rotation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = ((rotation % 360) + 360) % 360;
        int side = Math.min(width, height) * 3 / 5;
        faceRect = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        measure(side);
    }

    /** This frame with its own copy of the image data. */
    DetectionFrame copy() {
        return new DetectionFrame(data.clone(), width, height, rotation);
    }

    private int luma(int x, int y) {
        return data[y * width + x] & 0xff;
    }

    private void measure(int side) {
        int cell = Math.max(1, side / GRID);
        float[] raw = new float[GRID * GRID];
        long gradient = 0;
        int gradientCount = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                long sum = 0;
                int n = 0;
                for (int y = faceRect.top + gy * cell; y < faceRect.top + (gy + 1) * cell && y < height; y += 2) {
                    for (int x = faceRect.left + gx * cell; x < faceRect.left + (gx + 1) * cell && x + 1 < width; x += 2) {
                        int v = luma(x, y);
                        sum += v;
                        gradient += Math.abs(luma(x + 1, y) - v);
                        gradientCount++;
                        n++;
                    }
                }
                raw[gy * GRID + gx] = n == 0 ? 0 : (float) sum / n;
            }
        }
        // turn the grid upright
        int last = GRID - 1;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int rx = x;
                int ry = y;
                if (rotation == 90) {
                    rx = y;
                    ry = last - x;
                } else if (rotation == 180) {
                    rx = last - x;
                    ry = last - y;
                } else if (rotation == 270) {
                    rx = last - y;
                    ry = x;
                }
                grid[y * GRID + x] = raw[ry * GRID + rx];
            }
        }
        float sum = 0;
        for (float v : grid) {
            sum += v;
        }
        mean = sum / grid.length;
        float variance = 0;
        for (float v : grid) {
            variance += (v - mean) * (v - mean);
        }
        deviation = (float) Math.sqrt(variance / grid.length);
        quality = gradientCount == 0 ? 0 : Math.min(100f, 5f * gradient / gradientCount);
    }

    public boolean hasFace() {
        return deviation >= 12 && mean >= 30 && mean <= 225;
    }

    public float getFaceQuality() {
        return hasFace() ? quality : 0;
    }

    /** null when there is no face. */
    public FaceInfo getFaceInfo() {
        return hasFace() ? new FaceInfo(quality) : null;
    }

    /** The face area as an upright JPEG. */
    public byte[] getCroppedFaceImageData() {
        // The crop is always the fixed middle square, wherever the face is in the frame, while the
        // SDK crops around the face it found.
        int w = faceRect.width();
        int h = faceRect.height();
        int[] argb = new int[w * h];
        int frameSize = width * height;
        for (int y = 0; y < h; y++) {
            int py = faceRect.top + y;
            for (int x = 0; x < w; x++) {
                int px = faceRect.left + x;
                // NV21: a full luma plane, then interleaved V,U for each 2x2 block
                int uv = frameSize + (py >> 1) * width + (px & ~1);
                float yy = luma(px, py);
                float v = (data[uv] & 0xff) - 128;
                float u = (data[uv + 1] & 0xff) - 128;
                int r = clamp(yy + 1.402f * v);
                int g = clamp(yy - 0.344f * u - 0.714f * v);
                int b = clamp(yy + 1.772f * u);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap face = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Bitmap upright = Bitmap.createBitmap(face, 0, 0, w, h, matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
