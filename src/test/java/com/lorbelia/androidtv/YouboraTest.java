/*
 * Robolectric tests of the analytics plugin that playback sets up. For a movie, the test reads the
 * private youboraPlugin field of the service that app.play returns. It checks the options built
 * from the metadata and URL, then follows the plugin through a subtitle change, stop and close.
 * For a trailer, it expects no plugin and no "Youbora" log lines. Plugin activity is detected only
 * through log lines tagged "Youbora".
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Playback analytics for everything but trailers. */
@RunWith(RobolectricTestRunner.class)
public class YouboraTest {

    /**
     * Matches by prefix, so "init" or "stop" also match longer messages that begin with those
     * words.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("Youbora").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void aMovieIsReportedWithTheOptionsBuiltFromItsMetadata() {
        App app = App.launch();
        String url = App.media("https://cdn.example/movie.mp4", 60000);
        // youboraPlugin is private, so it is read by reflection from the service returned by play.
        Plugin plugin = ReflectionHelpers.getField(app.play(url, PlaybackTest.METADATA, "widevine"), "youboraPlugin");

        Options options = plugin.getOptions();
        assertEquals(url, options.getContentResource());
        assertEquals("Tierra", options.getContentTitle());
        assertEquals("movie", options.getProgram());
        assertTrue(options.getParseCdnNode());
        assertEquals("42", options.getContentTransactionCode());
        assertEquals("es", options.getContentMetadata().getString("language"));
        assertNull(options.getUsername());
        assertTrue(logged("init"));
        assertNotNull(plugin.getAdapter());

        // Each bridge call is followed by runServices before its assertion, so the effect is
        // checked only after the services have run.
        app.bridge().subtitles("en");
        app.runServices();
        assertEquals("en", options.getContentMetadata().getString("subtitles"));
        app.bridge().stop();
        app.runServices();
        assertTrue(logged("stop"));
        app.bridge().closePlayer();
        app.runServices();
        // Closing must detach the adapter while the plugin and its options stay reachable through
        // the same reference.
        assertNull(plugin.getAdapter());
    }

    @Test
    public void aTrailerGetsNoPlugin() {
        App app = App.launch();
        VideoPlayerService service = app.play(App.media("https://cdn.example/trailer.mp4", 60000),
                "{\"type\":\"trailer\",\"title\":\"Tierra\"}", "widevine");

        assertNotNull(MainActivity.getPlayerView().getPlayer());
        assertNull(ReflectionHelpers.getField(service, "youboraPlugin"));
        assertTrue(ShadowLog.getLogsForTag("Youbora").isEmpty());
    }
}
