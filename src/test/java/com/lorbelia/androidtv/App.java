package com.lorbelia.androidtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The app as Android runs it, with Robolectric as the host and this class doing the system's part. */
final class App {

    final ActivityController<MainActivity> controller;
    private ServiceController<VideoPlayerService> service;
    private int startId;

    private App(ActivityController<MainActivity> controller) {
        this.controller = controller;
    }

    /** Launches MainActivity after the session migration is done. */
    static App launch(Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("migration", Context.MODE_PRIVATE).edit()
                .putBoolean(SessionMigrationWebViewClient.MIGRATED_KEY, true).commit();
        return new App(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    static App launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    JavaScriptInterface bridge() {
        return (JavaScriptInterface) shadowOf(MainActivity.getWebView()).getJavascriptInterface("JSInterface");
    }

    /** Every script evaluated in the page so far. */
    List<String> scripts() {
        return ((RecordingWebView) Shadow.extract(MainActivity.getWebView())).scripts;
    }

    /** The page plays a video with two subtitle files and languages from a bookmark at 5 s. */
    VideoPlayerService play(String url, String metadata, String drmType) {
        bridge().playAsset(url, new String[] {"https://cdn.example/es.srt", "https://cdn.example/en.srt"},
                new String[] {"es", "en"}, "https://license.example/", 5000, metadata, drmType);
        return runServices();
    }

    /** Creates VideoPlayerService, hands it each intent the app started and destroys it when stopped. */
    VideoPlayerService runServices() {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(VideoPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        if (system.getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service == null ? null : service.get();
    }

    String lastState() {
        List<String> states = scripts().stream().filter(script -> script.contains("setState")).toList();
        return states.get(states.size() - 1);
    }

    /** Registers a playable media file with the platform's MediaPlayer. */
    static String media(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        return url;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
