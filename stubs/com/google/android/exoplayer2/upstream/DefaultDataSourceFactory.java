// Stand-in for ExoPlayer 2's DefaultDataSourceFactory: holds the context, the user agent and the listener of its transfers.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    final Context context;
    final String userAgent;
    final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
