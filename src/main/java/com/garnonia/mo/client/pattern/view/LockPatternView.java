/*
 * Turns touch events into an ordered list of cells. onTouchEvent dispatches down, move and up to
 * handlers that map each point to a cell through the row and column hit bands, add it with any
 * skipped middle cell, and notify the listener. The pattern list and the draw lookup grid are kept
 * in step, with the lookup stopping a cell from being added twice, and onDraw paints both from the
 * sizes onSizeChanged computed. Callers steer the view between drawings through setDisplayMode,
 * clearPattern and enableInput or disableInput.
 */
package com.garnonia.mo.client.pattern.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. A finger drag across the dots enters a pattern; the listener hears
 * when it starts, each added dot, when it is cleared and when the finger lifts.
 */
public class LockPatternView extends View {

	/**
	 * The size of the drawn dot relative to its cell, and of the area that catches the finger.
	 */
	private static final float DOT_SIZE_FACTOR = 0.18f;
	/**
	 * Ring radius is 0.36 of the cell side, four times the 0.09 dot radius.
	 */
	private static final float RING_SIZE_FACTOR = 0.36f;
	/**
	 * Only the middle 60% of each cell along each axis counts as a hit, so a path passing between
	 * dots does not select them.
	 */
	private static final float HIT_FACTOR = 0.6f;

	/**
	 * Preferred side in dp, used only when the parent leaves the size unspecified.
	 */
	private static final int MIN_SIDE_DP = 240;

	private static final int COLOR_REGULAR = Color.rgb(0xbb, 0xbb, 0xbb);
	private static final int COLOR_CORRECT = Color.rgb(0x2d, 0x8c, 0xf0);
	private static final int COLOR_WRONG = Color.rgb(0xf5, 0x6c, 0x2c);

	/**
	 * Represents a cell in the 3 X 3 matrix of the unlock pattern view.
	 */
	public static class Cell {
		final int row;
		final int column;

