// Stand-in for ExoPlayer 2's DefaultLoadControl: the platform MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

public class DefaultLoadControl {}
