/*
 * Drives two bridge calls. The getDeviceInformation script must carry the Android ID,
 * manufacturer-model, SDK level and a non-loopback IP that belongs to a real interface. The
 * exitApplication call must finish the activity and request exit status 0. A temporary security
 * manager turns that exit into an exception so the JVM keeps running.
 */
package com.lorbelia.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.Permission;

/** The page asks for the device's information and ends the app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void thePageGetsTheDeviceInformation() throws Exception {
        App app = App.launch();
        // The ID is set after launch, so the bridge must read it when the call runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        app.bridge().getDeviceInformation();

        String script = app.scripts().get(app.scripts().size() - 1);
        // The expected prefix is the ID, then manufacturer and model joined by a dash, then
        // SDK_VERSION with the API level, up to where the ip value opens.
        String start = "javascript:getDeviceInformation({id:\"a1b2c3\",name:\"" + Build.MANUFACTURER + "-" + Build.MODEL
                + "\",type:\"SDK_VERSION:" + Build.VERSION.SDK_INT + "\",ip:\"";
        assertTrue(script.startsWith(start) && script.endsWith("\"})"));
        // The IP is cut from between the prefix and the closing quote, brace and parenthesis.
        InetAddress ip = InetAddress.getByName(script.substring(start.length(), script.length() - 3));
        assertFalse(ip.isLoopbackAddress());
        assertNotNull(NetworkInterface.getByInetAddress(ip));
    }

    /** Refuses to end the test JVM, keeping the status asked for. */
    private static final class ExitRefused extends SecurityException {
        final int status;

        ExitRefused(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void exitFinishesTheActivityAndEndsTheProcess() {
        App app = App.launch();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitRefused(status);
            }

            @Override
            public void checkPermission(Permission permission) {}
        });
        try {
            app.bridge().exitApplication();
            fail("the process was not ended");
        } catch (ExitRefused exit) {
            assertEquals(0, exit.status);
        } finally {
            // Restored in finally, so later tests get the previous manager even when an assertion
            // fails.
            System.setSecurityManager(previous);
        }
        // Checked after the exit attempt, so finishing must happen before System.exit is reached.
        assertTrue(app.controller.get().isFinishing());
    }
}
