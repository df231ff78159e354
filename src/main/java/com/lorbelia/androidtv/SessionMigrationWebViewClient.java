package com.lorbelia.androidtv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Internal class that is used for migrating session data:
 * A little bit tricky, because the session data must be read from web
 * but also must be written into web data before the web app is fully loaded.
 */
public class SessionMigrationWebViewClient extends WebViewClient {

    /**
     * Preference flag; once true, onPageStarted returns at once on every load.
     */
    public static final String MIGRATED_KEY = "auth-migrated";

    private final SharedPreferences sharedPreferences;
    private final WebView renderedWebView;
    private final String baseUrl;

    /**
     * Holds the read session between two page loads: set in the read callback, written back on the
     * next page start.
     */
    private String serialCredentials;

    /**
     * Ctor
     * @param sharedPreferences Preferences used for storing the migrated flag.
     * @param baseUrl The base url to use after migration
     * @param renderedWebView The official webview user to display the app
     */

    public SessionMigrationWebViewClient(final SharedPreferences sharedPreferences, final String baseUrl, final WebView renderedWebView) {
        this.renderedWebView = renderedWebView;
        this.sharedPreferences = sharedPreferences;
        this.baseUrl = baseUrl;
    }

    /**
     * Used to build a input command, to be passed to evaluateJavascript, in order to
     * insert new session data from JSON string.
     * @param serialCredentials JSON serialized session data
     * @return Input string to be passed to the WebApp
     */

    public static String writeLocalStorageCommand(final String serialCredentials) {
        // The argument is the result of evaluateJavascript, which arrives JSON-encoded, so it is a
        // string literal here and JSON.parse rebuilds the object. Any script error is ignored.
        return "try {" +
                "const auth = JSON.parse(" + serialCredentials + ");" +
                "auth.filmin_username && localStorage.setItem('filmin_username', auth.filmin_username);" +
                "auth.filmin_credentials && localStorage.setItem('filmin_credentials', auth.filmin_credentials); " +
                "} catch (err) {}";
    }

    /**
     * Used to build a input command, to be passed to evaluateJavascript, in order to
     * get the session data as a JSON string.
     * @return Output JSON string from the WebApp.
     */

    public static String readLocalStorageCommand() {
        return "JSON.stringify(localStorage)";
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        // First page start reads localStorage and reloads; the next start writes the data back,
        // then marks migration done.
        if (isMigrationCompleted()) {
            return;
        }

        if (serialCredentials != null) {
               // Stops the load so the data is written before the page scripts use it.
               webView.stopLoading();

               webView.evaluateJavascript(writeLocalStorageCommand(serialCredentials), new ValueCallback<String>() {
                       @Override
                   public void onReceiveValue(final String value) {
                       setMigrationCompleted(webView);
                   }
               });
               return;
            } else {
               webView.evaluateJavascript(readLocalStorageCommand(), new ValueCallback<String>() {
                   @Override
                   public void onReceiveValue(final String value) {
                       // A null result, or the script's null, ends migration without copying
                       // anything.
                       if (value == null || value.equals("null")) {
                           setMigrationCompleted(webView);
                           return;
                       }

                       serialCredentials = value;
                       webView.stopLoading();
                       webView.loadUrl(baseUrl);
                    }
               });
           }
       }

    private boolean isMigrationCompleted() {
        return sharedPreferences.getBoolean(MIGRATED_KEY, false);
    }

    private void setMigrationCompleted(final WebView webView) {
        // commit writes synchronously, so the flag is stored before the activity is recreated.
        sharedPreferences.edit().putBoolean(MIGRATED_KEY, true).commit();
        webView.stopLoading();
        renderedWebView.loadUrl(baseUrl);
        ((Activity) webView.getContext()).recreate();
    }

}
