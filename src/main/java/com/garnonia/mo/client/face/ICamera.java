/*
 * Wraps one android.hardware.Camera. openCamera picks the front camera, or camera 0 when there is
 * none, and sets the preview size nearest the request; on any failure it logs and releases,
 * leaving mCamera null. startPreview and setPreviewCallback do nothing until a camera is open, and
 * closeCamera undoes both and may be called repeatedly. The intended order is open, then preview,
 * then close.
 */
package com.garnonia.mo.client.face;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.garnonia.mo.client.util.Logging;

import java.io.IOException;
import java.util.List;

/**
 * 前置摄像头的打开、预览和关闭（android.hardware.Camera）
 */
public class ICamera {

    private Camera mCamera;

    /**
     * 打开前置摄像头（没有前置时用第一个摄像头），预览尺寸取最接近width x height的一个
     */
    public void openCamera(int width, int height) {
        // Releases any camera already held first, since Camera.open fails while the device is
        // still in use.
        closeCamera();
        try {
            // Stays 0 when no camera faces front, so the first camera is used.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            Camera.Parameters params = mCamera.getParameters();
            // Example: for 640x480, a 1280x720 size scores 640+240=880 and 800x600 scores
            // 160+120=280, so 800x600 is chosen.
            Camera.Size size = getNearestSize(params.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            } else {
                // With no supported-size list the requested size is used as is; if the device
                // rejects it, setParameters throws and the catch below releases the camera.
                params.setPreviewSize(width, height);
            }
            mCamera.setParameters(params);
        } catch (Exception e) {
            Logging.w("open camera failed.", e);
            // Releasing on failure leaves mCamera null, so the later preview calls become no-ops.
            closeCamera();
        }
    }

    private static Camera.Size getNearestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null) {
            return null;
        }
        Camera.Size result = null;
        int best = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int diff = Math.abs(s.width - width) + Math.abs(s.height - height);
            // Strict less-than keeps the first of several sizes with equal distance.
            if (diff < best) {
                best = diff;
                result = s;
            }
        }
        return result;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            Logging.w("start preview failed.", e);
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            try {
                // The callback is cleared before stopping, so no frame is delivered to it once the
                // camera is released.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                Logging.w("close camera failed.", e);
            }
            // Cleared even when release threw, so the next openCamera does not try to close this
            // camera again.
            mCamera = null;
        }
    }
}
