/*
 * Vertical letter index drawn as 28 equal cells: a search icon, A to Z, then "#". A touch's y
 * position is mapped to a cell. Each change of cell is reported to the listener and triggers a
 * redraw with the touched background and the selected colours. Lifting or cancelling the touch
 * resets the selection and calls onTouchingLetterEnd. onDraw and dispatchTouchEvent share the
 * showBkg and choose fields.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnonia.mo.client.R;

import java.util.Random;

/**
 * 快速索引控件
 * <p>Description:A View for section choose quickly.
 */
public class SideBar extends View {
    private static final boolean DEBUG = false;
    public static final String SEARCH_LETTER = "?";
    /**
     * The order fixes each cell's index; the first element is the same object as SEARCH_LETTER,
     * which onDraw relies on when it compares by reference.
     */
    private static String[] LETTERS = {SEARCH_LETTER, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Random random;
    private Paint paint = new Paint();
    private OnTouchingLetterChangedListener touchingLetterChangedListener;
    /**
     * Index of the cell last reported to the listener, or -1 when no touch is in progress.
     */
    private int choose = -1;//选中
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL; it switches the background, the search icon
     * and the text colour.
     */
    private boolean showBkg = false;
    
    //Drawable
    private Drawable unSelectedSearchDrawble = getResources().getDrawable(R.drawable.ic_side_unselected_search);
    private Drawable selectedSearchDrawble = getResources().getDrawable(R.drawable.ic_side_selected_search);
    private Drawable touchedBackgroudDrawble = getResources().getDrawable(R.drawable.ic_side_search_bg);
    private int untouchedBackgroudColor = Color.TRANSPARENT;
    private int selectedColor = Color.WHITE;
    private int unSelectedColor = Color.GRAY;
    private RectF rectF;
    

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextSize(12);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Cell height over the padded area; for example, 560 px of content gives 20 px per cell.
        float singleHeight = height * 1f / LETTERS.length;
        RectF rect = rectF;
        if (showBkg) {
            touchedBackgroudDrawble.setBounds(0, 0, getWidth(), getHeight());
            touchedBackgroudDrawble.draw(canvas);
        } else {
            canvas.drawColor(untouchedBackgroudColor);
        }

        for (int i = 0; i < LETTERS.length; i++) {
            String s = LETTERS[i];
            // Text size follows the cell height, so letters scale with the view: a 20 px cell
            // gives 14 px text.
            setupTextSizePaint(singleHeight);
            paint.setColor(showBkg ? selectedColor : unSelectedColor);
            // The search cell draws an icon at its intrinsic size, centred horizontally and never
            // placed above the top padding.
            if (s == SEARCH_LETTER) {
                rect.left = (width - unSelectedSearchDrawble.getIntrinsicWidth()) / 2;
                rect.right = rect.left + unSelectedSearchDrawble.getIntrinsicWidth();
                // With i = 0, singleHeight * (i + 1) is one cell, so the icon is centred
                // vertically within the first cell.
                rect.top = Math.max(getPaddingTop(), (singleHeight * (i + 1) - unSelectedSearchDrawble.getIntrinsicHeight()) / 2f + getPaddingTop());
                rect.bottom = rect.top + unSelectedSearchDrawble.getIntrinsicHeight();
                if (showBkg) {
                    selectedSearchDrawble.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                    selectedSearchDrawble.draw(canvas);
                } else {
                    unSelectedSearchDrawble.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                    unSelectedSearchDrawble.draw(canvas);
                }

            } else {
                rect.left = width / 2 - paint.measureText(s) / 2;
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // These steps centre the font's full height in the cell: the baseline ends up at i
                // * cellHeight + paddingTop + (cellHeight + fontHeight) / 2 - fontMetrics.bottom.
                float textBaseY = singleHeight - (singleHeight - fontHeight) / 2 - fontMetrics.bottom;
                float textYOffset = singleHeight - textBaseY;
                rect.top = i * singleHeight + getPaddingTop() + (singleHeight - textYOffset);
                canvas.drawText(s, rect.left, rect.top, paint);
            }
        }


    }

    /**
     * 作为debug随机颜色
     */
    private void setupRectPaint() {
        paint.setARGB(95, random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }

    /**
     * 根据单元高度调整Paint
     * 字体大小为单元高度的70%
     */
    private void setupTextSizePaint(float height) {
        paint.setTextSize(70 * height / 100);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = touchingLetterChangedListener;
        // Cell index from the raw y over the full view height; for example, height 560 and y 100
        // give 100 / 560 * 28 = 5, which is "E". Indices outside 0..27 are skipped by the range
        // checks below.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // The listener fires only when the cell changes, so holding still on one letter
                // reports it once.
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        choose = c;
                        invalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection lets the next ACTION_DOWN report its cell even when it
                // lands on the same letter.
                showBkg = false;
                choose = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchingLetterEnd();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;


    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchingLetterEnd();
    }
}
