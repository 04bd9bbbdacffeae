/*
 * Builds the app's only WebView at startup, turns on JavaScript, exposes a WebAppInterface to
 * pages under the name Android, and starts a ConnTestActivity that chooses the first page.
 */
package my.com.tortarix.cptmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the portal in one WebView that the other classes load pages into. */
public class MainActivity extends AppCompatActivity {

    static WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebView = new WebView(this);
        setContentView(myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        new ConnTestActivity(this).execute();
    }
}
