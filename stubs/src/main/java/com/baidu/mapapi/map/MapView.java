/* Stand-in for the Baidu map SDK (not on Maven Central): the map view. It draws a plain tile grid (Web
 * Mercator, 256dp tiles at zoom 0), the overlays (markers with their drawable, lines), the location dot
 * and the info window view; a drag pans the map and a tap hits the top marker under it or the map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
	private final float density;
	private final int touchSlop;
	private View infoView;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map = new BaiduMap(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				map.loaded();
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing runs in the background to pause. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	/** The map tells no listener anything afterwards. */
	public void onDestroy() {
		map.destroy();
		showInfoWindow(null);
	}

	// --- projection: world pixels of a zoom level, the map's target at the view's centre ---

	static double worldX(double longitude, double worldSize) {
		return (longitude + 180) / 360 * worldSize;
	}

	static double worldY(double latitude, double worldSize) {
		double phi = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * worldSize;
	}

	float tileSize() {
		return 256 * density;
	}

	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	private double worldSize() {
		return tileSize() * Math.pow(2, map.zoom());
	}

	private PointF toScreen(LatLng p) {
		double size = worldSize();
		LatLng t = map.target();
		return new PointF((float) (mapWidth() / 2.0 + worldX(p.longitude, size) - worldX(t.longitude, size)),
				(float) (mapHeight() / 2.0 + worldY(p.latitude, size) - worldY(t.latitude, size)));
	}

	private LatLng fromScreen(float x, float y) {
		double size = worldSize();
		LatLng t = map.target();
		double wx = worldX(t.longitude, size) + x - mapWidth() / 2.0;
		double wy = worldY(t.latitude, size) + y - mapHeight() / 2.0;
		double longitude = wx / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(latitude, longitude);
	}

	// --- drawing ---

	void redraw() {
		invalidate();
		if (infoView != null) {
			requestLayout();
		}
	}

	private Drawable icon(BitmapDescriptor descriptor) {
		if (descriptor == null || descriptor.recycled) {
			return null;
		}
		Drawable d = icons.get(descriptor.resourceId);
		if (d == null) {
			try {
				d = getResources().getDrawable(descriptor.resourceId);
			} catch (Resources.NotFoundException e) {
				return null;
			}
			icons.put(descriptor.resourceId, d);
		}
		return d;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(0xFFF2EFE9);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0xFFD8D3C8);
		double size = worldSize();
		double step = tileSize();
		double left = worldX(map.target().longitude, size) - w / 2.0;
		double top = worldY(map.target().latitude, size) - h / 2.0;
		for (double x = Math.ceil(left / step) * step - left; x < w; x += step) {
			canvas.drawLine((float) x, 0, (float) x, h, paint);
		}
		for (double y = Math.ceil(top / step) * step - top; y < h; y += step) {
			canvas.drawLine(0, (float) y, w, (float) y, paint);
		}
		for (Overlay overlay : map.overlays()) {
			if (overlay instanceof Polyline) {
				drawLine(canvas, (Polyline) overlay);
			} else if (overlay instanceof Marker) {
				drawMarker(canvas, (Marker) overlay);
			}
		}
		if (map.myLocationShown()) {
			MyLocationData data = map.myLocationData();
			PointF p = toScreen(new LatLng(data.latitude, data.longitude));
			double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(data.latitude)) / size;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x333A6EE8);
			canvas.drawCircle(p.x, p.y, (float) (data.accuracy / metresPerPixel), paint);
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 8 * density, paint);
			paint.setColor(0xFF3A6EE8);
			canvas.drawCircle(p.x, p.y, 6 * density, paint);
		}
	}

	private void drawLine(Canvas canvas, Polyline line) {
		Path path = new Path();
		List<LatLng> points = line.points;
		for (int i = 0; i < points.size(); i++) {
			PointF p = toScreen(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5 * density);
		paint.setColor(line.color);
		canvas.drawPath(path, paint);
	}

	private void drawMarker(Canvas canvas, Marker marker) {
		PointF p = toScreen(marker.position);
		Drawable d = icon(marker.icon);
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int iw = d.getIntrinsicWidth();
			int ih = d.getIntrinsicHeight();
			d.setBounds((int) (p.x - iw / 2f), (int) (p.y - ih), (int) (p.x + iw / 2f), (int) p.y);
			d.draw(canvas);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFE8483A);
			canvas.drawCircle(p.x, p.y - 8 * density, 8 * density, paint);
		}
	}

	/** The top marker whose image (or dot) covers the point, or null. */
	private Marker markerAt(float x, float y) {
		List<Overlay> overlays = map.overlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlays.get(i);
			PointF p = toScreen(marker.position);
			Drawable d = icon(marker.icon);
			float halfWidth = 8 * density;
			float height = 16 * density;
			if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				halfWidth = d.getIntrinsicWidth() / 2f;
				height = d.getIntrinsicHeight();
			}
			float slop = 4 * density;
			if (x >= p.x - halfWidth - slop && x <= p.x + halfWidth + slop
					&& y >= p.y - height - slop && y <= p.y + slop) {
				return marker;
			}
		}
		return null;
	}

	/** Like the real map, takes all the room it may have, also when asked to wrap its content. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(fill(widthMeasureSpec), fill(heightMeasureSpec));
	}

	private static int fill(int measureSpec) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
			return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY);
		}
		return measureSpec;
	}

	// --- info window ---

	void showInfoWindow(InfoWindow infoWindow) {
		if (infoView != null) {
			removeView(infoView);
			infoView = null;
		}
		if (infoWindow != null) {
			infoView = infoWindow.view;
			addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow infoWindow = map.infoWindow();
		if (infoView != null && infoWindow != null) {
			PointF p = toScreen(infoWindow.position);
			int w = infoView.getMeasuredWidth();
			int h = infoView.getMeasuredHeight();
			int x = (int) (p.x - w / 2f);
			int y = (int) (p.y - h - infoWindow.yOffset);
			infoView.layout(x, y, x + w, y + h);
		}
	}

	// --- touch ---

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only one finger is followed, so there is no pinch or double-tap zoom, rotation, tilt or
		// fling, all of which the real map view handles.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				dragging = true;
				map.dragStarted();
			}
			if (dragging) {
				map.dragTo(fromScreen(mapWidth() / 2f + lastX - event.getX(), mapHeight() / 2f + lastY - event.getY()));
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.dragFinished();
			} else {
				map.tapped(markerAt(event.getX(), event.getY()), fromScreen(event.getX(), event.getY()));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.dragFinished();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
