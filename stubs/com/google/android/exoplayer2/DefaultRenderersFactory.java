// Stand-in for ExoPlayer 2's DefaultRenderersFactory: holds the context it is given.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
