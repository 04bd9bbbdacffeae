/*
 * Checks in the background whether the server answers by reading the first line of a fixed page.
 * Then, on the UI thread, it points the main activity's WebView at either the login page or a
 * bundled error page. doInBackground ignores its parameters and turns any exception into text
 * beginning "Exception: ". That text is not JSON, so parsing it fails and the error page is shown.
 * Login is reached only when the line is a JSON object whose returnResult is "connOk". A missing
 * key, another value or an empty reply all lead to the error page.
 */
package my.com.tortarix.cptmobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnTestActivity extends AsyncTask<String, Void, String> {

    private Context context;

    public ConnTestActivity(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        String link, response;

        try {
            link = "https://portal.example/CPT_Mobile/Default.aspx?conn=13184";
            URL url = new URL(link);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The 7000 ms limit covers only opening the connection, not reading the reply.
            con.setConnectTimeout(7000);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line is kept, so the reply must fit on one line, such as
            // {"returnResult":"connOk"}; an empty body gives null.
            response = bufferedReader.readLine();
            bufferedReader.close();
        }
        catch (Exception e) {
            response = "Exception: " + e.getMessage();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // String.valueOf lets a null result be logged as the text null.
        Log.d("AppLog", String.valueOf(result));
        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                String actionName = jsonObj.getString("returnResult");
                // {"returnResult":"connOk"} leads to login. {"returnResult":"down"} leads to the
                // error page, and {} throws JSONException, which is caught below.
                if (actionName.equals("connOk"))
                {
                    MainActivity.myWebView.loadUrl("https://portal.example/CPT_Mobile/Login.aspx?conn=160786");
                    MainActivity.myWebView.clearCache(true);
                }
                else
                {
                    MainActivity.myWebView.loadUrl("file:///android_asset/error.html");
                    MainActivity.myWebView.clearCache(true);
                }
            }
            catch (JSONException e) {
                MainActivity.myWebView.loadUrl("file:///android_asset/error.html");
                MainActivity.myWebView.clearCache(true);
            }
        }
        else {
            MainActivity.myWebView.loadUrl("file:///android_asset/error.html");
            MainActivity.myWebView.clearCache(true);
        }
    }
}
