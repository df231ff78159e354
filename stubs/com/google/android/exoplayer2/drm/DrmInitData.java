// Stand-in for ExoPlayer 2's DrmInitData: the type of an argument that the app passes as null.
package com.google.android.exoplayer2.drm;

public final class DrmInitData {}
