// Stand-in for ExoPlayer 2's TransferListener: the data sources it would hear from are not here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {}
