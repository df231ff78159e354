/*
 * Presses remote keys on MainActivity and checks which key codes reach the page, as recorded by
 * RecordingWebView. Back arrives as Escape and center as Enter. With the player route loaded, a
 * first left press passes as left and its repeat arrives as media previous. While the network
 * error layout shows, back goes to the activity's default handling instead.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** The remote's keys reach the page as the keys it knows. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

    private static List<Integer> pageKeys() {
        return ((RecordingWebView) Shadow.extract(MainActivity.getWebView())).keys;
    }

    private static boolean press(MainActivity activity, int keyCode, int action, int repeat) {
        // As the system sends them: the up event of a key whose down event started tracking is tracked.
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, repeat, 0, -1, 0,
                action == KeyEvent.ACTION_UP ? KeyEvent.FLAG_TRACKING : 0);
        // Down events go to onKeyDown and all others go to onKeyUp, matching the flag set above.
        return action == KeyEvent.ACTION_DOWN ? activity.onKeyDown(keyCode, event) : activity.onKeyUp(keyCode, event);
    }

    @Test
    public void remoteKeysAreMappedForThePage() {
        MainActivity activity = App.launch().controller.get();

        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0);
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, 0);
        assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP, 0));
        // The route is loaded before the left presses; the repeat count 1 on the second press is
        // what turns it into media previous.
        MainActivity.getWebView().loadUrl("https://prod-tv-app-android.tvapp.example/es/#/player");
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN, 0);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN, 1);

        assertEquals(List.of(KeyEvent.KEYCODE_ESCAPE, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS), pageKeys());
    }

    @Test
    public void backOnTheNetworkErrorPageGoesToTheDefaultHandling() {
        MainActivity activity = App.launch().controller.get();
        activity.findViewById(R.id.network_error_layout).setVisibility(View.VISIBLE);

        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0);
        press(activity, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0);

        assertTrue(pageKeys().isEmpty());
        // Finishing shows that back reached the default handling, and pageKeys shows the page got
        // nothing.
        assertTrue(activity.isFinishing());
    }
}
