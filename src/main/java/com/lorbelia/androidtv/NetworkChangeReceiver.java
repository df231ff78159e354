/*
 * Reacts to connectivity broadcasts while MainActivity is resumed. When a network is connected it
 * restores playback and calls the page's onConnectionRestarted; otherwise it stops playback and
 * calls onConnectionLost. Exceptions are recorded to Crashlytics and never reach the caller.
 */
package com.lorbelia.androidtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NetworkChangeReceiver extends BroadcastReceiver {


    private MainActivity mActivity;
    /**
     * Leaves mActivity null; MainActivity registers instances made with the other constructor.
     */
    public NetworkChangeReceiver() {}

    public NetworkChangeReceiver(MainActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            String action = intent.getAction();
            if (action == null)
                return;

            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
                return;

            ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            Log.d("app", "Network connectivity change");
            // A null active network, meaning no network at all, counts as lost, just like one that
            // is not connected.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                mActivity.resumePlayer();
                // The receiver is registered without a handler, so onReceive runs on the main
                // thread and can call evaluateJavascript directly.
                MainActivity.getWebView().evaluateJavascript("javascript: onConnectionRestarted()", null);
            } else {
                mActivity.action("stop", 0, null);
                MainActivity.getWebView().evaluateJavascript("javascript: onConnectionLost()", null);
            }
        } catch (Exception e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

}
