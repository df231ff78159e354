// Stand-in for ExoPlayer 2's FrameworkMediaCrypto: the crypto type a DRM session manager is for.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {}
