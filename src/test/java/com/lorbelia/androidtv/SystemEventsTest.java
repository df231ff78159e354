/*
 * Robolectric tests that start playback and then fire Android system events: the activity pausing
 * and resuming, an HDMI audio output being removed, and the active network changing. Each test
 * launches its own App through playing(). The tests inject events through Robolectric shadows of
 * AudioManager and ConnectivityManager and the application context. They then check the Player's
 * play-when-ready flag, the javascript: scripts sent to the page, and the next service intent
 * started.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The activity's lifecycle, audio outputs and connectivity drive the player. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    /**
     * Launches the app, plays a media item built from the URL and 60000 with PlaybackTest.METADATA
     * and "widevine", then idles for 1000, so every test starts with a player already set up.
     */
    private static App playing() {
        App app = App.launch();
        app.play(App.media("https://cdn.example/movie.mp4", 60000), PlaybackTest.METADATA, "widevine");
        App.idleFor(1000);
        return app;
    }

    @Test
    public void pausingTheActivityPausesThePlayerAndResumingRestoresIt() {
        App app = playing();
        Player player = MainActivity.getPlayerView().getPlayer();

        // The Player is read once before the pause, so resume only passes if it sets
        // play-when-ready on that same instance rather than a new one.
        app.controller.pause();
        assertFalse(player.getPlayWhenReady());
        app.runServices();
        app.controller.resume();
        assertTrue(player.getPlayWhenReady());
    }

    private static void anAudioOutputIsRemoved() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The HDMI device is added with notification off and removed with notification on, so
        // registered audio device callbacks hear only the removal.
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build();
        shadowOf(audioManager).addOutputDevice(speaker, false);

        shadowOf(audioManager).removeOutputDevice(speaker, true);
        App.idleFor(100);
    }

    @Test
    public void removingAnAudioOutputPausesPlayback() {
        App app = playing();

        anAudioOutputIsRemoved();

        assertFalse(MainActivity.getPlayerView().getPlayer().getPlayWhenReady());
        // lastState must be exactly the pause script, so any state script sent after the removal
        // would fail this check.
        assertEquals("javascript: setState(\"pause\")", app.lastState());
    }

    @Test
    public void aClosedPlayerNoLongerHearsAudioOutputs() {
        App app = playing();
        app.bridge().closePlayer();
        app.runServices();
        // Taking the count after closing means only scripts sent in response to the later removal
        // are searched; pause scripts from before the close are excluded.
        int scripts = app.scripts().size();

        anAudioOutputIsRemoved();

        assertFalse(app.scripts().subList(scripts, app.scripts().size()).contains("javascript: setState(\"pause\")"));
    }

    private static void connectivityChanges(NetworkInfo activeNetwork) {
        Context context = RuntimeEnvironment.getApplication();
        // The active network is set before the broadcast, so a receiver that queries
        // ConnectivityManager on CONNECTIVITY_ACTION reads the new value; null means no active
        // network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(activeNetwork);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idleFor(100);
    }

    @Test
    public void aRestoredConnectionIsToldToThePage() {
        App app = playing();

        // A connected Wi-Fi NetworkInfo with the available flag true stands for the connection
        // coming back.
        connectivityChanges(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertTrue(app.scripts().contains("javascript: onConnectionRestarted()"));
    }

    @Test
    public void aLostConnectionStopsThePlayerAndIsToldToThePage() {
        App app = playing();

        connectivityChanges(null);

        assertTrue(app.scripts().contains("javascript: onConnectionLost()"));
        // The next intent on the shadow application's started-service queue must carry ACTION
        // "stop", so an earlier start that was never taken off the queue would fail this.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("ACTION"));
    }
}
