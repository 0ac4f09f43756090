/* Stand-in for zrc's ZrcListView (a GitHub-only widget, not on Maven): the pull-to-refresh header,
 * a circle that fills as the list is pulled (and turns while refreshing) beside a state text. */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * In zrc, SimpleHeader implements the library's Headable interface and setHeadable takes a
 * Headable; here it is a plain class that setHeadable accepts directly.
 */
public class SimpleHeader {
    static final int STATE_PULL = 0;
    static final int STATE_RELEASE = 1;
    static final int STATE_REFRESHING = 2;
    static final int STATE_SUCCESS = 3;

    private final int height;
    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_PULL;

    public SimpleHeader(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        height = (int) (56 * density);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xff666666);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(0xff999999);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    int getHeight() {
        return height;
    }

    void setState(int state) {
        this.state = state;
    }

    /** Draws into l,t,r,b (b - t is how far the list is pulled); true while animating. */
    boolean draw(Canvas canvas, int l, int t, int r, int b) {
        String text;
        switch (state) {
            case STATE_RELEASE:
                text = "松开刷新";
                break;
            case STATE_REFRESHING:
                text = "正在刷新...";
                break;
            case STATE_SUCCESS:
                text = "刷新成功";
                break;
            default:
                text = "下拉刷新";
                break;
        }
        float radius = 10 * density;
        float textWidth = textPaint.measureText(text);
        float cx = (l + r) / 2f - textWidth / 2f - radius * 2;
        float cy = b - height / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (state == STATE_REFRESHING) {
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
            canvas.drawArc(oval, start, 270, false, circlePaint);
        } else {
            float sweep = Math.min(1f, (b - t) / (float) height) * 360;
            canvas.drawArc(oval, -90, sweep, false, circlePaint);
        }
        canvas.drawText(text, cx + radius * 2, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        return state == STATE_REFRESHING;
    }
}
