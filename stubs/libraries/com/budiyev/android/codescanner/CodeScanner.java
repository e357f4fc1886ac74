// Stand-in for the code-scanner library (com.budiyev.android:code-scanner), which no registry
// here serves: only what the app calls. See the README.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Opens a camera and decodes its preview frames with ZXing. The first code found stops the
 * preview and goes to the decode callback; startPreview starts it again.
 */
public class CodeScanner implements Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private int cameraId;
    private Camera camera;
    private boolean previewing;
    private DecodeCallback decodeCallback;

    public CodeScanner(Context context, CodeScannerView view, int cameraId) {
        this.cameraId = cameraId;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        if (camera == null) {
            camera = Camera.open(cameraId);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
        previewing = true;
    }

    /**
     * Switches to another camera, keeping the preview running if it was.
     */
    public void setCamera(int cameraId) {
        if (cameraId == this.cameraId) {
            return;
        }
        boolean wasPreviewing = previewing;
        releaseResources();
        this.cameraId = cameraId;
        if (wasPreviewing) {
            startPreview();
        }
    }

    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width x height bytes are the
     * luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!previewing) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException noCode) {
            return;
        } finally {
            reader.reset();
        }
        camera.stopPreview();
        previewing = false;
        if (decodeCallback != null) {
            decodeCallback.onDecoded(result);
        }
    }
}
