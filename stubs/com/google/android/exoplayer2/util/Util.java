// Stand-in for ExoPlayer 2's Util: the user agent, the content type by file extension and the DRM scheme by name.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.UUID;

public final class Util {

    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");
    private static final UUID CLEARKEY_UUID = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");

    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + context.getPackageName();
    }

    /** DASH for .mpd, HLS for .m3u8, SmoothStreaming for .ism and .isml, else OTHER. */
    @C.ContentType
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension != null ? "." + overrideExtension : uri.getLastPathSegment();
        name = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".m3u8")) return C.TYPE_HLS;
        if (name.endsWith(".ism") || name.endsWith(".isml")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    /** The scheme named widevine, playready or clearkey, or given as a UUID; null when unknown. */
    public static UUID getDrmUuid(String drmScheme) {
        if (drmScheme == null) return null;
        switch (drmScheme.toLowerCase(Locale.ROOT)) {
            case "widevine":
                return WIDEVINE_UUID;
            case "playready":
                return PLAYREADY_UUID;
            case "clearkey":
                return CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(drmScheme);
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
    }
}
