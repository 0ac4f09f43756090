/*
 * A LoadCacheImageView whose drawing is clipped to a rectangle with rounded corners of 6 dp;
 * loading is left to the base class.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片，图片加载同 LoadCacheImageView
 */
public class MyCornerImageView extends LoadCacheImageView {
    private static final float CORNER_RADIUS_DP = 6f;

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public MyCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp is 12 px at density 2.
        radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        // clipPath is not supported by hardware acceleration before API 18
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so size changes need no extra
        // handling; the fields are reused so that onDraw allocates nothing.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restoring to the saved count also removes the clip if the base onDraw left extra saves.
        canvas.restoreToCount(save);
    }
}
