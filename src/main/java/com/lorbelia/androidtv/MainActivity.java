/*
 * Hosts the web app in a WebView with an ExoPlayer view above it. It loads the start URL, or one
 * built from a deep link, and connects the page to native playback, device data and Amazon
 * purchases. Playback runs in VideoPlayerService: startPlayer and action send it intents and
 * closePlayer stops it, while this activity only sizes and styles the player view. The two views
 * sit in static fields so other classes can reach them. onResume registers the network receiver,
 * takes audio focus and restores play state, and onPause releases or saves each of these.
 */
package com.lorbelia.androidtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class MainActivity extends Activity {

    /**
     * Static so NetworkChangeReceiver can reach the views without an activity reference; each
     * onCreate replaces them.
     */
    private static MyWebView myWebView;
    private static PlayerView mPlayerView;
    /**
     * Layout for the player view's next change; setVideoLayoutParams reads it only when its
     * runnable runs on the UI thread.
     */
    private FrameLayout.LayoutParams mLayoutParams;
    private AudioManager audioManager;
    /**
     * Play-when-ready value saved by stopPlayer on pause and applied again by resumePlayer on
     * resume.
     */
    private boolean mPlayerState;
    private String mUrl;
    /**
     * Created anew on every resume and unregistered on pause, so broadcasts arrive only while the
     * activity is in the foreground.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    private FirePayment firePayment;
    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the listener is in place before onResume asks for user data and
        // purchase updates.
        firePayment = new FirePayment(this, getApplicationContext());
        firePayment.setup();
        audioManager = (AudioManager) getSystemService(Context
                .AUDIO_SERVICE);
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webView);
        mPlayerView = findViewById(R.id.player_view);
        mPlayerView.setControllerAutoShow(false);

        // White text on a transparent background and window, with a black outline edge and the
        // default typeface.
        mPlayerView.getSubtitleView().setStyle(
                new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null));

        // The base URL is set first so a deep link can replace it; with false, handleIntent only
        // updates mUrl, which init then loads.
        mUrl = WebViewExKt.getBaseUrl();
        handleIntent(getIntent(), false);

        WebViewExKt.init(myWebView, this, mUrl);

        // Clips the player view to its outline, which by default comes from the background
        // drawable, so the background set by setPIP or setFullScreen also shapes the video.
        mPlayerView.setClipToOutline(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("APP_RESUME","APP_RESUME");
        // These requests run on every resume, so receipts that changed while the app was away are
        // reported to the page through FirePayment's callbacks.
        firePayment.getUserData();
        firePayment.getPurchaseUpdates();
        firePayment.getProductData();
        myWebView.onResume();
        mPlayerView.onResume();
        // Applies the value stopPlayer saved on pause; does nothing while the view has no player.
        resumePlayer();
        networkChangeReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver usually fires right after
        // registration with the current state.
        registerReceiver(networkChangeReceiver, intentFilter);

        // Focus is requested with no listener, and onPause abandons it with the same null
        // listener.
        audioManager.requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        myWebView.onPause();
        mPlayerView.onPause();
        audioManager.abandonAudioFocus(null);
        stopPlayer();
        // Must be undone here because onResume registers a fresh receiver each time.
        unregisterReceiver(networkChangeReceiver);
        networkChangeReceiver = null;


    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the network error screen is showing, Back gets the default handling, which ends
        // the activity when the key is released. Every other key, and Back at other times, goes to
        // the WebView, which remaps it.
        if (findViewById(R.id.network_error_layout).getVisibility() ==  View.VISIBLE
                && keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        else
            return myWebView.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up follows the same rule as onKeyDown, so both halves of a press take the same path.
        if (findViewById(R.id.network_error_layout).getVisibility() ==  View.VISIBLE
                && keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);
        else
            return myWebView.dispatchKeyEvent(event);
    }

    /**
     * Builds mUrl from a VIEW intent. The URI host names the section, and a single path segment
     * holds either a plain value or '&'-separated key=value pairs. For example, host media with
     * path /123/play becomes
     * base#/setup?section=detail&filter_entity=&filter_id=&filter_order=&id=123&type=&play. Other
     * actions, a null URI, or a path that is not one segment after trimming leave mUrl unchanged.
     */
    private void handleIntent(Intent intent, boolean loadUrl) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();

            if (data != null) {
                boolean play = false;
                // Only a two-segment path ending in "play" counts; the path is cut to its first
                // segment, and "&play" is appended later.
                if (data.getPathSegments().size() == 2 &&
                    data.getLastPathSegment().equals("play")) {
                    play = true;
                    data = data.buildUpon().path(data.getPathSegments().get(0)).build();
                }

                String endpoint = "";
                String type = "";
                String id = "";
                String filter_order = "";
                String filter_id = "";
                String filter_entity = "";
                // A bare host with no path segment falls through here and changes nothing.
                if (data.getPathSegments().size() == 1) {
                    Log.d("LOG_LAST_PATH", data.toString());

                    //Get url path
                    String[] path = data.getPathSegments().toArray(new String[0]);

                    //Getting endpoint
                    if (data.getHost().matches("media|collection|channel|subscription|ticket")
                            && !path[0].contains("=")){

                        switch (data.getHost()) {
                            case "media":
                                id = path[0];
                                endpoint = "detail";
                                break;
                            case "collection":
                                id = path[0];
                                break;
                            case "channel":
                                id = path[0];
                                break;
                            case "ticket":
                                // ticket ignores the segment and always opens the subscription
                                // section with type ticketsPack.
                                type = "ticketsPack";
                                endpoint = "subscription";
                                break;
                            case "subscription":
                                // subscription keeps the host as the section and uses the segment
                                // as the type.
                                type = path[0];
                                break;
                            default:
                                break;
                        }
                    }

                    else {

                        // Uri gives decoded segments, so an encoded '&' or '=' in the link also
                        // splits here.
                        String[] lastPathParts = data.getLastPathSegment().split("&");

                        for (int x = 0; x < lastPathParts.length; x++) {
                            String part = lastPathParts[x];
                            // For example, 'id' becomes 'id=' and splits to ['id', ''], while
                            // 'a=b=c' gives key a and value b.
                            String[] keyValue = (part + "=").split("=", -1);
                            // The appended "=" gives a key with no value an empty one. Unknown keys
                            // are skipped, a repeated key keeps its last value, and "order" is an
                            // alias of "filter_order".
                            switch (keyValue[0]) {
                                case "id":
                                    id = keyValue[1];
                                    break;
                                case "type":
                                    type = keyValue[1];
                                    break;
                                case "filter_entity":
                                    filter_entity = keyValue[1];
                                    break;
                                case "filter_id":
                                    filter_id = keyValue[1];
                                    break;
                                case "filter_order":
                                case "order":
                                    filter_order = keyValue[1];
                                    break;
                            }
                        }
                    }

                    // Only media and ticket set an endpoint, which then replaces the host as the
                    // section; every filter key is written even when it is empty.
                    if (endpoint.equals(""))
                        mUrl = WebViewExKt.getBaseUrl() +
                                        "#/setup?section=" + data.getHost() +
                                        "&filter_entity=" + filter_entity +
                                        "&filter_id=" + filter_id +
                                        "&filter_order=" + filter_order +
                                        "&id=" + id +
                                        "&type=" + type;
                    else
                        mUrl = WebViewExKt.getBaseUrl() +
                                        "#/setup?section=" + endpoint +
                                        "&filter_entity=" + filter_entity +
                                        "&filter_id=" + filter_id +
                                        "&filter_order=" + filter_order +
                                        "&id=" + id +
                                        "&type=" + type;

                    if (play)
                        mUrl += "&play";

                    // Only onNewIntent passes true: the app is already showing, so playback is
                    // closed and the page reloaded. In onCreate, init loads mUrl instead.
                    if (loadUrl) {
                        closePlayer();
                        myWebView.loadUrl(mUrl);
                    }

                }
            }
        }
    }

    public static MyWebView getWebView(){
        return myWebView;
    }

    public static PlayerView getPlayerView()
    {
        return mPlayerView;
    }

    public void startPlayer(String url, String[] sub, String[] langs, String licenseUrl, int bookmarkSeconds, String info, String drmType) {

        // The full-screen black layout is set before the service starts, so the video begins full
        // screen.
        mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(0, 0, 0, 0);
        setVideoLayoutParams(getDrawable(R.color.black));

        // The playback arguments travel as intent extras; startService on a running service
        // delivers a new intent to it and does not start a second one.
        Intent startService = new Intent(this, VideoPlayerService.class);
        startService.putExtra("URL", url);
        startService.putExtra("SUB", sub);
        startService.putExtra("LANG", langs);
        startService.putExtra("LICENSE", licenseUrl);
        startService.putExtra("BOOKMARK", bookmarkSeconds);
        startService.putExtra("METADATA", info);
        startService.putExtra("DRMTYPE", drmType);
        startService(startService);
    }

    public void resumePlayer(){
        if(mPlayerView.getPlayer() != null)
            mPlayerView.getPlayer().setPlayWhenReady(mPlayerState);
    }

    public void stopPlayer(){
        // Reset first, so a missing player means paused on resume. Otherwise the player's current
        // value is saved before it is forced off, and the service is told to stop.
        mPlayerState = false;
        if(mPlayerView.getPlayer() != null){
            mPlayerState = mPlayerView.getPlayer().getPlayWhenReady();
            mPlayerView.getPlayer().setPlayWhenReady(false);
            action("stop", 0 ,null);
        }
    }

    public void setPIP(){
        // A fixed 640x360 box in the upper left; the sizes and margins add up to a 1920 by 1080
        // frame (60+640+1220 and 90+360+630).
        this.mLayoutParams = new FrameLayout.LayoutParams(640, 360);
        this.mLayoutParams.setMargins(60, 90, 1220, 630);
        ChangeBounds changeBounds = new ChangeBounds();
        // The 150 ms ChangeBounds transition starts before the layout change it is meant to
        // animate.
        changeBounds.setDuration(150).setStartDelay(0);
        TransitionManager.beginDelayedTransition(mPlayerView, changeBounds);
        setVideoLayoutParams(getDrawable(R.drawable.round_outline));
    }

    public void setFullScreen(){
        this.mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.mLayoutParams.setMargins(0, 0, 0, 0);
        setVideoLayoutParams(getDrawable(R.color.black));
    }

    private void setVideoLayoutParams(final Drawable drawable) {
        // Called from JavaScript bridge threads, so the change is posted to the UI thread.
        // mLayoutParams is read only when the runnable runs, so a later setPIP or setFullScreen
        // made before then takes effect instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerView.setLayoutParams(mLayoutParams);
                mPlayerView.setBackground(drawable);
            }
        });
    }

    public void closePlayer(){
        // Ends playback with the service; the player view's layout and background stay as they
        // were.
        stopService(new Intent(this, VideoPlayerService.class));

    }

    public void notifySubscriptionReport(String userId, String receiptId){

        // Ids are wrapped in double quotes to form JavaScript string literals. The receipt id goes
        // to subscriptionCallback under the key recipe, on the UI thread that evaluateJavascript
        // needs.
        final String finalReceiptId = "\"" + receiptId + "\"";
        final String finalUserId = "\"" + userId + "\"";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().evaluateJavascript
                        ("javascript:subscriptionCallback({recipe:" + finalReceiptId +",userId:" + finalUserId + "})", null);
            }
        });

    }

    public void action(String actionString, int secs, String subs){
        // Commands are dropped while the view has no player. TIME carries seconds for seekTo, and
        // SUBLANG carries the language for subtitles.
        if(mPlayerView.getPlayer() != null) {
            Intent startService = new Intent(this, VideoPlayerService.class);
            startService.putExtra("ACTION", actionString);
            startService.putExtra("TIME", secs);
            startService.putExtra("SUBLANG", subs);
            startService(startService);
        }
    }

    public void buySubscription(){
        firePayment.buySubscription();
    }

    public void getDeviceInformation(){
        @SuppressLint("HardwareIds")
        final String id = "\"" + Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID)+ "\"";

        final String name = "\"" +Build.MANUFACTURER + "-" + Build.MODEL+ "\"";

        // For example, API level 28 gives SDK_VERSION:28.
        final String type = "\"SDK_VERSION:" + Build.VERSION.SDK_INT + "\"";

        try {
            // getLocalHost gives the loopback address on Android, so the first IPv4 address of a
            // network interface is sent instead when there is one.
            InetAddress address = InetAddress.getLocalHost();
            // address stays loopback only until the first non-loopback IPv4 address is found;
            // after that the loopback check fails and later addresses are ignored. If there is
            // none, the loopback address is sent.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress interfaceAddress : Collections.list(networkInterface.getInetAddresses()))
                    if (address.isLoopbackAddress() && !interfaceAddress.isLoopbackAddress() && interfaceAddress instanceof Inet4Address)
                        address = interfaceAddress;
            final String ip = "\"" + address.getHostAddress() + "\"";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWebView().evaluateJavascript("javascript:getDeviceInformation({id:" + id + ",name:" + name + ",type:" + type + ",ip:" + ip + "})", null);
                }
            });
        }
        catch (Exception e) {}

    }


}
