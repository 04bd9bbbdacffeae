/*
 * Opens the default camera in onCreate and starts its preview once the SurfaceView's surface
 * exists. Every preview frame then goes through the BarcodeDetector. The preview size is read once
 * at creation, because raw NV21 bytes carry no dimensions of their own. On the first frame that
 * yields a code, the activity returns SUCCESS with that barcode and finishes. onDestroy detaches
 * the callback and frees the camera and the detector.
 */
package my.com.tortarix.cptmobile.barcode;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Shows the camera's preview and returns the first barcode in its frames as extra "Barcode". */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private BarcodeDetector detector;
    private Camera.Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        detector = new BarcodeDetector.Builder(this).build();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // Frames are assumed to keep this size, since nothing here changes the camera parameters
        // after this read.
        size = camera.getParameters().getPreviewSize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        SparseArray<Barcode> barcodes = detector.detect(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21).build());
        // The isFinishing check stops frames that arrive after finish() from setting the result
        // again; a frame with no code does nothing, and the scanner stays open.
        if (barcodes.size() > 0 && !isFinishing()) {
            setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcodes.valueAt(0)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before release, so no late frame reaches a released detector.
        camera.setPreviewCallback(null);
        camera.release();
        detector.release();
        super.onDestroy();
    }
}
