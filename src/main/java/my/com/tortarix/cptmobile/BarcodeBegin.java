/*
 * Starts a barcode capture screen as soon as it is created. When that screen returns a successful
 * result with data, it passes the barcode's display value to a JavaScript function in the main
 * activity's WebView. The activity sets no layout of its own and finishes on every result for its
 * request code.
 */
package my.com.tortarix.cptmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.json.JSONObject;

import my.com.tortarix.cptmobile.barcode.BarcodeCaptureActivity;

public class BarcodeBegin extends AppCompatActivity {

    /**
     * The same code tags the launch in onCreate and identifies the scanner's result in
     * onActivityResult.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("AppLog","QR 1");
        Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, BARCODE_READER_REQUEST_CODE);
        Log.d("AppLog","QR 2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("AppLog","QR 3");
        // Results for other request codes go to the superclass. Here only a successful result with
        // data is reported; every result finishes the activity.
        if (requestCode == BARCODE_READER_REQUEST_CODE) {
            Log.d("AppLog", "QR 4");
            if (resultCode == CommonStatusCodes.SUCCESS) {
                Log.d("AppLog", "QR 5");
                if (data != null) {
                    Log.d("AppLog", "QR 6");
                    // The extra key has to match the key the capture activity uses when it puts
                    // the barcode into its result intent.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    // finish only schedules the end of the activity, so the lines after it still
                    // run.
                    finish();
                    // The scanned value is passed as an escaped JavaScript string literal
                    MainActivity.myWebView.loadUrl("javascript:" + "returnBar(" + JSONObject.quote(barcode.displayValue) + ");");
                    Log.d("AppLog", "QR 7");
                } else finish();
            } else finish();
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }
}
