/*
 * On resume the first back-facing camera is opened, and its preview starts on a full-screen
 * SurfaceView. It starts at once if the surface is ready, or else in surfaceCreated. On pause the
 * camera is released. Each preview frame reaches onPreviewFrame, which tries to decode it as it is
 * and then turned 90 degrees. The first success sets handled, releases the camera, posts the
 * result and finishes, so only one result leaves this screen.
 */
package com.meltatec.ibms.zxingnew;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltatec.ibms.bean.ScanResultBean;
import com.meltatec.ibms.util.LogUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans a code with the camera. The preview frames (NV21) are decoded with ZXing; the first code
 * found is posted on EventBus as a ScanResultBean whose type is the extra "type" of the caller
 * ("alarm" 1, "list" 2, "searchlist" 3, "login" 4), and the screen closes.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanActivity";
    private SurfaceView surfaceView;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * Stays 0 when the extra is missing or is none of the four known words.
     */
    private int type;
    private boolean handled = false;
    /**
     * One reader serves all frames. Its hints are set once in onCreate, and it is reset after
     * every decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("type");
        if ("alarm".equals(from)) {
            type = 1;
        } else if ("list".equals(from)) {
            type = 2;
        } else if ("searchlist".equals(from)) {
            type = 3;
        } else if ("login".equals(from)) {
            type = 4;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    public Camera getCamera() {
        return camera;
    }

    private void openCamera() {
        // An open camera is kept and not opened a second time.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // The preview size is read once here and used to size every frame that the callback
            // receives.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // This turns only the on-screen image. The frame bytes keep the camera's own
            // orientation, which is why onPreviewFrame retries on a rotated copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // When the activity resumes with its surface still alive, surfaceCreated is not called
            // again, so the preview must start here.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                startPreview(surfaceView.getHolder());
            }
        } catch (RuntimeException e) {
            // no camera, or no camera permission
            LogUtil.e(TAG, "openCamera: " + e.getMessage());
            // The camera is released and the screen closes, so no result is ever posted.
            releaseCamera();
            finish();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.e(TAG, "startPreview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here; the camera stays open until onPause releases it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Skips frames after a success and frames too short to hold the full width x height
        // luminance plane that decode reads.
        if (handled || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text == null) {
            // the display is turned 90 degrees: a bar code held level with it lies upright in the frame
            text = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
        }
        if (text != null) {
            handled = true;
            ScanResultBean bean = new ScanResultBean();
            bean.setType(type);
            bean.setResult(text);
            // Releasing first removes the preview callback, so no later frame arrives after the
            // post.
            releaseCamera();
            EventBus.getDefault().post(bean);
            finish();
        }
    }

    private String decode(byte[] luminance, int width, int height) {
        // NV21 starts with the width x height luminance plane, which is the only part this source
        // reads. The crop is the whole frame, and it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset runs on success and on failure alike, so no state is carried into the next
            // frame.
            reader.reset();
        }
    }

    /**
     * The luminance plane of a width x height frame turned 90 degrees clockwise.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height - 1 - y. In a 3 x 2 frame the
                // top-left pixel lands at index 1, the right end of the new top row, which makes
                // this a clockwise turn.
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return out;
    }
}
