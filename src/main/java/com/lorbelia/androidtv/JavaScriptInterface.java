/*
 * Exposes methods to the page's JavaScript, and each one forwards to MainActivity. The WebView
 * calls these on a background thread, which is why the activity posts view changes and script
 * calls to the UI thread. Playback commands go through action, which sends nothing until the
 * player view has a player.
 */
package com.lorbelia.androidtv;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {

    private MainActivity activity;

    public JavaScriptInterface(MainActivity activity){this.activity = activity;}

    @JavascriptInterface
    public void exitApplication(){
        activity.finish();
        System.exit(0);
    }

    @JavascriptInterface
    public void playAsset(String url, String[] sub, String[] langs, String licenseUrl, int bookmarkSeconds , String info, String drmtype){
        // The activity also switches the player view to full screen with a black background before
        // it starts the service.
        activity.startPlayer(url, sub, langs, licenseUrl, bookmarkSeconds, info, drmtype);
    }

    @JavascriptInterface
    public void closePlayer(){
        Log.d("INTERFACE", "close");
        activity.closePlayer();
    }

    @JavascriptInterface
    public void play(){
        // Plain commands pass 0 seconds and no language; only seekTo and subtitles fill those
        // fields.
        activity.action("play", 0, null );
    }

    @JavascriptInterface
    public void pause(){
        activity.action("pause", 0, null);
    }

    @JavascriptInterface
    public void stop(){
        activity.action("stop", 0, null);
    }

    @JavascriptInterface
    public void subtitles
        (String lang){activity.action("subtitles", 0 , lang);
    }

    @JavascriptInterface
    public void seekTo(int seconds){
        activity.action("seekTo", seconds, null);
    }

    @JavascriptInterface
    public void setPIP(){
        activity.setPIP();
    }

    @JavascriptInterface
    public void setFullScreen(){
        activity.setFullScreen();
    }

    @JavascriptInterface
    public void getDeviceInformation(){
        // Nothing is returned here; the activity answers later by calling the page's
        // getDeviceInformation function.
        activity.getDeviceInformation();
    }

    @JavascriptInterface
    public void buySubscription(){
        // The result reaches the page later through subscriptionCallback, once a successful
        // purchase response arrives.
        activity.buySubscription();
    }

}
