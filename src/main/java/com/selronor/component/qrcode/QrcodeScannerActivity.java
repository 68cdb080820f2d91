/*
 * Camera QR code scanner screen. onResume opens the camera at once if the preview surface exists,
 * and otherwise waits for surfaceCreated. initCamera opens the driver, maps the on-screen crop
 * frame into camera pixels, stores them in the crop fields and creates a CaptureActivityHandler.
 * handleDecodeResult vibrates when enabled, then returns selronor, http or https text as the
 * activity result or shows any other text in a dialog. onPause quits the handler and closes the
 * camera.
 */
package com.selronor.component.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selronor.component.R;
import com.selronor.component.base.BackPressHandler;
import com.selronor.component.base.BaseActivity;
import com.selronor.component.dialog.AlertDialog;
import com.selronor.component.qrcode.camera.CameraManager;
import com.selronor.component.views.AppTitleBar;

import java.io.IOException;

/**
 * 二维码扫描类
 */
public class QrcodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Whether the preview surface exists, so onResume knows whether to open the camera directly or
     * wait for surfaceCreated.
     */
    private boolean hasSurface;
    boolean vibrateEnabled;
    private boolean playBeep;
    private CaptureActivityHandler captureHandler;
    private InactivityTimer inactivityTimer;
    /**
     * Crop rectangle in camera-resolution pixels, filled by initCamera and zero until then.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private RelativeLayout captureContainer = null;
    private RelativeLayout cropLayout = null;
    ImageView scanLine;
    /**
     * Set true once initCamera has filled the crop fields.
     */
    private boolean isCropComputed = false;
    boolean active = true;


    public boolean isCropComputed() {
        return isCropComputed;
    }

    public void setCropComputed(boolean isCropComputed) {
        this.isCropComputed = isCropComputed;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        // Initialised here, before onResume or surfaceCreated can reach CameraManager.get.
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        // The line sweeps from one parent height above to one parent height below, 2 s per pass.
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 1.0f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(animation);
        AppTitleBar bar = (AppTitleBar) findViewById(R.id.titlebar);
        bar.setBackHandler(new BackPressHandler() {
            @Override
            public boolean handleBackPressed() {
                finish();
                return true;
            }
        });
        bar.setTitle(getString(R.string.check_qrcode));
        bar.setTitleColor(Color.WHITE);
        bar.setLeftImage(R.drawable.titlebar_back_white_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setBackgroundColor(Color.TRANSPARENT);
        Glide.get(this.getApplicationContext()).clearMemory();
        findViewById(R.id.tv_ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target is looked up by class name in this app's package, with no
                // compile-time reference to it.
                intent.setClassName(QrcodeScannerActivity.this, "com.selronor.lock.community.town.ar.VideoPlayback.VideoPlayback");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // Camera start is deferred to surfaceCreated.
            surfaceHolder.addCallback(this);
            // Push-buffer type is what camera preview needs on early Android versions; later
            // versions set it automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Recomputed on every resume: off whenever the ringer mode is silent or vibrate.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrateEnabled = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops decoding before the camera driver closes. The field is set to null so the next
        // initCamera builds a fresh handler.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        scanLine.clearAnimation();
        super.onDestroy();
    }

    public void handleDecodeResult(String result) {
        inactivityTimer.onActivity();
        beepAndVibrateDevice();
        processResult(result);
    }

    public void processResult(String result) {
        // Only the URI scheme is checked. Text with scheme https is returned as the result, while
        // plain digits have no scheme and go to the dialog.
        Uri uri = Uri.parse(result);
        String uriScheme = uri.getScheme();
        if ((TextUtils.equals(uriScheme, "selronor") || TextUtils.equals("http", uriScheme) || TextUtils.equals("https", uriScheme))) {
            Intent intent = new Intent();
            intent.putExtra("qrcode_result", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            AlertDialog alertDialog = new AlertDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.qrcode_dialog_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.qrcode_content);
            tv.setText(result);
            alertDialog.setContentView(view);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After the dialog closes, the preview restarts 2 s later, if decoding runs.
                    if (captureHandler != null) {
                        captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
                    }
                }
            });
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // Width takes the resolution's y and height its x. Each crop edge is scaled by camera
            // size over container size, multiplying before dividing to limit truncation. For
            // example, with a 1920x1080 resolution and a 720 px wide container, a crop left of 180
            // px maps to 180 * 1080 / 720 = 270.
            int width = point.y;
            int height = point.x;
            int x = cropLayout.getLeft() * width / captureContainer.getWidth();
            int y = cropLayout.getTop() * height / captureContainer.getHeight();
            int cropWidth = cropLayout.getWidth() * width / captureContainer.getWidth();
            int cropHeight = cropLayout.getHeight() * height / captureContainer.getHeight();
            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            setCropComputed(true);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept; onPause clears it, so each resume builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, null, null, "", CameraManager.get());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guard so a repeated callback does not open the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The capture handler, which is null before the camera starts and after a pause.
     */
    public Handler getHandler() {
        return captureHandler;
    }


    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void beepAndVibrateDevice() {
        // Vibrates for 200 ms per decode; vibrateEnabled is set back to true on each resume.
        if (vibrateEnabled) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
    }
}
