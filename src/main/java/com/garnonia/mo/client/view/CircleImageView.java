/*
 * Draws the ImageView's drawable center-cropped into the largest circle that fits inside the
 * padding. It paints a circle with a BitmapShader whose matrix scales and centers the bitmap.
 * Non-bitmap drawables are drawn into a new bitmap at their intrinsic size on each draw. When no
 * bitmap can be obtained, normal ImageView drawing is used.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪缩放后画在内切圆里
 */
public class CircleImageView extends ImageView {

    /**
     * Both are reused across draws. Anti-aliasing smooths the circle's edge.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        final float radius = Math.min(width, height) / 2f;
        final float cx = getPaddingLeft() + width / 2f;
        final float cy = getPaddingTop() + height / 2f;

        // center crop the bitmap into the circle's square
        final float side = radius * 2;
        // Scales the bitmap's shorter side to the diameter so the image covers the circle's
        // square. For example, a 100x200 bitmap in an 80x80 view gives scale 0.8, so 80x160, with
        // dx 0 and dy 40-80 = -40.
        final float scale = side / Math.min(bitmap.getWidth(), bitmap.getHeight());
        final float dx = cx - bitmap.getWidth() * scale / 2f;
        final float dy = cy - bitmap.getHeight() * scale / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);

        // CLAMP only matters past the bitmap's edges, which the covering scale keeps outside the
        // circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap is treated as no bitmap, so onDraw falls back to the default
            // drawing.
            return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
        }
        final int w = drawable.getIntrinsicWidth();
        final int h = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size cannot be drawn into a bitmap here, so the default
        // drawing is used instead.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Draws the drawable at its intrinsic size into a newly created bitmap, which the shader
        // then samples.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
