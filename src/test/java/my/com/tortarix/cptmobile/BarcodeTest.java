/*
 * Drives a scan end to end. A page asks for a barcode, BarcodeBegin starts BarcodeCaptureActivity,
 * and the scanner's camera is fed one synthetic frame. The scanner's result is handed back to
 * BarcodeBegin by hand. The tests then check the URL the WebView loads next.
 */
package my.com.tortarix.cptmobile;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import my.com.tortarix.cptmobile.barcode.BarcodeCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    BarcodeBegin begin;
    Intent scan;
    BarcodeCaptureActivity scanner;

    /** A page asks for a scan; the scanner's camera then sees a grey frame with the code's dark modules. */
    void scan(BitMatrix code) throws Exception {
        AppTest.start().readBar();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BarcodeBegin.class.getName(), intent.getComponent().getClassName());
        begin = Robolectric.buildActivity(BarcodeBegin.class, intent).setup().get();
        scan = shadowOf(begin).getNextStartedActivity();
        scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        // A 640×480 NV21 frame holds 307200 luminance bytes plus half as many chroma bytes, 460800
        // in all; only the luminance plane is filled.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Row-major order: byte i is pixel (i % 640, i / 640), so i = 1281 is x 1, y 2. Dark
        // modules get 0 and the rest 200, and a null code gives a uniformly grey frame.
        for (int i = 0; i < 640 * 480; i++) frame[i] = (byte) (code != null && code.get(i % 640, i / 640) ? 0 : 200);
        shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame);
    }

    @Test
    public void scannedValueGoesToPage() throws Exception {
        scan(new QRCodeWriter().encode("CPT \"42\"", BarcodeFormat.QR_CODE, 640, 480));
        assertTrue(scanner.isFinishing());
        shadowOf(begin).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(begin.isFinishing());
        // The quotes inside the scanned value must arrive escaped in the JavaScript call, so the
        // page receives the string intact.
        assertEquals("javascript:returnBar(\"CPT \\\"42\\\"\");", AppTest.page());
    }

    @Test
    public void noScanSendsNothing() throws Exception {
        scan(null);
        assertFalse(scanner.isFinishing());
        shadowOf(begin).receiveResult(scan, RESULT_CANCELED, null);
        assertTrue(begin.isFinishing());
        // No portal runs in this class, so the check left the view on ERROR, and a cancelled scan
        // must load nothing over it.
        assertEquals(AppTest.ERROR, AppTest.page());
    }
}
