// Stand-in for ExoPlayer 2's SingleSampleMediaSource: one side-loaded sample file, such as subtitles.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource extends BaseMediaSource {

    final Format format;
    final long durationUs;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        super(uri, dataSourceFactory);
        this.format = format;
        this.durationUs = durationUs;
    }
}
