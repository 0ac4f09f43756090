/* Small replacement for the zxing "Barcode Scanner" app's CaptureActivity (an Android app, not on Maven Central):
 * the camera (a device) hands preview frames, zxing core (com.google.zxing:core) decodes them on a background
 * thread, and the scanned text is opened as a link (ACTION_VIEW). Codes come from MessageHandler. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        MessageHandler {

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    decoding = false;
                    obtainMessage(MSG_RETURN_SCAN_RESULT, msg.obj).sendToTarget();
                    break;
                case MSG_DECODE_FAILED:
                    decoding = false;
                    sendEmptyMessage(MSG_RESTART_PREVIEW);
                    break;
                case MSG_RESTART_PREVIEW:
                    requestPreviewFrame();
                    break;
                case MSG_RETURN_SCAN_RESULT:
                    handleDecode((Result) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Only QR codes are looked for here. By default the zxing Barcode Scanner app also decodes
        // one-dimensional product and industrial codes and other two-dimensional formats.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DECODE:
                        Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                        if (result != null) {
                            handler.obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(MSG_DECODE_FAILED);
                        }
                        break;
                    case MSG_QUIT:
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        openCamera(hasSurface ? holder : null);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        decodeHandler.sendEmptyMessage(MSG_QUIT);
        decodeHandler = null;
        decodeThread = null;
        decoding = false;
        closeCamera();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "open camera failed", e);
            camera = null;
        }
        if (camera == null) {
            Log.w(TAG, "no camera");
            finish();
            return;
        }
        startPreview(holder);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            }
            camera.startPreview();
        } catch (IOException e) {
            Log.w(TAG, "start preview failed", e);
        }
        requestPreviewFrame();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestPreviewFrame() {
        if (camera != null && !decoding) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 相机交来的一帧（默认 NV21，亮度在前 width*height 字节）
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        if (data == null || decodeHandler == null || c == null || decoding) {
            return;
        }
        Camera.Size size = c.getParameters().getPreviewSize();
        if (size == null || size.width <= 0 || size.height <= 0 || data.length < size.width * size.height) {
            handler.sendEmptyMessage(MSG_RESTART_PREVIEW);
            return;
        }
        decoding = true;
        decodeHandler.obtainMessage(MSG_DECODE, size.width, size.height, data).sendToTarget();
    }

    private Result decode(byte[] data, int width, int height) {
        // The whole preview frame is decoded here. The zxing app crops each frame to the framing
        // rectangle drawn by its viewfinder.
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 扫描成功：以 VIEW 打开扫到的链接
     */
    protected void handleDecode(Result result) {
        String text = result.getText();
        Log.i(TAG, "scanned: " + text);
        // Every result is either opened as a link or shown in a toast. The zxing app instead hands
        // the result back to an activity that started it with its scan intent, and otherwise shows
        // a result screen.
        Uri uri = TextUtils.isEmpty(text) ? null : Uri.parse(text.trim());
        if (uri != null && uri.getScheme() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity for " + uri, e);
            }
        }
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        handler.sendEmptyMessageDelayed(MSG_RESTART_PREVIEW, 2000);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                camera.stopPreview();
                startPreview(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
