/*
 * Vertical letter index bar for jumping through a list. onDraw splits the padded height into equal
 * rows, one for each LETTERS entry. It sizes each letter's text from the row height and centres it
 * horizontally and vertically in its row. dispatchTouchEvent maps the touch y to a row index. It
 * reports each new letter to the listener while the finger is down, and onTouchingLetterEnd on
 * release. showBkg and choose hold the touch state that onDraw reads for background and text
 * colour.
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

public class MySideBar extends View {
	private static final boolean DEBUG = false;
	public static final String SEARCH_LETTER = "?";
	/**
	 * 28 entries, with "#" at both ends. The row count and touch mapping both derive from this
	 * length.
	 */
	private static String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener touchingLetterChangedListener;
	private Paint paint = new Paint();
	/**
	 * Index of the letter last reported, or -1 when not touching, so a move within one row reports
	 * nothing new.
	 */
	private int choose = -1;
	private boolean showBkg = false;
	private Drawable unSelectedSearchDrawble = getResources().getDrawable(
			R.drawable.ic_side_unselected_search);
	private Drawable selectedSearchDrawble = getResources().getDrawable(
			R.drawable.ic_side_selected_search);
	private Drawable touchedBackgroudDrawble = getResources().getDrawable(
			R.drawable.ic_side_search_bg);
	private int untouchedBackgroudColor = Color.TRANSPARENT;
	private int selectedColor = Color.WHITE;
	private int unSelectedColor = Color.GRAY;
	private Random random;// the debug paint if used.
	private RectF rectF;

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);

		public void onTouchingLetterEnd();
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(12);
		rectF = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int heightWithoutPadding = getHeight() - getPaddingTop()
				- getPaddingBottom();
		final int widthWithoutPadding = getWidth() - getPaddingLeft()
				- getPaddingRight();
		// Rows are float-sized so 28 rows fill the height exactly without cumulative rounding.
		float oneItemHeight = ((float) heightWithoutPadding) / LETTERS.length;
		RectF rectF = this.rectF;
		// draw touched background.

		if (showBkg) {
			// While touched, the background drawable fills the whole view, padding included.
			touchedBackgroudDrawble.setBounds(0, 0, getWidth(), getHeight());
			touchedBackgroudDrawble.draw(canvas);
		} else {
			canvas.drawColor(untouchedBackgroudColor);
		}
		// draw each text.
		for (int i = 0; i < LETTERS.length; i++) {
			String l = LETTERS[i];
			// Text size is set on every row, from the same row height each time.
			setupTextSizePaint(oneItemHeight);
			paint.setColor(this.showBkg ? selectedColor : unSelectedColor);
			if (l == SEARCH_LETTER) {
				// l is SEARCH_LETTER, will draw a search icon.
				rectF.left = (widthWithoutPadding - unSelectedSearchDrawble
						.getIntrinsicWidth()) / 2;
				rectF.right = rectF.left
						+ unSelectedSearchDrawble.getIntrinsicWidth();
				rectF.top = Math
						.max(
								getPaddingTop(),
								((i + 1) * oneItemHeight - unSelectedSearchDrawble
										.getIntrinsicHeight())
										/ 2
										+ getPaddingTop());
				rectF.bottom = rectF.top
						+ unSelectedSearchDrawble.getIntrinsicHeight();
				if (this.showBkg) {
					selectedSearchDrawble.setBounds((int) rectF.left,
							(int) rectF.top, (int) rectF.right,
							(int) rectF.bottom);
					selectedSearchDrawble.draw(canvas);
				} else {
					unSelectedSearchDrawble.setBounds((int) rectF.left,
							(int) rectF.top, (int) rectF.right,
							(int) rectF.bottom);
					unSelectedSearchDrawble.draw(canvas);
				}
			} else {
				// l not SEARCH_LETTER, will draw a letter.
				rectF.left = widthWithoutPadding / 2
						- paint.measureText(l) / 2;// align center
				Paint.FontMetrics fm = paint.getFontMetrics();
				// fixAlign and offset place the baseline so the font's full top-to-bottom extent
				// sits centred in the row.
				float height = fm.bottom - fm.top;
				float fixAlign = oneItemHeight - (oneItemHeight - height) / 2
						- fm.bottom;
				float offset = oneItemHeight - fixAlign;
				// Baseline of row i: its top plus the centring offset just computed.
				rectF.top = i * oneItemHeight + getPaddingTop()
						+ (oneItemHeight - offset);
				canvas.drawText(l, rectF.left, rectF.top, this.paint);
			}
		}
	}

	private void setupRectPaint() {
		paint.setARGB(95, random.nextInt(255), random.nextInt(255),
				random.nextInt(255));
	}

	private void setupTextSizePaint(float itemHeight) {
		float expectSize = 70;
		float expectHeight = 100;
		// Text size is 70% of the row height; for example, a row of 20 px gives size 14.
		paint.setTextSize(expectSize * itemHeight / expectHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = touchingLetterChangedListener;
		// Maps y to a row over the full height, padding included. For example, with height 560 and
		// y 100: 100/560*28 = 5, which is "E". A touch above or below the view gives an index
		// outside 0..27, which the checks ignore.
		final int c = (int) (y / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// DOWN turns on the background even if the index is out of range, but reports only a
			// new, valid letter.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release or cancel, the selection resets to -1, so the next touch reports its
			// letter even if it is the same row.
			showBkg = false;
			choose = -1;
			invalidate();
			if (listener != null) {
				listener.onTouchingLetterEnd();
			}
			break;
		}
		// All touches are consumed, so the gesture stays with this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
