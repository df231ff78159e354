// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: the platform MediaPlayer measures no bandwidth here.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {}
