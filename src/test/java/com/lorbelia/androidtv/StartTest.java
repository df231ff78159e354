/*
 * Checks which page and client MainActivity's web view gets at start, depending on the migration
 * flag in preferences. With the flag set, the web app loads with the bridge, JavaScript on and
 * WebAppViewClient, and the player view starts hidden. Without the flag, the legacy asset page
 * loads under the migration client.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The launcher opens MainActivity, which configures the web view and loads the web app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadsTheWebAppWithTheBridgeOnceMigrated() {
        App.launch();

        ShadowWebView webView = shadowOf(MainActivity.getWebView());
        assertEquals("https://prod-tv-app-android.tvapp.example/es/", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("JSInterface") instanceof JavaScriptInterface);
        assertTrue(MainActivity.getWebView().getSettings().getJavaScriptEnabled());
        assertTrue(webView.getWebViewClient() instanceof WebAppViewClient);
        assertEquals(View.GONE, MainActivity.getPlayerView().getVisibility());
    }

    @Test
    public void loadsTheLegacyPageForTheSessionMigrationFirst() {
        // Built directly instead of through App.launch, so the flag stays unset.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        ShadowWebView webView = shadowOf(MainActivity.getWebView());
        assertEquals("file:///android_asset/www/index.html", webView.getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof SessionMigrationWebViewClient);
    }
}
