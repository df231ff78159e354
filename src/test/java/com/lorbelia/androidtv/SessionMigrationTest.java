/*
 * Runs the first start without the migration flag and steps the legacy page's client by hand. Page
 * start triggers the localStorage read. A session value makes the client load baseUrl and write
 * the session into it; the write's callback then sets the flag and replaces the web view with one
 * under WebAppViewClient. The string null skips the write.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** The first start copies the session of the legacy page into the web app. */
@RunWith(RobolectricTestRunner.class)
public class SessionMigrationTest {

    private static final String BASE_URL = "https://prod-tv-app-android.tvapp.example/es/";

    /** Starts the app for the first time and lets the legacy page start; returns the script that reads it. */
    private static ShadowWebView firstStart() {
        // Built without App.launch, so the flag stays unset and the legacy page loads.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MyWebView webView = MainActivity.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        shadow.performSuccessfulPageLoadClientCallbacks();
        // onPageStarted is called directly with the last loaded URL, since that is when the read
        // script is evaluated.
        shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        assertEquals(SessionMigrationWebViewClient.readLocalStorageCommand(), shadow.getLastEvaluatedJavascript());
        return shadow;
    }

    private static boolean migrated() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("migration", Context.MODE_PRIVATE)
                .getBoolean(SessionMigrationWebViewClient.MIGRATED_KEY, false);
    }

    @Test
    public void copiesTheLegacySessionIntoTheWebApp() {
        ShadowWebView page = firstStart();
        MyWebView legacy = MainActivity.getWebView();
        List<String> scripts = ((RecordingWebView) page).scripts;
        // The read result comes back JSON-encoded as a string, so the object is quoted and its
        // inner quotes are escaped.
        String session = "\"{\\\"filmin_username\\\":\\\"ana\\\",\\\"filmin_credentials\\\":\\\"token-1\\\",\\\"last_search\\\":\\\"null\\\"}\"";

        page.getLastEvaluatedJavascriptCallback().onReceiveValue(session);
        // Idling runs whatever the callback posted to the main looper.
        App.idleFor(0);
        assertEquals(BASE_URL, page.getLastLoadedUrl());
        assertEquals(SessionMigrationWebViewClient.writeLocalStorageCommand(session), page.getLastEvaluatedJavascript());
        // A null result from the write's callback is enough to finish the migration.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        App.idleFor(0);

        assertTrue(migrated());
        // The write is the second recorded script after the read, and it passes the session
        // through JSON.parse.
        assertTrue(scripts.get(1).contains("JSON.parse(" + session + ")"));
        // A different web view object means the app swapped in a new one.
        assertNotSame(legacy, MainActivity.getWebView());
        assertTrue(shadowOf(MainActivity.getWebView()).getWebViewClient() instanceof WebAppViewClient);
        assertEquals(BASE_URL, shadowOf(MainActivity.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aNullSessionCompletesTheMigrationWithoutCopying() {
        ShadowWebView page = firstStart();

        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        App.idleFor(0);

        assertTrue(migrated());
        // Only the read script was evaluated, and no write followed.
        assertEquals(1, ((RecordingWebView) page).scripts.size());
        assertTrue(shadowOf(MainActivity.getWebView()).getWebViewClient() instanceof WebAppViewClient);
        assertEquals(BASE_URL, shadowOf(MainActivity.getWebView()).getLastLoadedUrl());
    }
}
