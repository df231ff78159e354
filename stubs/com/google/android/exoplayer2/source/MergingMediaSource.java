// Stand-in for ExoPlayer 2's MergingMediaSource: sources played side by side; the first one is the video.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Uri getUri() {
        return mediaSources[0].getUri();
    }
}
