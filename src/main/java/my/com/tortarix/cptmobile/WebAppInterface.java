/*
 * Exposes methods that the web page calls through the WebView's JavaScript bridge: retry the
 * connection check, open the barcode scanner, show a toast and display a worksheet. A worksheet
 * travels from hex text to compressed bytes, is inflated into PDF bytes, and is written to the
 * Downloads folder. From there it is wrapped in a FileProvider URI and handed to an external
 * viewer. The static methods rely on the shared context that the constructor sets, so an instance
 * must be created before they are called.
 */
package my.com.tortarix.cptmobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class WebAppInterface extends AppCompatActivity {

    /**
     * This field is static, so every instance and both static methods share whichever context was
     * set last.
     */
    static Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void tryAgain() {
        // The task gets this object as its context, not mContext; the reload happens when the task
        // completes.
        new ConnTestActivity(this).execute();
    }

    @JavascriptInterface
    public void readBar() {
        Intent intent = new Intent(mContext, BarcodeBegin.class);
        // BarcodeBegin runs the scan and reports the value back to the page through returnBar.
        mContext.startActivity(intent);
    }

    /** Show a worksheet in a PDF Viewer from the WebView */
    @JavascriptInterface
    public static void showDrawingGenerated(String drawing) throws DataFormatException, IOException {

        // Hex string to bytes
        int ba[] = new int[drawing.length() / 2];
        // Each pair of characters is one byte, so "78" becomes 120. Integer division drops an odd
        // last character, and non-hex text makes parseInt throw.
        for (int i = 0; i < ba.length; i++) {
            ba[i] = Integer.parseInt(drawing.substring(2 * i, 2 * i + 2), 16);
        }

        byte[] bap = new byte[ba.length];
        for (int i = 0; i < bap.length; i++) {
            // The cast keeps the low 8 bits, so 255 becomes -1, which has the same bit pattern.
            bap[i] = (byte) ba[i];
        }

        Log.d("AppLog",String.valueOf(bap.length));

        Inflater decompresser = new Inflater();
        decompresser.setInput(bap);
        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
        // Twice the input size is only the chunk size; the loop appends chunks, so larger output
        // is still collected.
        byte[] pdf = new byte[bap.length*2];
        // inflate returns 0 once the zlib stream ends or its input runs out, which stops the loop.
        // Corrupt data throws DataFormatException back to the page.
        for (int n; (n = decompresser.inflate(pdf)) > 0; ) inflated.write(pdf, 0, n);
        // end frees the inflater's native memory.
        decompresser.end();
        pdf = inflated.toByteArray();

        Log.d("AppLog",String.valueOf(pdf.length));

        FileOutputStream fileOutputStream = null;
        try {
            // The fixed file name means each call overwrites the previous worksheet. Write errors
            // are thrown to the caller, and the viewer does not open.
            fileOutputStream = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/cotrack_worksheet.pdf");
            fileOutputStream.write(pdf);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/cotrack_worksheet.pdf");
        // The authority must name a FileProvider whose configured paths cover the Downloads file;
        // otherwise getUriForFile throws.
        Uri pdfURI = FileProvider.getUriForFile(mContext, "my.com.tortarix.cptmobile.fileprovider", path);

        Intent pdfViewer = new Intent(Intent.ACTION_VIEW);
        pdfViewer.setDataAndType(pdfURI, "application/pdf");
        // Without the read grant, the viewer app could not open the content URI.
        pdfViewer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles PDFs, startActivity throws ActivityNotFoundException.
        mContext.startActivity(pdfViewer);
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public static void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
