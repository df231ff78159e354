/*
 * Feeds the installed web view client fake load and SSL errors, then checks what it shows and
 * reports. A host lookup failure on the base URL is reported as a NetworkErrorException and swaps
 * in the error layout, whose retry restores the web app. A cache miss on a resource is neither
 * reported nor shown, and an untrusted certificate is reported and shows the layout. Reports are
 * read back from log entries tagged Crashlytics.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.NetworkErrorException;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A web app that fails to load shows the network error page, whose retry loads it again. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    private static final String BASE_URL = "https://prod-tv-app-android.tvapp.example/es/";

    /** The web view's report of a request that failed with the given description. */
    private static void loadFails(String url, String description) {
        // Only the URL varies; every request is marked main frame, with no redirect and no
        // gesture.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return description; }
        };
        MyWebView webView = MainActivity.getWebView();
        // Calls the client the app installed, as the web view would on a failed load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    private static List<String> reported() {
        return ShadowLog.getLogsForTag("Crashlytics").stream().filter(log -> log.throwable instanceof NetworkErrorException)
                .map(log -> log.throwable.getMessage()).collect(Collectors.toList());
    }

    private static View errorLayout(App app) {
        return app.controller.get().findViewById(R.id.network_error_layout);
    }

    @Test
    public void aFailedWebAppShowsTheErrorPageAndRetryReloadsIt() {
        App app = App.launch();

        loadFails(BASE_URL, "net::ERR_NAME_NOT_RESOLVED");
        assertEquals(View.VISIBLE, errorLayout(app).getVisibility());
        assertEquals(View.GONE, MainActivity.getWebView().getVisibility());
        assertEquals("about:blank", shadowOf(MainActivity.getWebView()).getLastLoadedUrl());
        // ERROR_HOST_LOOKUP is -2, so the message reads ERROR:code - description.
        assertEquals(List.of("ERROR:-2 - net::ERR_NAME_NOT_RESOLVED"), reported());

        // Retry reloads baseUrl and swaps the two views back.
        app.controller.get().findViewById(R.id.network_error_retry).performClick();
        assertEquals(BASE_URL, shadowOf(MainActivity.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, errorLayout(app).getVisibility());
        assertEquals(View.VISIBLE, MainActivity.getWebView().getVisibility());
    }

    @Test
    public void aCacheMissIsNotReportedAndAFailedResourceShowsNoErrorPage() {
        App app = App.launch();

        // This URL is not the base URL and the description is a cache miss; together they yield no
        // report and no error page.
        loadFails(BASE_URL + "logo.png", "net::ERR_CACHE_MISS");

        assertTrue(reported().isEmpty());
        assertEquals(View.GONE, errorLayout(app).getVisibility());
    }

    @Test
    public void anSslErrorIsReportedAndShowsTheErrorPage() {
        App app = App.launch();
        MyWebView webView = MainActivity.getWebView();

        // An empty handler subclass is enough here, since only the report and the layout are
        // checked.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {},
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, BASE_URL));

        // SSL_UNTRUSTED is 3, so the message is SSL ERROR:3 followed by the failing URL.
        assertEquals(List.of("SSL ERROR:3 - " + BASE_URL), reported());
        assertEquals(View.VISIBLE, errorLayout(app).getVisibility());
    }
}
