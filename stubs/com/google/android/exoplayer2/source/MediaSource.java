// Stand-in for ExoPlayer 2's MediaSource: a source of media; getUri is the stand-in's own, the URI that
// the MediaPlayer-backed SimpleExoPlayer plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
