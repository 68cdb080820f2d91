/*
 * A process-wide camera holder, created once by init and fetched with get. openDriver opens the
 * camera, picks a preview size near the screen's shape and sets focus and torch. startPreview must
 * then run before requestPreviewFrame does anything. Each request arms a one-shot callback that
 * delivers one frame to one handler and then clears it, so every further frame needs a new
 * request. stopPreview and closeDriver drop any pending request, and closeDriver releases the
 * camera.
 */
package com.selronor.component.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the QR scanner: opens it on a preview surface in portrait, starts and stops the
 * preview and hands single preview frames (NV21) to a handler on request.
 */
public final class CameraManager {
    /**
     * This holds the context from the first init call; later init calls keep that first instance
     * and its context.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null) {
                // The handler is cleared before the send, so a frame that arrives without a fresh
                // request is dropped.
                previewHandler = null;
                // The width and height are in the camera's landscape orientation, not the rotated
                // on-screen one.
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera on the surface, with the preview size nearest the screen's shape.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call is a no-op even when it passes a different surface.
        if (camera != null) {
            return;
        }
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = findPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        // Where continuous picture focus isn't supported, the camera's current focus mode stays.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The torch is lit only when the stored front-light preference is ON and the camera lists
        // torch mode.
        if (FrontLightMode.readPref(PreferenceManager.getDefaultSharedPreferences(context)) == FrontLightMode.ON
                && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        camera.setParameters(parameters);
        // Only the on-screen preview is turned by 90 degrees; frame bytes stay landscape, so
        // consumers must rotate them themselves.
        camera.setDisplayOrientation(90);
        cameraResolution = new Point(size.width, size.height);
    }

    private Camera.Size findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dividing the long side by the short side makes the ratio the same in either orientation;
        // for example, 1920x1080 gives about 1.778.
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        // The current size is the fallback. Float.MAX_VALUE makes the first supported size replace
        // it.
        Camera.Size best = parameters.getPreviewSize();
        float bestDistance = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float distance = Math.abs((float) size.width / size.height - screenRatio);
            // Ties go to the wider size. For example, at a ratio of 1.778, both 1280x720 and
            // 1920x1080 have distance 0, so 1920x1080 wins.
            if (distance < bestDistance || (distance == bestDistance && size.width > best.width)) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release so the pending callback and the previewing
            // flag are reset too.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The preview size in the camera's own (landscape) orientation.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a frame from arriving after the preview has
            // stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message {@code what} with the frame's width in
     * arg1, its height in arg2 and the NV21 bytes as obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // A request made while not previewing is dropped, and the handler never gets a message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            // Setting the callback again replaces any earlier request that has not been served,
            // including its handler and message code.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
