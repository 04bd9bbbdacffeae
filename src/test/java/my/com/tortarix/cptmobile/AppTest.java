/*
 * Robolectric tests that start MainActivity against a local HTTPS portal, which is started fresh
 * before each test and stopped after it. They judge the app by the URL the shared WebView loaded
 * last. start() builds the activity, waits for the connection check to load a first page, and
 * returns the JavaScript interface registered as Android. The check's outcome reaches the view
 * asynchronously, so await polls by sleeping and draining the main looper.
 */
package my.com.tortarix.cptmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;
import java.util.zip.DataFormatException;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String LOGIN = "https://portal.example/CPT_Mobile/Login.aspx?conn=160786", ERROR = "file:///android_asset/error.html";
    HttpsServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = Portal.start();
    }

    @After
    public void stopPortal() {
        portal.stop(0);
    }

    /** Starts the app; returns its page interface once the check has loaded a page. */
    static WebAppInterface start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Passing null waits for any page, because page() stays null until the first loadUrl.
        await(null);
        return (WebAppInterface) shadowOf(MainActivity.myWebView).getJavascriptInterface("Android");
    }

    static void await(String page) throws Exception {
        // Loops while the last URL still equals page, for at most 200 rounds of 50 ms (about 10
        // seconds). On timeout it returns quietly, and the assertion that follows reports the
        // failure.
        for (int i = 0; i < 200 && Objects.equals(page, page()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String page() {
        return shadowOf(MainActivity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void startShowsLoginPage() throws Exception {
        assertNotNull(start());
        assertEquals(LOGIN, page());
    }

    @Test
    public void failedChecksShowErrorPage() throws Exception {
        start();
        for (String answer : new String[] {null, "Exception: refused", "{}", "{\"returnResult\":\"down\"}"}) {
            // Resetting to about:blank makes each answer load the error page itself, rather than
            // pass on the URL left by the previous round.
            MainActivity.myWebView.loadUrl("about:blank");
            new ConnTestActivity(null).onPostExecute(answer);
            assertEquals(answer, ERROR, page());
        }
    }

    @Test
    public void tryAgainReachesPortalOnceUp() throws Exception {
        // With the portal stopped before start, the first check fails and the app opens on ERROR.
        portal.stop(0);
        WebAppInterface page = start();
        assertEquals(ERROR, page());
        portal = Portal.start();
        page.tryAgain();
        // Waits until the URL moves off ERROR, which shows that tryAgain reloaded something.
        await(ERROR);
        assertEquals(LOGIN, page());
    }

    @Test
    public void worksheetOpensInPdfViewer() throws Exception {
        start();
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        WebAppInterface.showDrawingGenerated("78da530d7071d335d4333120130000957c0c40");
        File pdf = new File(Environment.getExternalStoragePublicDirectory("Download"), "cotrack_worksheet.pdf");
        assertEquals("%PDF-1.4" + "0".repeat(56), new String(Files.readAllBytes(pdf.toPath())));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The PDF is expected to be shared through a content URI with read permission as the only
        // flag, not as a file path.
        assertEquals("content://my.com.tortarix.cptmobile.fileprovider/download/cotrack_worksheet.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
        // Hex that does not form a valid stream is expected to throw DataFormatException.
        assertThrows(DataFormatException.class, () -> WebAppInterface.showDrawingGenerated("00112233"));
    }

    @Test
    public void toastShowsText() throws Exception {
        start().showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
