/*
 * Wraps the legacy android.hardware.Camera API for one Activity. The constructor lists the front
 * and back camera ids, reset and next choose the current one, and startPreview opens it and hooks
 * a SurfaceView so preview starts once the surface exists. On surface creation the camera gets its
 * display, orientation, auto flash and picture size before preview begins; on destruction it is
 * released. takePhoto turns the captured bytes into a mirrored, rotated Bitmap for the listener.
 * The camera field is shared by all methods and is null whenever no camera is held.
 */
package com.ql.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
public class CameraTool {

	public static final int FLASH_MODE_ON = 0;
	public static final int FLASH_MODE_OFF = 1;
	public static final int FLASH_MODE_AUTO = 2;

	// Callbacks for the caller: a finished photo as a Bitmap, and the first preview frame after
	// preview starts.
	public interface CameraToolListener {
		void onPictureTaken(Bitmap bitmap);

		void onStartPreiview();
	}

	private List<Integer> cameraIds = new ArrayList<Integer>();
	// Position of the current camera in cameraIds, kept in step with cameraIndex so next can
	// cycle.
	private int cameraIdIndex = -1;
	// Camera id passed to Camera.open and getCameraInfo, or -1 when no camera exists.
	private int cameraIndex = -1;
	private int cameraFrontId = -1;
	private int cameraBackId = -1;
	private Camera camera;
	// Set by the postview callback in takePhoto so the later JPEG callback skips a second
	// delivery; that JPEG callback clears it again.
	private boolean isPostviewCallbackUse = false;
	private SurfaceView sv;
	private Activity activity;
	private Callback callback;
	private CameraToolListener listener;
	// Last display orientation in degrees given to the camera.
	private int rotate;

