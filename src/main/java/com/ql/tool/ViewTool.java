/*
 * Gathers singleton helpers for Android views: touch listeners that turn gestures into matrix
 * transforms, margin moves, flips, clicks, ghost drags and freehand strokes; layout position
 * lookups; and bitmap capture, cropping, rotation, fading and YUV decoding. Most gesture methods
 * install an anonymous OnTouchListener whose private fields carry state from DOWN through
 * POINTER_DOWN and MOVE to UP, and report through the callback interfaces declared here. The
 * long-press-to-move variants share the instance field isReadyToTranslate, which a long-click
 * listener sets and ACTION_UP clears. Position helpers climb the parent chain to the content frame
 * and add bar heights from the activity held by ToolContext, and several helpers build on
 * getViewBitmap's snapshot.
 */
package com.ql.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ql.tool.context.ToolContext;

import java.util.Arrays;
import java.util.List;

public class ViewTool {
	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static ViewTool instance = new ViewTool();
	/**
	 * One flag serves every view wired through this singleton, so the latest setup call or long
	 * press decides it for all of them.
	 */
	private boolean isReadyToTranslate;

	private ViewTool() {
	}

	public static ViewTool getInstance() {
		return instance;
	}

	/**
	 * Sets each direct child not in excepts to VISIBLE or INVISIBLE, then gives every view in
	 * excepts the opposite state, child or not. Example: isVisible false with excepts [a] hides
	 * the other children and shows a. INVISIBLE keeps layout space, and a null excepts touches
	 * only children.
	 */
	public void visibleChildren(ViewGroup viewGroup, List<View> excepts,
			boolean isVisible) {
		int count = viewGroup.getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = viewGroup.getChildAt(i);
			if (excepts != null && excepts.contains(child)) {
				continue;// except
			}
			child.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
		if (excepts != null) {
			for (View view : excepts) {
				view.setVisibility(!isVisible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * 
	 * @param view
	 * @param isMove
	 * @param isRotate
	 * @param isScale
	 * @param isLongTouchToMove
	 * @param flipListener
	 * @param tsrListener
	 *            this listener is not specially for matrix
	 */
	public void translateScaleRotateImageViewOnTouch(final ImageView view,
			boolean isMove, boolean isRotate, boolean isScale,
			boolean isLongTouchToMove, FlipListener flipListener,
			OnTranslateScaleRotateListener tsrListener) {
		// The listener edits this matrix, and the post-touch callback applies it with
		// setImageMatrix and invalidates after every event so the image redraws.
		final Matrix matrix = view.getImageMatrix();
		translateScaleRotateViewOnTouchUsingMatrix(view,
				matrix, isMove, isRotate, isScale,
				isLongTouchToMove, flipListener, tsrListener,
				new OnPostTouchListener() {

					@Override
					public void onPostTouch() {

						view.setImageMatrix(matrix);
						view.invalidate();
					}
				}, null, null);

	}

	/**
	 * One finger drags, two fingers scale and rotate about their midpoint, and a fast release may
	 * report a flip or a click. Each MOVE rebuilds from savedMatrix and applies the whole change
	 * since DOWN or POINTER_DOWN, while tsrListener gets per-event deltas against the last values.
	 * onPostTouchListener runs after every event so the caller can apply the matrix.
	 */
	public void translateScaleRotateViewOnTouchUsingMatrix(final View view,
			final Matrix matrix, boolean isMove, boolean isRotate,
			boolean isScale, boolean isLongTouchToMove,
			final FlipListener flipListener,
			final OnTranslateScaleRotateListener tsrListener,
			final OnPostTouchListener onPostTouchListener,
			final OnTouchDownUpListener onTouchDownUpListener,
			final OnClickListener onClickListener) {
		// Long-touch mode starts locked and only a long press unlocks dragging; returning false
		// marks that long click as not handled.
		if (isLongTouchToMove) {
			isReadyToTranslate = false;
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isReadyToTranslate = true;
					return false;
				}
			});
		} else {
			isReadyToTranslate = true;
		}
		view.setOnTouchListener(new OnTouchListener() {
			// Holds 0 (idle), 1 (one-finger move) or 2 (two-finger rotate/scale); the switch
			// writes these literals, matching NONE, MOVE and ROTATE_SCALE.
			private int mode;
			private static final int ROTATE_SCALE = 2;
			private static final int NONE = 0;
			private static final int MOVE = 1;
			private float oldX, oldY;
			// Point of the previous event, read only to derive the per-event translate delta for
			// tsrListener; it is overwritten after every event, DOWN included.
			private PointF lastPosition = new PointF();
			private PointF position = new PointF();
			private long oldTime;

			// 移动操作时记录坐标
			private PointF start = new PointF();

			// 放大缩小倍数操作时
			private Matrix savedMatrix = new Matrix();
			private PointF mid = new PointF();

			// 第一次两手指距离
			private float initDist;
			private float lastDist;

			// Milliseconds; a release only counts as a flip or a click when it comes sooner than
			// this after DOWN.
			private static final float MIN_TIME = 500;

			// 第一次手指和水平的夹角
			private float initRotation;
			private float lastRotation;

			// A flip needs over 20 px of raw movement on the dominant axis and a click under 10 px
			// on both axes, so a 10 to 20 px release is neither.
			private static final float MIN_X_FLIP_DISTANCE = 20;
			private static final float MIN_Y_FLIP_DISTANCE = 20;
			private static final float MAX_X_CLICK_DISTANCE = 10;
			private static final float MAX_Y_CLICK_DISTANCE = 10;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				position.x = event.getX();
				position.y = event.getY();
				// Masking drops the pointer-index bits so POINTER_DOWN and POINTER_UP match for
				// any finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Snapshot so MOVE can restart from it and apply the total offset since DOWN
					// instead of stacking per-event steps.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					// 将此层级设置为移动层级
					mode = 1;
					oldX = event.getRawX();
					oldY = event.getRawY();
					oldTime = System.currentTimeMillis();
					if (onTouchDownUpListener != null) {
						onTouchDownUpListener.onTouchDown(event);
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Starting finger distance and angle; scale in MOVE is a ratio against the
					// distance and rotation a difference against the angle.
					initDist = distancing(event);
					lastDist = initDist;

					initRotation = rotating(event);
					lastRotation = initRotation;

					// Re-snapshotting keeps any drag done before the second finger landed as the
					// base of the two-finger transform.
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = 2;
					if (onTouchDownUpListener != null) {
						onTouchDownUpListener.onTouchDown(event);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting either of two fingers ends all handling until the next DOWN; the
					// remaining finger does not resume dragging.
					mode = 0;
					if (onTouchDownUpListener != null) {
						onTouchDownUpListener.onTouchUp(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					// 此层级移动完毕，复原注册层级
					mode = 0;
					if (isLongTouchToMove) {
						isReadyToTranslate = false;
					}
					// Raw screen coordinates are used so the view moving during the drag does not
					// skew the test. The larger axis picks which flip is tested: dx -60, dy 15
					// within 300 ms gives onFlipHorizontal(true).
					float newX = event.getRawX(), newY = event.getRawY();
					if (Math.abs(newX - oldX) > Math.abs(newY - oldY)) {
						if (Math.abs(newX - oldX) > MIN_X_FLIP_DISTANCE
								&& System.currentTimeMillis() - oldTime < MIN_TIME) {
							// flip
							if (flipListener != null)
								flipListener.onFlipHorizontal(newX - oldX < 0 ? true
										: false);
						}
					} else {
						if (Math.abs(newY - oldY) > MIN_Y_FLIP_DISTANCE
								&& System.currentTimeMillis() - oldTime < MIN_TIME) {
							// flip
							if (flipListener != null)
								flipListener.onFlipVertical(newY - oldY < 0 ? true
										: false);
						}
					}

					// Tested independently of the flip; since a click needs under 10 px and a flip
					// over 20 px, one release cannot produce both.
					if (System.currentTimeMillis() - oldTime < MIN_TIME
							&& Math.abs(newX - oldX) < MAX_X_CLICK_DISTANCE
							&& Math.abs(newY - oldY) < MAX_Y_CLICK_DISTANCE) {
						// click
						if (onClickListener != null) {
							onClickListener.onClick(event);
						}
					}
					if (onTouchDownUpListener != null) {
						onTouchDownUpListener.onTouchUp(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 同级层中只移动某模块
					if (isMove) {
						// Translation is the offset from the DOWN point in view coordinates,
						// applied to the saved matrix.
						if (mode == 1 && (!isLongTouchToMove || isReadyToTranslate)) {
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - start.x, event
									.getY()
									- start.y);
							if (tsrListener != null)
								tsrListener.onTranslate(position.x
										- lastPosition.x, position.y
										- lastPosition.y);
						}
					}
					// With neither isRotate nor isScale, mode 2 leaves the matrix alone.
					if (mode == 2 && (isRotate || isScale)) {
						matrix.set(savedMatrix);
						if (isScale) {
							float tmpDist = distancing(event);
							// Factor is current distance over the distance at POINTER_DOWN: 100 px
							// growing to 150 px gives 1.5 about the midpoint fixed at
							// POINTER_DOWN. The listener instead gets the step since the previous
							// MOVE, such as 150/140.
							float sx = tmpDist / initDist;
							float sy = tmpDist / initDist;
							matrix.postScale(sx, sy, mid.x, mid.y);
							if (tsrListener != null)
								tsrListener.onScale(tmpDist / lastDist,
										tmpDist / lastDist, mid.x, mid.y);
							lastDist = tmpDist;
						}
						if (isRotate) {
							float tmpRotation = rotating(event);
							// Applied after scaling about the same midpoint; the angle is the
							// degrees between the finger pair's direction now and at POINTER_DOWN.
							matrix.postRotate(tmpRotation - initRotation,
									mid.x, mid.y);
							if (tsrListener != null)
								tsrListener.onRotate(tmpRotation
										- lastRotation, mid.x, mid.y);
							lastRotation = tmpRotation;
						}
					}
					break;
				}
				if (onPostTouchListener != null) {
					onPostTouchListener.onPostTouch();
				}
				// The next event's translate delta is measured from this point.
				lastPosition.x = position.x;
				lastPosition.y = position.y;
				// Returning false lets the view's own onTouchEvent run as well, which is where its
				// long click is detected.
				if (isLongTouchToMove) {
					return false;
				}
				return true;
			}

			// 获得两指距离
			private float distancing(MotionEvent event) {
				// Straight-line distance between pointers 0 and 1: (0,0) and (30,40) give 50.
				// Needs two pointers in the event.
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return (float) Math.sqrt(x * x + y * y);
			}

			// Average of the first two pointers, written into point.
			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}

			// Direction of the vector from pointer 1 to pointer 0, in degrees between -180 and
			// 180.
			private float rotating(MotionEvent event) {
				double delta_x = (event.getX(0) - event.getX(1));
				double delta_y = (event.getY(0) - event.getY(1));
				double radians = Math.atan2(delta_y, delta_x);
				return (float) Math.toDegrees(radians);
			}

		});
	}
	
	/**
	 * 
	 * @param view
	 * @param isMove
	 * @param isRotate
	 * @param isScale
	 * @param isLongTouchToMove
	 * @param flipListener
	 * @param tsrListener
	 *            only view itself
	 */
	public void translateScaleRotateViewOnTouch2(final View view,
			boolean isMove, boolean isRotate, boolean isScale,
			boolean isLongTouchToMove, FlipListener flipListener,
			OnTranslateScaleRotateListener tsrListener) {
		// The touch is consumed exactly when long-touch-to-move is off.
		translateScaleRotateViewOnTouch3(view, isMove, isRotate, isScale,
				isLongTouchToMove, flipListener, tsrListener,
				!isLongTouchToMove);
	}

	/**
	 * 
	 * @param view
	 * @param isMove
	 * @param isRotate
	 * @param isScale
	 * @param isLongTouchToMove
	 * @param flipListener
	 * @param tsrListener
	 *            only view itself
	 */
	public void translateScaleRotateViewOnTouch3(final View view,
			boolean isMove, boolean isRotate, boolean isScale,
			boolean isLongTouchToMove, FlipListener flipListener,
			OnTranslateScaleRotateListener tsrListener,
			final boolean consumeTouch) {
		// Runs with no click, down or up callbacks.
		translateScaleRotateViewOnTouch4(view, isMove, isRotate, isScale,
				isLongTouchToMove, flipListener, tsrListener, null, null, null,
				consumeTouch);
	}

	/**
	 * Installs a listener that classifies each release as a flip or a click. downRunnable and
	 * upRunnable bracket each single-finger gesture, the view is invalidated after every event,
	 * and consumeTouch is returned for every event.
	 */
	public void translateScaleRotateViewOnTouch4(final View view,
			boolean isMove, boolean isRotate, boolean isScale,
			boolean isLongTouchToMove, FlipListener flipListener,
			OnTranslateScaleRotateListener tsrListener,
			final OnClickListener onClickListener,
			final Runnable downRunnable,
			final Runnable upRunnable, final boolean consumeTouch) {
		if (isLongTouchToMove) {
			isReadyToTranslate = false;
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					isReadyToTranslate = true;
					return false;
				}
			});
		} else {
			isReadyToTranslate = true;
		}
		view.setOnTouchListener(new OnTouchListener() {
			private PointF start = new PointF();
			private PointF mid = new PointF();

			private float oldX, oldY;
			private long oldTime;

			private static final float MIN_TIME = 500;

			private static final float MIN_X_DISTANCE = 20;
			private static final float MIN_Y_DISTANCE = 20;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					start.set(event.getX(), event.getY());

					oldX = event.getRawX();
					oldY = event.getRawY();
					oldTime = System.currentTimeMillis();
					if (downRunnable != null) {
						downRunnable.run();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					midPoint(mid, event);
					break;
				case MotionEvent.ACTION_UP:
					if (isLongTouchToMove) {
						isReadyToTranslate = false;
					}
					float newX = event.getRawX(), newY = event.getRawY();
					if (Math.abs(newX - oldX) > Math.abs(newY - oldY)) {
						// Here any release that is not a flip becomes a click, with no distance
						// limit: dx 15 in 200 ms is under 20 px, so onClick fires. On this
						// horizontal branch a null flipListener also routes to onClick, while the
						// vertical branch then calls nothing.
						if (Math.abs(newX - oldX) > MIN_X_DISTANCE
								&& System.currentTimeMillis() - oldTime < MIN_TIME
								&& flipListener != null) {
							// flip
							flipListener.onFlipHorizontal(newX - oldX < 0 ? true
									: false);
						} else {
							if (onClickListener != null) {
								onClickListener.onClick(event);
							}
						}
					} else {
						if (Math.abs(newY - oldY) > MIN_Y_DISTANCE
								&& System.currentTimeMillis() - oldTime < MIN_TIME) {
							// flip
							if (flipListener != null)
								flipListener.onFlipVertical(newY - oldY < 0 ? true
										: false);
						} else {
							if (onClickListener != null) {
								onClickListener.onClick(event);
							}
						}
					}
					if (upRunnable != null) {
						upRunnable.run();
					}
					break;
				}
				view.invalidate();
				// A false value lets the view's own touch handling see the events too.
				return consumeTouch;
			}

			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}

		});
	}

	/**
	 * Translate values are per-event deltas, scale factors are relative to the previous MOVE, and
	 * rotation is degrees since the previous MOVE, each about the given pivot.
	 */
	public interface OnTranslateScaleRotateListener {
		public void onTranslate(float dx, float dy);

		public void onScale(float sx, float sy, float px, float py);

		public void onRotate(float degree, float px, float py);
	}

	/**
	 * Reports raw-pixel drag deltas, stepwise pinch scale, and click or double click; for an
	 * ImageView it also rotates the image matrix itself. Coordinates are raw screen positions
	 * truncated to int, and every event is consumed.
	 */
	public void translateScaleRotateViewOnTouch(View view,
			final OnClickListener clickListener,
			final OnTouchDownUpListener touchListener,
			final onScaleListener scaleListener,
			final OnMoveListener moveListener) {
		view.setOnTouchListener(new OnTouchListener() {
			private int origX;
			private int origY;
			private int lastX;
			private int lastY;
			private int x;
			private int y;

			// -1 means idle, set on DOWN's release or when a second finger lifts.
			private int mode = -1;
			private final static int MODE_MOVE = 0;
			private final static int MODE_SCALE_ROTATE = 1;

			private float oldAngle;
			private float newAngle;

			private ScaleInfo scaleInfo = new ScaleInfo();
			private ClickInfo clickInfo = new ClickInfo();

			// A press is a click when released within 500 ms and under 10 px from its DOWN; it is
			// a double click when that DOWN came within 500 ms of the previous UP, click or not.
			class ClickInfo {
				private static final long CLICK_VALID = 500;
				private static final long CLICK_INTERVAL = 500;
				private static final int MAX_MOVE_DIS = 10;
				private boolean isNearFirstClick;
				/**
				 * -1 marks that no press has happened yet.
				 */
				long downTime = -1;
				long upTime = -1;
			}

			// After every two-finger MOVE the current distance and midpoint become the baseline,
			// so each scale report covers only the change since the last MOVE.
			class ScaleInfo {
				private static final int SCALE_FACTOR = 200;
				// scale info and rotate info
				private float initDist;
				private float newDist;
				private float[] oldCenter = new float[2];
				private float[] newCenter = new float[2];
			}

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				System.out.println("move envent action:" + event.getAction());
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mode = MODE_MOVE;
					origX = x;
					origY = y;
					lastX = x;
					lastY = y;
					clickInfo.downTime = System.currentTimeMillis();
					long upTime = clickInfo.upTime;
					// The double-click flag is set on DOWN: an UP at 1000 ms and a DOWN at 1300 ms
					// differ by 300, under 500. UP reads the flag and always clears it.
					if (upTime != -1
							&& clickInfo.downTime - upTime < ClickInfo.CLICK_INTERVAL) {
						clickInfo.isNearFirstClick = true;
					}
					if (touchListener != null) {
						touchListener.onTouchDown(event);
					}
					break;
				case MotionEvent.ACTION_UP:
					mode = -1;
					clickInfo.upTime = System.currentTimeMillis();
					// Example: DOWN at 0 ms, UP at 200 ms after moving (4, 3) px counts; moving 12
					// px on either axis does not.
					if (clickInfo.upTime - clickInfo.downTime < ClickInfo.CLICK_VALID) {
						if (Math.abs(x - origX) < ClickInfo.MAX_MOVE_DIS
								&& Math.abs(y - origY) < ClickInfo.MAX_MOVE_DIS) {
							if (clickListener != null) {
								if (!clickInfo.isNearFirstClick) {
									clickListener.onClick(event);
								} else {
									clickListener.onDoubleClick();
								}
							}
						}
					}
					clickInfo.isNearFirstClick = false;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = -1;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = MODE_SCALE_ROTATE;
					// Baseline distance, midpoint and angle for the two-finger gesture.
					spacing(event, true);
					oldAngle = angling(event);
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == MODE_MOVE) {
						if (moveListener != null) {
							moveListener.onMove(x - lastX, y - lastY);
						}
						lastX = x;
						lastY = y;
					} else if (mode == MODE_SCALE_ROTATE) {
						// Distance 110 now against 100 at the last MOVE reports onScale(1.1),
						// after which 110 becomes the baseline.
						spacing(event, false);// new dist
						scaleView(v, scaleListener);
						scaleInfo.initDist = scaleInfo.newDist;
						scaleInfo.oldCenter = Arrays.copyOf(
								scaleInfo.newCenter, scaleInfo.newCenter.length);
						// Only ImageViews rotate, by the angle change since the last MOVE about
						// the view centre; other views get scale callbacks only.
						if (v instanceof ImageView) {
							newAngle = angling(event);
							roateView((ImageView) v, newAngle - oldAngle);
							oldAngle = newAngle;
						}

					}
					break;
				}
				return true;
			}

			private void scaleView(View view, onScaleListener scaleListener) {
				float scale = scaleInfo.newDist / scaleInfo.initDist;
				if (scaleListener != null) {
					scaleListener.onScale(scale);
				}
			}

			private float angling(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return (float) Math.toDegrees(Math.atan2(y, x));
			}

			private void roateView(ImageView view, float angle) {
				// Rotation accumulates: each call post-rotates a copy of the current image matrix
				// about the centre, found by integer halving of width and height, and sets it
				// back.
				Matrix m = new Matrix(view.getImageMatrix());
				m.postRotate(angle, view.getWidth() / 2, view.getHeight() / 2);
				view.setImageMatrix(m);
			}

			// isOld true fills the baseline distance and midpoint, false the current ones.
			private void spacing(MotionEvent event, boolean isOld) {
				float x0 = event.getX(0);
				float x1 = event.getX(1);
				float y0 = event.getY(0);
				float y1 = event.getY(1);
				float x = x0 - x1;
				float y = y0 - y1;
				float dis = (float) Math.sqrt(x * x + y * y);

				if (isOld) {
					scaleInfo.initDist = dis;
				} else {
					scaleInfo.newDist = dis;
				}
				// middle point
				float[] center = isOld ? scaleInfo.oldCenter
						: scaleInfo.newCenter;
				center[0] = (x0 + x1) / 2f;
				center[1] = (y0 + y1) / 2f;
			}

		});
	}

	public interface OnMoveListener {
		/**
		 * 
		 * @param dx
		 *            distance for moving to right
		 * @param dy
		 *            distance for moving to bottom
		 */
		public void onMove(int dx, int dy);
	}

	/**
	 * The matrix listener calls onTouchDown for the first and added fingers and onTouchUp for each
	 * release; the click and scale listener calls only onTouchDown.
	 */
	public interface OnTouchDownUpListener {
		public void onTouchDown(MotionEvent event);

		public void onTouchUp(MotionEvent event);
	}

	/**
	 * Drags a view by adding raw-pointer deltas to its left and top margins, so its layout params
	 * must be RelativeLayout.LayoutParams or the cast fails. UP applies the last remaining delta,
	 * usually zero because MOVE already moved the baseline.
	 */
	public void translateViewOnTouch(View view) {
		view.setOnTouchListener(new OnTouchListener() {
			private int lastX;
			private int lastY;
			private int x;
			private int y;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					break;
				case MotionEvent.ACTION_UP:
					updateMarginLeftTop(v, x - lastX, y - lastY);
					break;
				case MotionEvent.ACTION_MOVE:
					updateMarginLeftTop(v, x - lastX, y - lastY);
					lastX = x;
					lastY = y;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * scale is the finger distance over that at the previous MOVE, or at POINTER_DOWN for the
	 * first one.
	 */
	public interface onScaleListener {
		public void onScale(float scale);
	}

	/**
	 * Edits the existing params and sets them back so the view is laid out again at the new
	 * margins.
	 */
	private void updateMarginLeftTop(View view, int leftMarginIncre,
			int topMarginIncre) {
		if (view != null) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin += leftMarginIncre;
			layoutParams.topMargin += topMarginIncre;
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Expects the view to be the content frame or inside it, because reaching android.R.id.content
	 * is the loop's only exit.
	 */
	public ViewGroup getRoot(View view) {
		if (view != null) {
			while (view.getId() != android.R.id.content) {
				view = (View) view.getParent();
			}
			return (ViewGroup) view;
		}
		return null;
	}

	/**
	 * 
	 * @param view
	 *            non-null, and assume that the rootview is the parent of this
	 *            view's ancestor
	 * @return
	 */
	public int[] getLeftTop(View view) {
		// Null view gives null; otherwise the position is measured relative to the content frame.
		int[] point = null;
		if (view != null) {
			ViewGroup root = getRoot(view);
			point = new int[2];
			getLeftTop(view, root, point);
		}
		return point;
	}

	public int[] getLeftTop(View view, ViewGroup root) {
		int[] point = null;
		if (view != null && root != null) {
			point = new int[2];
			getLeftTop(view, root, point);
		}
		return point;
	}

	/**
	 * Adds each view's left minus its horizontal scroll, and its top, stepping up until root,
	 * which is excluded. Example: left 10, top 20 inside a parent at left 5, top 100 under root
	 * gives (15, 120). Vertical scroll is not subtracted.
	 */
	private void getLeftTop(View view, ViewGroup root, int[] point) {
		if (view != null && root != null && view != root) {
			point[0] += view.getLeft() - view.getScrollX();
			point[1] += view.getTop();
			getLeftTop((View) view.getParent(), root, point);
		}
	}

	/**
	 * Index 0 is the top of the visible display frame, taken as the status bar; index 1 is the
	 * frame height minus the content view height, taken as the title bar. Needs the content view
	 * laid out, or its height is 0.
	 */
	public int[] getStatusTitleBarHeight(Activity activity) {
		int[] rects = new int[2];
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		View contentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		rects[0] = frame.top;// status
		rects[1] = frame.height() - contentView.getHeight();// title
		return rects;
	}

	/**
	 * 
	 * @param view
	 *            non-null, and assume that the rootview is the parent of this
	 *            view's ancestor
	 * @return
	 */
	public int[] getLeftTopOnScreen(View view) {
		// Content-relative position with both bar heights added to y: (15, 120) with bars of 50
		// and 0 gives (15, 170). A null view gives (0, 0).
		int[] point = new int[2];
		int[] p1 = getLeftTop(view);
		int[] p2 = getStatusTitleBarHeight(ToolContext
				.getInstance().getActivity());
		if (p1 != null) {
			point[0] = p1[0];
			point[1] = p1[1] + p2[0] + p2[1];
		}
		return point;
	}

	/**
	 * Snapshots the view with alpha and passes it to BitmapTool.copyBitmap with the destination
	 * path.
	 */
	public void copyView(View view, String dstPath) {
		if (view != null) {
			BitmapTool.copyBitmap(getViewBitmap(view, true), dstPath);
		}
	}

	/**
	 * Bitmap size is the view's current width and height, so the view must be laid out;
	 * Bitmap.createBitmap rejects zero sizes. ARGB_8888 keeps transparency, RGB_565 has no alpha.
	 */
	public Bitmap getViewBitmap(View view, boolean isConsiderAlpha) {
		Bitmap bitmap = null;
		if (view != null) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					isConsiderAlpha ? Config.ARGB_8888 : Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Clamps the box into the snapshot and keeps at least one pixel each way: on 200x100, l -5, t
	 * 10, r 300, b 10 becomes a 200x1 crop at (0, 10).
	 */
	public Bitmap getViewBitmap(View view, int l, int t, int r, int b) {
		Bitmap bitmap = null;
		if (view != null) {
			bitmap = getViewBitmap(view, true);
			if (l < 0) {
				l = 0;
			}
			if (t < 0) {
				t = 0;
			}
			if (r <= l) {
				r = l + 1;
			}
			if (r > bitmap.getWidth()) {
				r = bitmap.getWidth();
			}
			if (b <= t) {
				b = t + 1;
			}
			if (b > bitmap.getHeight()) {
				b = bitmap.getHeight();
			}
			bitmap = Bitmap.createBitmap(bitmap, l, t, r - l, b - t);
		}
		return bitmap;
	}

	public interface OnDoubleTouchListener {
		public void onDoubleTouchView(View view);
	}

	/**
	 * Counts releases in pairs; a pair starts on a DOWN and restarts when a later DOWN comes over
	 * 1000 ms after it. DOWN 0, UP 100, DOWN 400, UP 500 fires; every second release resets the
	 * count whether or not the listener fired.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void doubleClickView(View view,
			final OnDoubleTouchListener doubleTouchListener) {
		view.setOnTouchListener(new OnTouchListener() {
			private static final int MAX_CLICK_TIMES = 2;
			private static final long MIN_CLICK_DURATION = 1000;
			private int clickTimes;
			private long downTime;
			private long duration;

			private void reset() {
				duration = 0;
				clickTimes = 0;
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The action is not masked, so multi-finger events match no case. The test measures
				// from the first press to the second release against 1000 ms.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (clickTimes == 0
							|| System.currentTimeMillis() - downTime > MIN_CLICK_DURATION) {
						reset();
						downTime = System.currentTimeMillis();
					}
					break;
				case MotionEvent.ACTION_UP:
					clickTimes++;
					duration = System.currentTimeMillis() - downTime;
					if (clickTimes == MAX_CLICK_TIMES) {
						if (duration <= MIN_CLICK_DURATION) {
							if (doubleTouchListener != null) {
								doubleTouchListener.onDoubleTouchView(view);
							}
						}
						reset();
					}
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Shows the resource rotated by angle as the image, reusing a cached rotation when present.
	 */
	public void rotateViewImg(ImageView view, Context context,
			ImageCache cache, int resId, float angle) {
		if (view != null) {
			Bitmap b = getRotateBitmap(context, cache, resId, angle);
			view.setImageBitmap(b);
			view.invalidate();
		}
	}

	/**
	 * Same rotated bitmap as rotateViewImg, set as the background instead.
	 */
	public void rotateViewBg(View view, Context context, ImageCache cache,
			int resId, float angle) {
		if (view != null) {
			Bitmap b = getRotateBitmap(context, cache, resId, angle);
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), b));
			view.invalidate();
		}
	}

	/**
	 * Angle 0 returns the resource bitmap directly. Other angles use key resId_angle, such as
	 * 7_90.0 for resource 7 at 90f; on a miss the resource is rotated with filtering, the bounds
	 * growing to fit, and put under that key for getBitmap to find next time.
	 */
	private Bitmap getRotateBitmap(Context context, ImageCache cache,
			int resId, float angle) {
		Bitmap b = null;
		if (angle == 0) {
			b = cache.getBitmapRes(resId);
		} else {
			String key = resId + "_" + angle;
			b = cache.getBitmap(key);
			if (b == null) {
				b = cache.getBitmapRes(resId);
				Matrix m = new Matrix();
				m.setRotate(angle);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						m, true);
				cache.putBitmap(key, b);
			}
		}
		return b;
	}

	/**
	 * Read YUV420SP to RGB888
	 * 
	 * @param rgb
	 * @param yuv420sp
	 * @param width
	 * @param height
	 */

	public void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
			int height) {
		// Luma fills the first width*height bytes; row j reads chroma from row j>>1 of the plane
		// after it, and a new V then U byte is read on each even column, so one pair serves a 2x2
		// block. rgb must hold width*height entries.
		final int frameSize = width * height;

		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			int y1192, r, g, b;
			for (int i = 0; i < width; i++, yp++) {
				// Luma is offset by 16 and floored at 0.
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0)
					y = 0;
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				y1192 = 1192 * y;
				r = (y1192 + 1634 * v);
				g = (y1192 - 833 * v - 400 * u);
				b = (y1192 + 2066 * u);

				// Each channel is clamped to 0..262143, the 18-bit range the packing below
				// expects.
				if (r < 0)
					r = 0;
				else if (r > 262143)
					r = 262143;
				if (g < 0)
					g = 0;
				else if (g > 262143)
					g = 262143;
				if (b < 0)
					b = 0;
				else if (b > 262143)
					b = 262143;
				// Keeps bits 10 to 17 of each channel: r shifted left 6 lands in bits 16 to 23, g
				// shifted right 2 in 8 to 15, b shifted right 10 in 0 to 7, with alpha fully
				// opaque.
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	/**
	 * Scales baseTextSize by current width over base width and by base density over current
	 * density, then truncates. Designed at 720 px and 320 dpi with size 20, a 1080 px 480 dpi
	 * screen gives 20 x 1.5 x 0.667, which is 20.
	 */
	public int getTextSize(Activity activity, int baseScreenWidth,
			int baseScreenDensity, int baseTextSize) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double currentSW = dm.widthPixels;
		double currentDentity = dm.densityDpi;
		double densityRatio = baseScreenDensity / currentDentity;
		double sWRatio = currentSW / baseScreenWidth;
		return (int) (baseTextSize * sWRatio * densityRatio);
	}

	/**
	 * Fades a snapshot of the view's current look and sets it as the background; a null result
	 * leaves the view unchanged.
	 */
	public void alphaViewBg(Context context, View view, int alpha) {
		if (view != null) {
			Bitmap bitmap = alphaBitmap(getViewBitmap(view, true), alpha);
			if (bitmap != null) {
				view.setBackgroundDrawable(new BitmapDrawable(context
						.getResources(), bitmap));
			}
		}
	}

	public void alphaImageViewSrc(Context context, ImageView img, int alpha) {
		if (img != null) {
			Bitmap bitmap = alphaBitmap(getViewBitmap(img, true), alpha);
			if (bitmap != null) {
				img.setImageDrawable(new BitmapDrawable(context.getResources(),
						bitmap));
			}
		}
	}

	/**
	 * Draws src once through a paint carrying alpha onto a new bitmap of the same size; null src
	 * gives null.
	 */
	public Bitmap alphaBitmap(Bitmap src, int alpha) {
		Bitmap bitmap = null;
		if (src != null) {
			bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			// Paint alpha takes 0 (transparent) to 255 (opaque). The target keeps an alpha channel.
			paint.setAlpha(alpha);
			canvas.drawBitmap(src, new Matrix(), paint);
		}
		return bitmap;
	}

	public interface OnMoveGhostWhenLongTouchListener {
		public void onLeave(View view, float xInScreen, float yInScreen);

		public void onTouchDown(View view, float xInScreen, float yInScreen);

		public void onClick(View view);

		public void onLongHold(View view);
	}

	/**
	 * root must be a RelativeLayout holding an ImageView with ghostId that uses RelativeLayout
	 * params. With isMoveEnable, a long press shows the ghost with the view's snapshot at the
	 * view's position in root and drags it under the finger; UP hides it and reports onLeave after
	 * a long press, otherwise onClick. The touch listener returns false so long-click detection
	 * still runs.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void moveGhostWhenLongTouch(final View view,
			final RelativeLayout root, final int ghostId,
			final OnMoveGhostWhenLongTouchListener listener,
			final boolean isMoveEnable, final int focusBgId) {
		class Mover {
			private float x, y;
			private float originX;
			private float originY;
			private ImageView ghost;
			private boolean isInLong;
		}
		;
		final Mover mover = new Mover();
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mover.ghost = (ImageView) root.findViewById(ghostId);
				mover.x = event.getRawX();
				mover.y = event.getRawY();
				LayoutParams lp = (LayoutParams) mover.ghost
						.getLayoutParams();
				// Compared unmasked, so secondary-pointer actions fall through here too.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mover.ghost.setVisibility(View.GONE);
					if (listener != null) {
						if (mover.isInLong) {
							listener.onLeave(v, mover.x, mover.y);
							mover.isInLong = false;
						} else {
							listener.onClick(v);
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					if (listener != null) {
						listener.onTouchDown(v, mover.x, mover.y);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Runs on every MOVE, using the finger-to-ghost offset saved by the last long
					// press; the ghost is only visible after a long press.
					lp.leftMargin = (int) (mover.x - mover.originX);
					lp.topMargin = (int) (mover.y - mover.originY);
					mover.ghost.setLayoutParams(lp);
					break;
				}
				return false;
			}
		});
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isMoveEnable) {
					if (listener != null) {
						listener.onLongHold(v);
					}
					mover.isInLong = true;
					mover.ghost.setVisibility(View.VISIBLE);
					// -1 means no focus background. The focus background is applied before the
					// snapshot so the ghost shows it, and the view itself is then cleared to
					// transparent.
					if (focusBgId != -1) {
						v.setBackgroundResource(focusBgId);
					}
					mover.ghost.setImageBitmap(ViewTool.getInstance()
							.getViewBitmap(v, true));
					v.setBackgroundColor(Color.TRANSPARENT);
					LayoutParams lp = (LayoutParams) mover.ghost
							.getLayoutParams();
					int[] dimens = ViewTool.getInstance().getLeftTop(v, root);
					lp.leftMargin = dimens[0];
					lp.topMargin = dimens[1];
					mover.ghost.setLayoutParams(lp);
					// Offset between finger and ghost corner: raw (300, 500) with margins (250,
					// 420) gives (50, 80), so a later finger at (320, 540) puts the ghost at (270,
					// 460).
					mover.originX = mover.x - lp.leftMargin;
					mover.originY = mover.y - lp.topMargin;
				}
				return true;
			}
		});
	}

	/**
	 * 在原位置上产生一个虚影
	 * 
	 * @param view
	 * @return
	 */
	public ImageView getGhost(View view) {
		// Places the ghost over the view's estimated on-screen position.
		int[] dimens = ViewTool.getInstance().getLeftTopOnScreen(view);
		return getGhost(view, dimens[0], dimens[1]);
	}

	/**
	 * Adds a separate window containing an ImageView with the view's snapshot, top-left anchored
	 * at (x, y). Because it is neither focusable nor touchable, input passes to what lies beneath;
	 * it stays until removed through the WindowManager.
	 */
	public ImageView getGhost(View view, int x, int y) {
		Activity activity = ToolContext.getInstance().getActivity();
		WindowManager windowManager;
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams s_windowParams = new WindowManager.LayoutParams();
		s_windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		s_windowParams.x = x;
		s_windowParams.y = y;
		s_windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		s_windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		s_windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		// 0 means no window animation resource.
		s_windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(getViewBitmap(view, true));
		windowManager.addView(imageView, s_windowParams);
		return imageView;
	}

	/**
	 * Centres the dialog window and applies the given animation style; a null dialog is ignored.
	 */
	public void animateDialog(Dialog dialog, int res) {
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(res);
		}
	}

	public interface OnHandDrawListener {
		public void onOnceDrawBegin(View view);

		public void onOnceDrawFinish(View view, int l, int t, int r, int b);
	}

	/**
	 * Sets a copy of the view's snapshot as its background and draws strokes onto that bitmap, so
	 * they show on the view. One Path grows across every gesture, so each drawPath repaints
	 * earlier strokes too. Each stroke's bounding box in view coordinates goes to
	 * onOnceDrawFinish.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void handDraw(Context context, final View view, int strokeWidth,
			int strokeColor, final OnHandDrawListener onHandDrawListener) {
		if (view != null) {
			Bitmap bitmap = ViewTool.getInstance().getViewBitmap(view, true);
			bitmap = Bitmap.createBitmap(bitmap);
			final Canvas canvas = new Canvas(bitmap);
			final Paint paint = new Paint();
			paint.setColor(strokeColor);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(strokeWidth);

			final Path path = new Path();
			view.setOnTouchListener(new OnTouchListener() {
				private float oldX, oldY;
				private float maxX, maxY, minX, minY;

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					int action = e.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						oldX = e.getX();
						oldY = e.getY();
						maxX = oldX;
						minX = oldX;
						maxY = oldY;
						minY = oldY;
						path.moveTo(oldX, oldY);
						if (onHandDrawListener != null) {
							onHandDrawListener.onOnceDrawBegin(view);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float x = e.getX();
						float y = e.getY();

						if (x > maxX) {
							maxX = x;
						}
						if (x < minX) {
							minX = x;
						}
						if (y > maxY) {
							maxY = y;
						}
						if (y < minY) {
							minY = y;
						}

						// 当手指移动的时候。绘制路径
						if (Math.abs(x - oldX) >= 4 || Math.abs(y - oldY) >= 4) {
							path.quadTo(oldX, oldY, (x + oldX) / 2,
									(y + oldY) / 2);
							oldX = x;
							oldY = y;
							canvas.drawPath(path, paint);
							view.invalidate();
						}

						break;
					case MotionEvent.ACTION_UP:
						// 当手离开的时候，在原图上绘制最后一条线
						path.lineTo(oldX, oldY);
						canvas.drawPath(path, paint);
						view.invalidate();
						if (onHandDrawListener != null) {
							// The box spans every MOVE point, even those skipped by the 4 px test,
							// and excludes stroke width.
							onHandDrawListener.onOnceDrawFinish(view,
									(int) minX, (int) minY, (int) maxX,
									(int) maxY);
						}
						break;
					}
					return true;
				}
			});

			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * Groups strokes that follow one another quickly into one drawing. Each stroke's end widens a
	 * shared box and posts the finish runnable after waitTime; the next stroke's start cancels it.
	 * After a pause of waitTime the subclass gets the view cropped to the box padded by
	 * strokeWidth, and the box resets. handDraw is then installed again over a fresh snapshot.
	 */
	public abstract static class BigHandDrawer implements OnHandDrawListener {
		private Context context;
		View view;
		int strokeWidth;
		private int color;
		private long waitTime;
		private Handler handler;
		/**
		 * Captured when the first stroke begins, so recoveryView can restore the pre-drawing look.
		 */
		private Bitmap originalBitmap;
		/**
		 * -1 in these four means no stroke in the current group yet.
		 */
		int l = -1;
		int t = -1;
		int r = -1;
		int b = -1;

		public BigHandDrawer(Context context, Handler handler, View view,
				int strokeWidth, int color, long waitTime) {
			super();
			this.context = context;
			this.handler = handler;
			this.view = view;
			this.strokeWidth = strokeWidth;
			this.color = color;
			this.waitTime = waitTime;
		}

		private Runnable onceBigDrawFinishRunnable = new Runnable() {
			@Override
			public void run() {
				// Padding covers the stroke width: box (40, 60, 120, 90) with width 5 crops (35,
				// 55, 125, 95), clamped to the view by getViewBitmap.
				onOnceBigDrawFinish(ViewTool.getInstance().getViewBitmap(view,
						(l - strokeWidth), (t - strokeWidth),
						(r + strokeWidth), (b + strokeWidth)));
				l = -1;
				t = -1;
				r = -1;
				b = -1;
				handDraw();
			}
		};

		/**
		 * Must be called to start drawing; it replaces the view's touch listener and background.
		 */
		public void handDraw() {
			ViewTool.getInstance().handDraw(context, view, strokeWidth, color,
					this);
		}

		/**
		 * Stops input only; the drawn background stays.
		 */
		public void stopHandDraw() {
			view.setOnTouchListener(null);
		}

		protected abstract void onOnceBigDrawBegin();

		protected abstract void onOnceBigDrawFinish(Bitmap element);

		@Override
		public void onOnceDrawBegin(View v) {
			if (originalBitmap == null) {
				originalBitmap = ViewTool.getInstance()
						.getViewBitmap(v, true);
			}
			handler.removeCallbacks(onceBigDrawFinishRunnable);
			onOnceBigDrawBegin();
		}

		@Override
		public void onOnceDrawFinish(View view, int l, int t, int r, int b) {
			// Takes the smallest left and top and the largest right and bottom over the group.
			if (this.l == -1) {
				this.l = l;
			} else {
				if (l < this.l) {
					this.l = l;
				}
			}
			if (this.t == -1) {
				this.t = t;
			} else {
				if (t < this.t) {
					this.t = t;
				}
			}
			if (this.r == -1) {
				this.r = r;
			} else {
				if (r > this.r) {
					this.r = r;
				}
			}
			if (this.b == -1) {
				this.b = b;
			} else {
				if (b > this.b) {
					this.b = b;
				}
			}
			// Because each stroke start removes the pending post, at most one is waiting between
			// strokes.
			handler.postDelayed(onceBigDrawFinishRunnable, waitTime);
		}

		/**
		 * originalBitmap stays null until the first stroke begins.
		 */
		public void recoveryView() {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
					originalBitmap));
		}
	}

	/**
	 * The view's parent must be a ViewGroup for the cast.
	 */
	public float[] getTouchXY(View component, float rawX, float rawY) {
		return getTouchXY((ViewGroup) component.getParent(), rawX, rawY);
	}

	/**
	 * Subtracts the parent's estimated on-screen top-left from raw coordinates: raw (200, 400)
	 * with the parent at (0, 150) gives (200, 250). A null parent gives (0, 0).
	 */
	public float[] getTouchXY(ViewGroup father, float rawX, float rawY) {
		float[] xy = new float[2];
		if (father != null) {
			int[] listViewDimen = ViewTool.getInstance().getLeftTopOnScreen(
					father);
			xy[0] = rawX - listViewDimen[0];
			xy[1] = rawY - listViewDimen[1];
		}
		return xy;
	}

	/**
	 * Matches the exact class only, not subclasses, and returns null when no ancestor matches.
	 */
	public View getParent(View view, Class<? extends ViewGroup> clazz) {
		View p = null;
		if (view != null) {
			do {
				p = view.getParent() instanceof View ? (View) view.getParent() : null;
				if (p != null && p.getClass() == clazz) {
					return p;
				}
				view = p;
			} while (p != null);
		}
		return p;
	}

	public interface FlipListener {
		/**
		 * 触发翻转事件
		 * 
		 * @param isLeft
		 *            向左翻转，否则向右
		 */
		public void onFlipHorizontal(boolean isLeft);

		/**
		 * isUp is true when the release is above the press point, its raw y smaller.
		 */
		public void onFlipVertical(boolean isUp);
	}

	/**
	 * onDoubleClick is called only by the click and scale listener; the other gesture listeners
	 * call onClick alone.
	 */
	public interface OnClickListener {
		public void onClick(MotionEvent event);

		public void onDoubleClick();
	}

	/**
	 * Called after every event in the matrix listener, so the caller can apply the edited matrix.
	 */
	public interface OnPostTouchListener {
		public void onPostTouch();
	}
}
