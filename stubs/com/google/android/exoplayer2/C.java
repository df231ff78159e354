// Stand-in for ExoPlayer 2's C (not served at the 2.9/2.10 API this app uses): the constants it reads.
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int TRACK_TYPE_TEXT = 3;

    /** The content types above. */
    public @interface ContentType {}

    private C() {}
}
