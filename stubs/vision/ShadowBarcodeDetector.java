// Stand-in for Mobile Vision's decoder, which loads from the Play services app that Robolectric lacks:
// a shadow of BarcodeDetector.detect(Frame) that reads the frame's grey bytes with ZXing.
package vision;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.*;

@Implements(BarcodeDetector.class)
public class ShadowBarcodeDetector {

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        byte[] data = frame.getGrayscaleImageData().array();
        int width = frame.getMetadata().getWidth(), height = frame.getMetadata().getHeight();
        try {
            // Sets only the two values and returns at most one code, unlike Mobile Vision, which
            // also fills format and corners and can return several.
            Barcode barcode = new Barcode();
            barcode.rawValue = barcode.displayValue = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
            barcodes.append(0, barcode);
        } catch (NotFoundException e) {
            // No barcode in this frame.
        }
        return barcodes;
    }
}
