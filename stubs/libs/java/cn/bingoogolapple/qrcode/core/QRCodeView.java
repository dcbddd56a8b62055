/*
 * Stand-in for the QR scanner view (cn.bingoogolapple.qrcode.core.QRCodeView); no served version
 * has the callbacks the app implements. A camera preview whose frames are handed, one at a time, to
 * a decoder on a worker thread (processData in the subclass); the first decoded text goes to the
 * delegate on the main thread and stops spotting. Each frame's mean brightness tells the delegate
 * when the scene turns dark or light.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "QRCodeView";
    private static final int DARK_LUMA = 60;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final SurfaceView surfaceView;
    private Delegate delegate;
    private Camera camera;
    private boolean surfaceReady;
    private volatile boolean spotting;
    private volatile boolean decoding;
    private Boolean dark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // Only the camera preview is added here. The library's QRCodeView also lays a scan box
        // overlay (ScanBoxView) over the preview, which this stub never draws.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera if needed and starts decoding its frames. */
    public void startSpot() {
        if (camera == null) {
            try {
                camera = Camera.open();
                if (camera == null) throw new RuntimeException("no back camera");
                camera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera", e);
                camera = null;
                if (delegate != null) delegate.onScanQRCodeOpenCameraError();
                return;
            }
        }
        spotting = true;
        camera.setPreviewCallback(this);
        if (surfaceReady) startPreview(surfaceView.getHolder());
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview", e);
        }
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        decoder.shutdownNow();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || data == null || camera == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        brightness(data, width * height);
        // Brightness is checked on every frame, but a frame that arrives while another is decoding
        // is skipped, so at most one decode runs at a time.
        if (decoding) return;
        decoding = true;
        final byte[] frame = data.clone();
        decoder.execute(() -> {
            String text = null;
            try {
                text = processData(frame, width, height);
            } catch (RuntimeException e) {
                Log.w(TAG, "decode", e);
            }
            final String result = text;
            main.post(() -> {
                decoding = false;
                if (result != null && !result.isEmpty() && spotting && delegate != null) {
                    spotting = false;
                    delegate.onScanQRCodeSuccess(result);
                }
            });
        });
    }

    private void brightness(byte[] yuv, int pixels) {
        if (pixels <= 0 || yuv.length < pixels) return;
        long sum = 0;
        int n = 0;
        for (int i = 0; i < pixels; i += 10, n++) sum += yuv[i] & 0xFF;
        // The mean of every tenth Y byte is compared with DARK_LUMA. The delegate hears the first
        // result and then only changes, so a run of dark frames reports once.
        boolean isDark = sum / n < DARK_LUMA;
        if (dark == null || dark != isDark) {
            dark = isDark;
            if (delegate != null) delegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    /** Decodes one preview frame (NV21, width x height); the text, or null when nothing was found. */
    protected abstract String processData(byte[] data, int width, int height);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (spotting) startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }
}
