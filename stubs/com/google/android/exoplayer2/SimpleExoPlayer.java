// Stand-in for ExoPlayer 2's SimpleExoPlayer: hands playback to the platform's android.media.MediaPlayer,
// whose data source is the video URI of the prepared media source, and reports its states to the listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays through android.media.MediaPlayer instead of ExoPlayer's renderers, so only the prepared
 * source's single URI is played and no track selection happens; listeners hear only
 * onPlayerStateChanged and onPlayerError.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean prepared;
    private boolean seeking;
    private int windowIndex;
    /** The position set before preparation, or the target of a seek in progress. */
    private long positionMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            seekTo(positionMs);
            if (playWhenReady) mp.start();
            setPlaybackState(STATE_READY);
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> seeking = false);
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Plays the media source's video URI; the position set by an earlier seek is kept. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored here, unlike ExoPlayer, where true also resets the timeline,
        // manifest and track selections.
        if (resetPosition) positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) mediaPlayer.start();
            else mediaPlayer.pause();
        }
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        seekTo(positionMs);
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (prepared) {
            seeking = true;
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return prepared && !seeking ? mediaPlayer.getCurrentPosition() : positionMs;
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        playbackState = STATE_IDLE;
    }

    private void fail(Exception cause) {
        prepared = false;
        setPlaybackState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState == playbackState) return;
        this.playbackState = playbackState;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
