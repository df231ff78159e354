/*
 * Runs ExoPlayer playback for an Android TV app and keeps a page in MainActivity's web view in
 * sync with it. Intents start it: one carrying a URL builds a new player (DRM, optional sideloaded
 * subtitles, optional Youbora analytics), and one carrying only an ACTION drives the current
 * player. The player listener reports state changes to the page, and updateProgress then posts the
 * position once a second through a Handler. The start position fields are saved by releasePlayer
 * and read by initializePlayer. The audio-device callback pauses playback when an output device
 * goes away.
 */
package com.lorbelia.androidtv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;
import com.npaw.youbora.lib6.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Started service only; onStartCommand receives every command, and onDestroy tears down the player
 * and the audio callback.
 */
public class VideoPlayerService extends Service {
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Last playback state that fired onCanPlay; reset to 0 per player so the page gets onCanPlay
     * on the first READY only.
     */
    private int lastState;
    /**
     * State string last sent to the page through setState: "none" when a URL arrives, then "play",
     * "pause" or "stop" from the listener.
     */
    private String state;
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;
    // For playing media
    private DefaultTrackSelector defaultTrackSelector;
    private SimpleExoPlayer player;
    private MediaSource videoSource;
    /**
     * Value of the metadata "type" key; "trailer" skips every Youbora call, so the plugin is only
     * touched when it was created.
     */
    private String mediaType = "";
    private FrameworkMediaDrm mediaDrm;
    private AudioManager audioManager;
    private MergingMediaSource mergedSource;
    //For youbora
    private Plugin youboraPlugin;
    private Exoplayer2Adapter adapter;
    private AudioDeviceCallback callback;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            callback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    super.onAudioDevicesAdded(addedDevices);
                }

                // Pause playback when an audio output device is removed
                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    super.onAudioDevicesRemoved(removedDevices);
                    // The call is ignored while no player exists, but the page is still told the
                    // state is "pause".
                    action("pause", 0, null);
                    MainActivity.getWebView().evaluateJavascript("javascript: setState(\"pause\")", null);
                }
            };
            // The new Handler is tied to the main looper that runs onCreate, so callbacks arrive
            // on the same thread as the player calls.
            audioManager.registerAudioDeviceCallback(callback, new Handler());
        }
        // Starts the first video with autoplay on, at window 0 and position 0 unless a bookmark
        // overrides it.
        clearStartPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Must mirror the registration in onCreate, which only happens on API 23 and later.
            audioManager.unregisterAudioDeviceCallback(callback);
        }
        try {
            MainActivity.getPlayerView().setVisibility(View.GONE);
            releasePlayer();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; clients talk to the service only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is ignored
        // here.
        if (intent == null) return Service.START_STICKY;
        String url = intent.getStringExtra("URL");
        String[] subtitles = intent.getStringArrayExtra("SUB");
        String[] subtitlesLang = intent.getStringArrayExtra("LANG");
        String language = intent.getStringExtra("SUBLANG");
        String action = intent.getStringExtra("ACTION");
        String license = intent.getStringExtra("LICENSE");
        String mediaInfo = intent.getStringExtra("METADATA");
        String DRMType = intent.getStringExtra("DRMTYPE");
        // The bookmark becomes the start position passed to player.seekTo, so it is in
        // milliseconds; 0 starts from the beginning.
        int bookmark = intent.getIntExtra("BOOKMARK", 0);
        int time = intent.getIntExtra("TIME", 0);
        // A URL always means new playback and takes priority; ACTION is read only when no URL is
        // given.
        if (url != null) {
            state = "none";
            try {
                // A missing METADATA extra or malformed JSON throws here and is recorded to
                // Crashlytics, so nothing is shown or played.
                JSONObject metadata = new JSONObject(mediaInfo);
                MainActivity.getPlayerView().setVisibility(View.VISIBLE);
                initializePlayer(url, subtitles, subtitlesLang, license, bookmark, metadata, DRMType);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (action != null) {
            action(action, time, language);
        }
        return Service.START_STICKY;
    }

    // ExoPlayer
    private void initializePlayer(String source, String[] subtitles, String[] subtitlesLang, String license, long time, JSONObject media, String DRM) {
        // An existing player is released first and its saved position and play state cleared, so
        // the new video starts at its bookmark, or at the beginning, and plays.
        if (player == null) {
            try {
                // If the metadata has no "type", mediaType keeps whatever it held before.
                mediaType = media.getString("type");
            } catch (Exception ignored) {
            }
            if (!mediaType.equals("trailer")) {
                YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
                youboraPlugin = new Plugin(new YouboraOptionsHelper().createOptions(source, media), this);
                youboraPlugin.fireInit();
                youboraPlugin.getRendition();
            }
            Uri playerSource = Uri.parse(source);
            lastState = 0;
            defaultTrackSelector = new DefaultTrackSelector();
            // A bookmark of 0 or less leaves startPosition as cleared, so playback starts at the
            // beginning.
            if (time > 0) {
                startPosition = time;
            }
            try {
                UUID drmSchemeUuid = Util.getDrmUuid(DRM);
                DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager =
                        buildDrmSessionManagerV18(drmSchemeUuid, license, null, true);
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this),
                        defaultTrackSelector, new DefaultLoadControl(), drmSessionManager);
            } catch (UnsupportedDrmException e) {
                e.printStackTrace();
                MainActivity.getWebView().evaluateJavascript("javascript: onPlayError()", null);
                return;
            }
            player.setPlayWhenReady(startAutoPlay);
            // Because prepare is later called with resetPosition false, this seek is the position
            // playback starts from.
            player.seekTo(startWindow, startPosition);
            player.addListener(listener);
            MainActivity.getPlayerView().setPlayer(player);
            videoSource = buildMediaSource(playerSource);
            if (subtitles != null) {
                List<MediaSource> mediaSources = new ArrayList<>();
                mediaSources.add(videoSource);
                DataSource.Factory mediaDataSourceFactory =
                        new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), BANDWIDTH_METER);
                // Subtitle URIs pair with subtitlesLang by index, so the language array needs at
                // least as many entries, or the loop throws.
                for (int idx = 0; idx < subtitles.length; idx++) {
                    Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, subtitlesLang[idx], null);
                    Uri subtitleUri = Uri.parse(subtitles[idx]);
                    MediaSource subtitleMediaSource =
                            new SingleSampleMediaSource(subtitleUri, mediaDataSourceFactory, subtitleFormat, C.TIME_UNSET);
                    mediaSources.add(subtitleMediaSource);
                }
                // Merging plays the video and every SubRip file as one timeline, exposing each
                // file as an extra text track.
                mergedSource = new MergingMediaSource(mediaSources.toArray(new MediaSource[0]));
                player.prepare(mergedSource, false, false);
            } else {
                player.prepare(videoSource, false, false);
            }
            // The Youbora adapter is created even for trailers but only attached to the plugin
            // when one exists.
            adapter = new Exoplayer2Adapter(player);
            adapter.setBandwidthMeter(BANDWIDTH_METER);
            if (!mediaType.equals("trailer")) youboraPlugin.setAdapter(adapter);
        } else {
            releasePlayer();
            clearStartPosition();
            initializePlayer(source, subtitles, subtitlesLang, license, time, media, DRM);
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        DataSource.Factory mediaDataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), BANDWIDTH_METER);
        // Without an override, ExoPlayer infers the type from the URI's extension, such as .mpd
        // for DASH or .m3u8 for HLS; anything unrecognised becomes TYPE_OTHER and is played as a
        // progressive file.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
        HttpDataSource.Factory licenseDataSourceFactory =
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getString(R.string.app_name)));
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            // Entries are name/value pairs; with an odd length the last name has no value and is
            // skipped, e.g. length 5 sets two properties.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // Any previous MediaDrm is released so only one instance is held at a time.
        releaseMediaDrm();
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, multiSession);
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    private void action(String action, int seekTime, String language) {
        // Actions arriving before a player exists are dropped, and unknown action names fall
        // through the switch with no effect.
        if (player != null) {
            switch (action) {
                case "play":
                    player.setPlayWhenReady(true);
                    break;
                case "pause":
                    player.setPlayWhenReady(false);
                    break;
                case "stop":
                    // "stop" only reports the stop to Youbora; the player itself keeps its state.
                    if (!mediaType.equals("trailer")) {
                        youboraPlugin.fireStop();
                    }
                    break;
                case "seekTo":
                    seekTo(seekTime);
                    break;
                case "subtitles":
                    if (!mediaType.equals("trailer")) {
                        youboraPlugin.getOptions().getContentMetadata().putString("subtitles", language);
                    }
                    // A null language disables the renderer at index C.TRACK_TYPE_TEXT; any other
                    // value re-enables that index and sets it as the preferred text language.
                    if (language == null) {
                        defaultTrackSelector.setParameters(defaultTrackSelector.buildUponParameters()
                                .setRendererDisabled(C.TRACK_TYPE_TEXT, true));
                    } else {
                        defaultTrackSelector.setParameters(defaultTrackSelector.buildUponParameters()
                                .setRendererDisabled(C.TRACK_TYPE_TEXT, false)
                                .setPreferredTextLanguage(language));
                    }
                    break;
            }
        }
    }

    private void seekTo(int seconds) {
        // Clamps to the range from 0 to the duration in milliseconds, e.g. with a 60000 ms video,
        // 90000 becomes 60000 and -5 becomes 0. Only action calls this, after checking the player
        // is non-null.
        long position = player == null ? 0 : Math.min(Math.max(0, seconds), player.getDuration());
        player.seekTo(position);
    }

    private void updateProgress() {
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        // Both values are in milliseconds, as ExoPlayer reports them.
        MainActivity.getWebView().evaluateJavascript("javascript: updateProgress("+position+", "+duration+")", null);
        // Removing the pending callback first keeps at most one scheduled update, even when state
        // changes call this repeatedly.
        handler.removeCallbacks(updateProgressAction);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // Polling stops once playback is idle or ended; the next state change restarts it.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            handler.postDelayed(updateProgressAction, 1000);
        }
    }

    private void releasePlayer() {
        // Must run before release, while the player can still report its position and play state.
        updateStartPosition();
        if (player != null) {
            player.release();
        }
        player = null;
        MainActivity.getPlayerView().setPlayer(player);
        videoSource = null;
        mergedSource = null;
        defaultTrackSelector = null;
        if (!mediaType.equals("trailer")) {
            youboraPlugin.removeAdapter(true);
        }
        // DRM is released after the player so the player no longer uses the MediaDrm when it is
        // freed.
        releaseMediaDrm();
    }

    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Clamped because the content position can be negative before playback has a position.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void clearStartPosition() {
        startAutoPlay = true;
        startWindow = 0;
        startPosition = 0;
    }

    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // lastState never changes except here, so later READY transitions after buffering do
            // not repeat onCanPlay.
            if (playbackState == Player.STATE_READY && lastState != playbackState) {
                lastState = playbackState;
                MainActivity.getWebView().evaluateJavascript("javascript: onCanPlay()", null);
            }
            if (playbackState == Player.STATE_ENDED) {
                MainActivity.getWebView().evaluateJavascript("javascript: onPlayEnd()", null);
            }
            // Every call sends a state to the page, even when it is unchanged, and refreshes
            // progress polling.
            if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                state = "stop";
            } else {
                state = playWhenReady ? "play" : "pause";
            }
            MainActivity.getWebView().evaluateJavascript("javascript: setState(\"" + state + "\")", null);
            updateProgress();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.printStackTrace();
            MainActivity.getWebView().evaluateJavascript("javascript: onPlayError()", null);
        }
    };

    /**
     * Created during construction on the main thread, so progress updates run on the main looper.
     */
    private final Handler handler = new Handler();
    private final Runnable updateProgressAction = this::updateProgress;

}
