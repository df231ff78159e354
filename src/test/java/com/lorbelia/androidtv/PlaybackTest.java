/*
 * Plays media registered with Robolectric's MediaPlayer shadow through the bridge, then checks the
 * scripts sent back to the page, the player view's layout and the player state. App.play starts at
 * the 5000 ms bookmark. runServices must follow each bridge call so the service receives its
 * intent, and idleFor advances the main looper so progress and end callbacks fire.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The page plays a video, controls it and lays the player out, through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Valid metadata JSON; the last test passes a non-JSON string instead to reach the parse
     * failure.
     */
    static final String METADATA = "{\"type\":\"movie\",\"title\":\"Tierra\",\"id\":\"42\",\"lang\":\"es\"}";

    @Test
    public void playsAVideoFullScreenAndReportsItsProgress() {
        App app = App.launch();
        // media registers a 60000 ms duration and returns its URL, so the player can prepare it.
        app.play(App.media("https://cdn.example/movie.mp4", 60000), METADATA, "widevine");

        View playerView = MainActivity.getPlayerView();
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        // One second lets the player prepare and post its first callbacks.
        App.idleFor(1000);
        assertTrue(app.scripts().contains("javascript: onCanPlay()"));
        assertEquals("javascript: setState(\"play\")", app.lastState());
        // Progress reports the 5000 ms bookmark against the 60000 ms duration.
        assertTrue(app.scripts().contains("javascript: updateProgress(5000, 60000)"));
        App.idleFor(2000);
        // Two more seconds of playback produce a report at 7000, so progress follows looper time.
        assertTrue(app.scripts().contains("javascript: updateProgress(7000, 60000)"));
        // Sixty seconds is past the 55 seconds left after the bookmark, so onPlayEnd and the stop
        // state follow.
        App.idleFor(60000);
        assertTrue(app.scripts().contains("javascript: onPlayEnd()"));
        assertEquals("javascript: setState(\"stop\")", app.lastState());
    }

    @Test
    public void thePageControlsPlayback() {
        App app = App.launch();
        VideoPlayerService service = app.play(App.media("https://cdn.example/movie.mp4", 60000), METADATA, "widevine");
        App.idleFor(1000);
        // The view holds the service's ExoPlayer, read once here and checked after each command.
        SimpleExoPlayer player = (SimpleExoPlayer) MainActivity.getPlayerView().getPlayer();

        // Each bridge command reaches the service as a started intent, so runServices must run
        // before its effect shows.
        app.bridge().pause();
        app.runServices();
        assertEquals("javascript: setState(\"pause\")", app.lastState());
        app.bridge().play();
        app.runServices();
        assertEquals("javascript: setState(\"play\")", app.lastState());
        assertTrue(player.getPlayWhenReady());

        app.bridge().seekTo(90000);
        app.runServices();
        // Seeking to 90000 on 60000 ms media leaves the position at the duration.
        assertEquals(60000, player.getCurrentPosition());

        // The track selector is read from the service's private field, since subtitle choices show
        // up only there.
        DefaultTrackSelector trackSelector = ReflectionHelpers.getField(service, "defaultTrackSelector");
        app.bridge().subtitles("es");
        app.runServices();
        assertEquals("es", trackSelector.getParameters().preferredTextLanguage);
        assertFalse(trackSelector.getParameters().getRendererDisabled(C.TRACK_TYPE_TEXT));
        // A null language disables the text renderer instead of choosing a language.
        app.bridge().subtitles(null);
        app.runServices();
        assertTrue(trackSelector.getParameters().getRendererDisabled(C.TRACK_TYPE_TEXT));

        app.bridge().closePlayer();
        // closePlayer stops the service, so runServices destroys it and returns null.
        assertNull(app.runServices());
        assertEquals(View.GONE, MainActivity.getPlayerView().getVisibility());
        assertNull(MainActivity.getPlayerView().getPlayer());
    }

    @Test
    public void aNewVideoWithoutABookmarkStartsAtItsBeginning() {
        App app = App.launch();
        app.play(App.media("https://cdn.example/movie.mp4", 60000), METADATA, "widevine");
        App.idleFor(3000);
        app.bridge().pause();
        app.runServices();

        // This item has bookmark 0 and no subtitle arrays, and it follows a pause of the earlier
        // item.
        app.bridge().playAsset(App.media("https://cdn.example/next.mp4", 30000), null, null, "https://license.example/", 0, METADATA, "widevine");
        app.runServices();

        SimpleExoPlayer player = (SimpleExoPlayer) MainActivity.getPlayerView().getPlayer();
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void thePageSwitchesBetweenPictureInPictureAndFullScreen() {
        App app = App.launch();
        View playerView = MainActivity.getPlayerView();

        app.bridge().setPIP();
        FrameLayout.LayoutParams pip = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        // Picture in picture is a fixed 640 by 360 box at left 60, top 90, with a rounded outline
        // background.
        assertEquals(640, pip.width);
        assertEquals(360, pip.height);
        assertEquals(60, pip.leftMargin);
        assertEquals(90, pip.topMargin);
        assertEquals(R.drawable.round_outline, shadowOf(playerView.getBackground()).getCreatedFromResId());

        app.bridge().setFullScreen();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, playerView.getLayoutParams().height);
        // Full screen fills the parent over a plain black background.
        assertEquals(Color.BLACK, ((ColorDrawable) playerView.getBackground()).getColor());
    }

    @Test
    public void anUnknownDrmSchemeIsAPlayErrorAndNoPlayer() {
        App app = App.launch();
        // The service does not handle fairplay, so it reports onPlayError and leaves the view
        // without a player.
        app.play(App.media("https://cdn.example/movie.mp4", 60000), METADATA, "fairplay");

        assertTrue(app.scripts().contains("javascript: onPlayError()"));
        assertNull(MainActivity.getPlayerView().getPlayer());
    }

    @Test
    public void mediaThatFailsToLoadIsAPlayError() {
        App app = App.launch();
        // This URL was never registered with the shadow, so preparing it fails.
        app.play("https://cdn.example/missing.mp4", METADATA, "widevine");
        App.idleFor(1000);

        assertTrue(app.scripts().contains("javascript: onPlayError()"));
    }

    @Test
    public void metadataThatIsNotJsonStartsNoPlayerAndIsRecorded() {
        App app = App.launch();
        app.play(App.media("https://cdn.example/movie.mp4", 60000), "not json", "widevine");

        assertNull(MainActivity.getPlayerView().getPlayer());
        assertEquals(View.GONE, MainActivity.getPlayerView().getVisibility());
        // The parse failure is logged under the Crashlytics tag with a JSONException, and the view
        // stays hidden.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.throwable instanceof JSONException));
    }
}