		// keep # objects limited to 9
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			// All nine cells are built once, so Cell.of always returns the same instance for a
			// position.
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * @param row The row of the cell.
		 * @param column The column of the cell.
		 */
		public static Cell of(int row, int column) {
			// Any row or column outside 0 to 2 throws instead of returning null.
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be in range 0-2");
			}
			return sCells[row][column];
		}
	}

	/**
	 * How to display the current pattern.
	 */
	public enum DisplayMode {
		/**
		 * The pattern drawn is correct (i.e draw it in a friendly color)
		 */
		Correct,
		/**
		 * The pattern is wrong (i.e draw a foreboding color)
		 */
		Wrong
	}

	/**
	 * The call back interface for detecting patterns entered by the user.
	 */
	public static interface OnPatternListener {

		/**
		 * A new pattern has begun.
		 */
		void onPatternStart();

		/**
		 * The pattern was cleared.
		 */
		void onPatternCleared();

		/**
		 * The user extended the pattern currently being drawn by one cell.
		 * @param pattern The pattern with newly added cell.
		 */
		void onPatternCellAdded(List<Cell> pattern);

		/**
		 * A pattern was detected from the user.
		 * @param pattern The pattern.
		 */
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * The one live list handed to every listener callback; resetPattern clears it in place, so a
	 * listener that keeps it must copy it.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Marks the cells already in mPattern; it is what blocks a cell from being added twice.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];

	/**
	 * Last finger position, where the trailing path segment ends while a drawing is in progress.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInStealthMode = false;
	private boolean mEnableHapticFeedback = true;
	/**
	 * True from the first hit cell until the finger lifts, the gesture is cancelled or the pattern
	 * is reset.
	 */
	private boolean mPatternInProgress = false;

	/**
	 * Size of one of the nine cells in pixels, set in onSizeChanged; zero until the first layout.
	 */
	private float mSquareWidth;
	private float mSquareHeight;

	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mCurrentPath = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		final float density = getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		// Strokes are in dp: at density 2 the ring is 4 px wide and the path 8 px.
		mRingPaint.setStrokeWidth(2 * density);
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeWidth(4 * density);
		mPathPaint.setAlpha(128);
	}

	/**
	 * Set whether the view is in stealth mode. If true, there will be no visible feedback as the
	 * user enters the pattern.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		// Redraws so the path and selected dots appear or vanish at once.
		invalidate();
	}

	/**
	 * Set whether the view will use tactile feedback. If true, there will be tactile feedback as
	 * the user enters the pattern.
	 */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/**
	 * Set the display mode of the current pattern. This can be useful, for instance, after
	 * detecting a pattern to tell this view whether change the in progress result to correct or
	 * wrong.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * Clear the pattern.
	 */
	public void clearPattern() {
		// Resets silently: the listener gets no onPatternCleared from this call.
		resetPattern();
	}

	/**
	 * Disable input (for instance when displaying a message that will timeout so user doesn't get
	 * view into messy state).
	 */
	public void disableInput() {
		// While off, onTouchEvent returns false for every event, so no drawing starts or
		// continues.
		mInputEnabled = false;
	}

	/**
	 * Enable input.
	 */
	public void enableInput() {
		mInputEnabled = true;
	}

	private void resetPattern() {
		mPattern.clear();
		clearPatternDrawLookup();
		// The display mode returns to Correct, so a caller that wants Wrong must set it after
		// clearing.
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	private void clearPatternDrawLookup() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final int width = w - getPaddingLeft() - getPaddingRight();
		// Example: width 720 with no padding gives 240 px per cell.
		mSquareWidth = width / 3.0f;
		final int height = h - getPaddingTop() - getPaddingBottom();
		mSquareHeight = height / 3.0f;
	}

	private int resolveMeasured(int measureSpec, int desired) {
		int result;
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.UNSPECIFIED:
			result = desired;
			break;
		case MeasureSpec.AT_MOST:
			// take all the room we are given
			result = specSize;
			break;
		case MeasureSpec.EXACTLY:
		default:
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the fallback side is 480 px.
		final int minSide = (int) (MIN_SIDE_DP * getResources().getDisplayMetrics().density);
		int viewWidth = resolveMeasured(widthMeasureSpec, minSide);
		int viewHeight = resolveMeasured(heightMeasureSpec, minSide);
		// the dots sit on a square grid
		int side = Math.min(viewWidth, viewHeight);
		// If one side measured 0, the other is used so the view does not collapse to nothing.
		if (side == 0) {
			side = Math.max(viewWidth, viewHeight);
		}
		setMeasuredDimension(side, side);
	}

	/**
	 * Determines whether the point x, y will add a new point to the current pattern (in addition
	 * to finding the cell, also makes heuristic choices such as filling in gaps based on current
	 * pattern).
	 */
	private Cell detectAndAddHit(float x, float y) {
		final Cell cell = checkForNewHit(x, y);
		if (cell != null) {
			// check for gaps in existing pattern
			Cell fillInGapCell = null;
			final ArrayList<Cell> pattern = mPattern;
			if (!pattern.isEmpty()) {
				final Cell lastCell = pattern.get(pattern.size() - 1);
				int dRow = cell.row - lastCell.row;
				int dColumn = cell.column - lastCell.column;

				int fillInRow = lastCell.row;
				int fillInColumn = lastCell.column;

				// A jump of two along an axis passes over the middle cell, unless the other axis
				// moves by exactly one, a knight-like move with no cell in between. Example: last
				// (0,0) and new (0,2) give fill (0,1); new (2,2) gives (1,1); new (2,1) changes
				// neither axis.
				if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
					fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
				}

				if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
					fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
				}

				// When nothing was skipped the fill cell equals lastCell, which is already marked,
				// so the check below adds nothing.
				fillInGapCell = Cell.of(fillInRow, fillInColumn);
			}

			// A skipped cell that was already drawn is not added again; the path just passes over
			// it.
			if (fillInGapCell != null && !mPatternDrawLookup[fillInGapCell.row][fillInGapCell.column]) {
				addCellToPattern(fillInGapCell);
			}
			addCellToPattern(cell);
			if (mEnableHapticFeedback) {
				// The flags make the buzz ignore both view and system settings, so
				// mEnableHapticFeedback alone decides.
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			return cell;
		}
		return null;
	}

	private void addCellToPattern(Cell newCell) {
		mPatternDrawLookup[newCell.getRow()][newCell.getColumn()] = true;
		mPattern.add(newCell);
		if (mOnPatternListener != null) {
			// Called for each added cell, so a filled gap reports twice in one hit: once for the
			// middle cell, once for the reached cell.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	// helper method to find which cell a point maps to
	private Cell checkForNewHit(float x, float y) {
		final int rowHit = getRowHit(y);
		if (rowHit < 0) {
			return null;
		}
		final int columnHit = getColumnHit(x);
		if (columnHit < 0) {
			return null;
		}
		// A cell already used yields null, so re-crossing it adds nothing.
		if (mPatternDrawLookup[rowHit][columnHit]) {
			return null;
		}
		return Cell.of(rowHit, columnHit);
	}

	/**
	 * Helper method to find the row that y falls into.
	 * @return The row that y falls in, or -1 if it falls in no row.
	 */
	private int getRowHit(float y) {
		final float squareHeight = mSquareHeight;
		float hitSize = squareHeight * HIT_FACTOR;
		// Example: cell height 240 gives a 144 px band starting 48 px into each cell, so row 0
		// spans 48 to 192, row 1 288 to 432, and y = 200 hits no row.
		float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Helper method to find the column x falls into.
	 * @return The column that x falls in, or -1 if it falls in no column.
	 */
	private int getColumnHit(float x) {
		final float squareWidth = mSquareWidth;
		float hitSize = squareWidth * HIT_FACTOR;
		float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the events unconsumed, so a parent can handle them.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(event);
			return true;
		case MotionEvent.ACTION_UP:
			handleActionUp(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(event);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Only a drawing in progress is wiped and reported cleared; a cancel after release
			// keeps the finished pattern on screen.
			if (mPatternInProgress) {
				mPatternInProgress = false;
				resetPattern();
				notifyPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void handleActionMove(MotionEvent event) {
		final int historySize = event.getHistorySize();
		// Batched historical points are processed in order before the current one, so a fast swipe
		// still passes through every cell on its way.
		for (int i = 0; i < historySize + 1; i++) {
			final float x = i < historySize ? event.getHistoricalX(i) : event.getX();
			final float y = i < historySize ? event.getHistoricalY(i) : event.getY();
			final int patternSizePreHitDetect = mPattern.size();
			Cell hitCell = detectAndAddHit(x, y);
			final int patternSize = mPattern.size();
			if (hitCell != null && patternSizePreHitDetect == 0 && patternSize > 0) {
				// the finger went down between the dots and reached the first one now
				mPatternInProgress = true;
				notifyPatternStarted();
			}
			mInProgressX = x;
			mInProgressY = y;
		}
		invalidate();
	}

	private void handleActionUp(MotionEvent event) {
		// report pattern detected
		if (!mPattern.isEmpty()) {
			// the point where the finger lifts ends the path
			detectAndAddHit(event.getX(), event.getY());
			// Clearing the flag before the callback ends the trailing segment, so the path stops
			// at the last cell; a lift with no cell reached reports nothing.
			mPatternInProgress = false;
			notifyPatternDetected();
			invalidate();
		}
	}

	private void handleActionDown(MotionEvent event) {
		// Each touch-down starts a fresh drawing, dropping whatever pattern was shown.
		resetPattern();
		final float x = event.getX();
		final float y = event.getY();
		final Cell hitCell = detectAndAddHit(x, y);
		if (hitCell != null) {
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			notifyPatternStarted();
		} else if (mPatternInProgress) {
			mPatternInProgress = false;
			notifyPatternCleared();
		}
		// Stored even on a miss, so a later move draws from the real touch point.
		mInProgressX = x;
		mInProgressY = y;
	}

	private void notifyPatternStarted() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternStart();
		}
	}

	private void notifyPatternDetected() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternDetected(mPattern);
		}
	}

	private void notifyPatternCleared() {
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCleared();
		}
	}

	private float getCenterXForColumn(int column) {
		// Example: with 240 px cells and no padding, column 1 centers at 360.
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final ArrayList<Cell> pattern = mPattern;
		final int count = pattern.size();
		final boolean[][] drawLookup = mPatternDrawLookup;

		// a wrong pattern is always shown, even in stealth mode
		final boolean showPattern = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
		final int patternColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

		// draw the path of the pattern (unless we are in stealth mode)
		if (showPattern && count > 0) {
			mPathPaint.setColor(patternColor);
			final Path currentPath = mCurrentPath;
			// rewind empties the reused Path without freeing its storage, avoiding an allocation
			// per frame.
			currentPath.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = pattern.get(i);
				float centerX = getCenterXForColumn(cell.column);
				float centerY = getCenterYForRow(cell.row);
				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}
			// add last in progress section
			if (mPatternInProgress) {
				// The live segment to the finger is drawn only while drawing; after release the
				// path ends at the last cell.
				currentPath.lineTo(mInProgressX, mInProgressY);
			}
			canvas.drawPath(currentPath, mPathPaint);
		}

		// draw the circles
		final float cellSide = Math.min(mSquareWidth, mSquareHeight);
		// Example: cell side 240 gives dot radius 21.6 and ring radius 86.4; a selected dot grows
		// to 32.4.
		final float dotRadius = cellSide * DOT_SIZE_FACTOR / 2f;
		final float ringRadius = cellSide * RING_SIZE_FACTOR;
		for (int i = 0; i < 3; i++) {
			float centerY = getCenterYForRow(i);
			for (int j = 0; j < 3; j++) {
				float centerX = getCenterXForColumn(j);
				// In stealth mode a Correct pattern leaves every dot in the regular color, so
				// nothing reveals the cells.
				boolean selected = showPattern && drawLookup[i][j];
				int color = selected ? patternColor : COLOR_REGULAR;
				mRingPaint.setColor(color);
				canvas.drawCircle(centerX, centerY, ringRadius, mRingPaint);
				mDotPaint.setColor(color);
				canvas.drawCircle(centerX, centerY, selected ? dotRadius * 1.5f : dotRadius, mDotPaint);
			}
		}
	}
}