	public CameraTool(Activity activity) {
		this.activity = activity;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// Ids are visited in ascending order, so when several cameras face the same way the
		// highest id of each facing ends up in cameraFrontId or cameraBackId, while every front or
		// back id goes into cameraIds.
		for (int camId = 0; camId < cameraCount; camId++) {
			Camera.getCameraInfo(camId, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraFrontId = camId;
				cameraIds.add(camId);
			} else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraBackId = camId;
				cameraIds.add(camId);
			}
		}
		reset();
	}

	public void reset() {
		// Prefers the back camera. With no camera at all, cameraIndex stays -1 and indexOf(-1)
		// gives -1 as well.
		cameraIndex = isHaveBackCamera() ? cameraBackId : cameraFrontId;
		cameraIdIndex = cameraIds.indexOf(cameraIndex);
	}

	public boolean isHaveFrontCamera() {
		return cameraFrontId != -1;
	}

	public boolean isHaveBackCamera() {
		return cameraBackId != -1;
	}

	public boolean isHaveFrontBackCamera() {
		return cameraFrontId != -1 && cameraBackId != -1;
	}

	public boolean isHaveCamera() {
		return !cameraIds.isEmpty();
	}

	public boolean isCameraFrontType() {
		return cameraIndex == cameraFrontId;
	}

	public void startPreview(SurfaceView sv) {
		try {
			// An already open camera is reused; an open failure is only logged and camera stays
			// null, so the surface callback later starts nothing.
			if (camera == null) {
				camera = Camera.open(cameraIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.sv = sv;
		if (sv != null) {
			SurfaceHolder sh = sv.getHolder();
			callback = new Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Printer.instance.println("surface destroy");
					release();
					// Unregisters this callback from the holder once the surface is gone, after
					// the camera has been released.
					holder.removeCallback(callback);
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					Printer.instance.println("surface create");
					// Both the camera and the surface must exist; otherwise the preview is not
					// started.
					if (camera != null && sh.getSurface() != null) {

						try {
							camera.setPreviewDisplay(holder);
							setDisplayOrientation();
							setFlashMode(FLASH_MODE_AUTO);
							setPictureSize();
							// The one-shot callback fires on the first preview frame only, telling
							// the listener that frames are arriving.
							camera.setOneShotPreviewCallback(new PreviewCallback() {
								@Override
								public void onPreviewFrame(byte[] data, Camera camera) {
									if (listener != null) {
										listener.onStartPreiview();
									}
								}
							});
							camera.startPreview();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					Printer.instance.println("surface changed");
				}
			};
			sh.addCallback(callback);
			sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}

	private void setPictureSize() {
		Parameters parameters = camera.getParameters();
		List<Camera.Size> pssize = parameters.getSupportedPictureSizes();
		if (pssize != null) {
			if (pssize.size() > 0) {
				// Heights go into an array for sorting and into a map from height to width; when
				// two sizes share a height the later width wins.
				int[] hptmaxz = new int[pssize.size()];
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int i = 0; i < pssize.size(); i++) {
					Camera.Size size = pssize.get(i);
					int height = size.height;
					int width = size.width;
					hptmaxz[i] = height;
					map.put(height, width);
				}
				Arrays.sort((int[]) hptmaxz);
				Printer.instance.println("picture width:" + String.valueOf(map.get(hptmaxz[0])));
				Printer.instance.println("picture height" + hptmaxz[0]);
				// Sorting ascending and taking index 0 picks the smallest height: for 640x480,
				// 1280x720 and 1920x1080 the heights sort to 480, 720, 1080, so 640x480 is chosen.
				parameters.setPictureSize(map.get(hptmaxz[0]), hptmaxz[0]);
			}
		}
		// Parameters are written back even when no sizes were reported.
		camera.setParameters(parameters);
	}

	public void setDisplayOrientation() {
		if (camera != null) {
			Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraIndex, info);
			int rotation = DeviceTool.getInstance().getDisplayRotation(activity);
			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front example: sensor orientation 270 with display rotation 0 gives 270, then
				// 360 - 270 = 90.
				rotate = (info.orientation + degrees) % 360;
				rotate = (360 - rotate) % 360; // compensate the mirror
			} else { // back-facing
				// Back example: sensor 90 with display at 90 gives (90 - 90 + 360) % 360 = 0;
				// adding 360 keeps the value non-negative before the modulo.
				rotate = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(rotate);
		}

	}

	@SuppressLint("DefaultLocale")
	public void takePhoto() {
		if (camera != null) {
			// With four arguments the callbacks are shutter, raw, postview and JPEG; the API
			// delivers postview before JPEG, which the shared flag relies on.
			camera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(final byte[] data, Camera camera) {
					// This postview path handles the picture only when data arrived and the model
					// name lacks "htc"; otherwise the JPEG callback below does.
					if (data != null && !Build.MODEL.toLowerCase().contains("htc")) {
						isPostviewCallbackUse = true;
						Bitmap bitmap = null;
						Camera.Parameters parameters = camera.getParameters();
						int format = parameters.getPreviewFormat();
						// YUV preview formats go through ViewTool's decodeYUV420SP into an int
						// pixel array sized like the data, then become an RGB_565 bitmap of the
						// preview size; JPEG or RGB_565 bytes are decoded directly.
						if( format == ImageFormat.NV21 || format == ImageFormat.YUY2 ){
							int w = parameters.getPreviewSize().width;    
				            int h = parameters.getPreviewSize().height;

				            int[] i = new int[data.length];
				            ViewTool.getInstance().decodeYUV420SP(i, data, w, h);
				            bitmap = Bitmap.createBitmap(i, w, h, Bitmap.Config.RGB_565);
						}else  if( format == ImageFormat.JPEG || format == ImageFormat.RGB_565 ){
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);	
						}
						
						
						Matrix matrix = new Matrix();
						// Any camera other than the back one is flipped horizontally with scale
						// -1, then the image is rotated by the angle from getPreviewRotation.
						matrix.postScale(cameraIndex == cameraBackId ? 1 : -1, 1);
						matrix.postRotate(getPreviewRotation());
						bitmap = Bitmap
								.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						if (listener != null) {
							listener.onPictureTaken(bitmap);
						}
					}

				}
			}, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					if (!isPostviewCallbackUse) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						Matrix matrix = new Matrix();
						matrix.postScale(cameraIndex == cameraBackId ? 1 : -1, 1);
						matrix.postRotate(getPreviewRotation());
						bitmap = Bitmap
								.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						if (listener != null) {
							listener.onPictureTaken(bitmap);
						}
					}
					// Cleared on every JPEG delivery so the next photo starts without the postview
					// flag.
					isPostviewCallbackUse = false;
				}
			});
		}

	}

	public float getPreviewRotation() {
		// Maps the display rotation to a fixed angle: 0 gives 90, 90 and 180 give 0, 270 gives
		// 180.
		float rotation = 0;
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraIndex, info);
		int displayRotatio = DeviceTool.getInstance().getDisplayRotation(activity);
		switch (displayRotatio) {
		case Surface.ROTATION_0:
			rotation = 90;
			break;
		case Surface.ROTATION_90:
			rotation = 0;
			break;
		case Surface.ROTATION_180:
			rotation = 0;
			break;
		case Surface.ROTATION_270:
			rotation = 180;
			break;
		}
		return rotation;
	}

	public void next() {
		// Cycles through cameraIds: with ids [0, 1] and index 1, the index becomes 2 % 2 = 0 and
		// camera 0 is chosen. It needs at least one id, and a camera already open is not closed
		// here.
		cameraIdIndex++;
		cameraIdIndex %= cameraIds.size();
		cameraIndex = cameraIds.get(cameraIdIndex);
	}

	public SurfaceView nextSv(Context context) {
		SurfaceView nsv = null;
		// Puts a new SurfaceView of the old one's size at the same child position in the same
		// parent. this.sv is not updated, so the caller passes the returned view to startPreview
		// or setSv; returns null when no view was set.
		if (sv != null) {
			nsv = new SurfaceView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(sv.getWidth(), sv.getHeight());
			nsv.setLayoutParams(lp);
			ViewGroup parent = (ViewGroup) sv.getParent();
			int index = parent.indexOfChild(sv);
			parent.removeView(sv);
			parent.addView(nsv, index);
		}
		return nsv;
	}

	public void setFlashMode(int FlashMode) {
		// Flash is set only for the back camera; any unknown mode value falls to off.
		if (camera != null && cameraIndex == cameraBackId) {
			String mode = null;
			switch (FlashMode) {
			case FLASH_MODE_AUTO:
				mode = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			case FLASH_MODE_OFF:
				mode = Camera.Parameters.FLASH_MODE_OFF;
				break;
			case FLASH_MODE_ON:
				mode = Camera.Parameters.FLASH_MODE_ON;
				break;
			default:
				mode = Camera.Parameters.FLASH_MODE_OFF;
				break;
			}
			Camera.Parameters ps = camera.getParameters();
			ps.setFlashMode(mode);
			camera.setParameters(ps);
		}

	}

	public void focus() {
		// Needs an open camera; camera is used here without a null check.
		camera.autoFocus(null);
	}

	public void setListener(CameraToolListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		boolean isValid = false;
		try {
			// Probes by opening and at once releasing the camera; when a camera is already held
			// the method returns false without probing.
			if (camera == null) {
				camera = android.hardware.Camera.open(cameraIndex);
				release();
				isValid = true;
			}
		} catch (Exception e) {
			isValid = false;
			e.printStackTrace();
		}
		return isValid;
	}

	public void release() {
		if (camera != null) {
			try {
				camera.release();
				// The field is cleared only after release succeeds.
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void setSv(SurfaceView sv) {
		this.sv = sv;
	}

	public SurfaceView getSv() {
		return sv;
	}

}
