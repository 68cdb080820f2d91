/*
 * Feeds built camera preview frames into the QR scanner activity and checks what it does with the
 * decoded text. frameOf draws a ZXing-encoded code into a blank NV21 frame where the scanner
 * crops, scan hands that frame to the shadow camera's preview callback, and waitFor lets the
 * decode reach the main looper. The test fires surfaceCreated by hand first, so the camera opens
 * and the crop rectangle is computed before any frame is sent.
 */
package com.selronor.component.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selronor.component.R;
import com.selronor.component.qrcode.camera.CameraManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrcodeScannerActivityTest {

    /**
     * A landscape NV21 preview frame of the camera that shows the text's QR code upright (as the
     * screen does) inside the scanner's crop rectangle.
     */
    private static byte[] frameOf(String text, QrcodeScannerActivity activity) throws Exception {
        // The frame size is the camera resolution CameraManager chose, which exists only after the
        // surface was created.
        Point resolution = CameraManager.get().getCameraResolution();
        int width = resolution.x;
        int height = resolution.y;
        // A square code sized to the smaller side of the crop, so it fits inside the rectangle.
        int side = Math.min(activity.getCropWidth(), activity.getCropHeight());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane followed by interleaved chroma at quarter resolution,
        // width*height*3/2 bytes; 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Y bytes set to 255 make the frame white, and the chroma bytes after width*height set to
        // 128 are neutral.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                if (code.get(col, row)) {
                    // upright pixel (column c, row r) is camera pixel (x r, y height-1-c)
                    int c = activity.getCropLeft() + col;
                    int r = activity.getCropTop() + row;
                    // Dark pixels have Y 0; with height 480, upright column 0, row 10 becomes
                    // camera row 479, column 10.
                    frame[r + (height - 1 - c) * width] = 0;
                }
            }
        }
        return frame;
    }

    private static void scan(String text, QrcodeScannerActivity activity) throws Exception {
        // The camera is read from CameraManager by reflection so its shadow can deliver the frame.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frameOf(text, activity));
    }

    /** Runs the main looper until the condition holds, giving worker threads real time too. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void otherTextShowsInTheDialogThenAnHttpCodeIsReturned() throws Exception {
        QrcodeScannerActivity activity = Robolectric.buildActivity(QrcodeScannerActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Calls each registered callback's surfaceCreated by hand, standing in for the surface
        // appearing.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(activity.isCropComputed());

        scan("taxi ride 42", activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Non-http text is shown in the dialog's qrcode_content, and the activity keeps running.
        assertEquals("taxi ride 42", ((TextView) dialog.findViewById(R.id.qrcode_content)).getText().toString());
        assertTrue(!activity.isFinishing());

        // closing the dialog restarts the scan two seconds later
        dialog.dismiss();
        // 2100 ms of looper time passes the two-second restart delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        scan("http://example.com/order/7", activity);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The http text ends the scanner and comes back with RESULT_OK in the "qrcode_result"
        // extra.
        assertEquals("http://example.com/order/7", shadowOf(activity).getResultIntent().getStringExtra("qrcode_result"));
    }
}
