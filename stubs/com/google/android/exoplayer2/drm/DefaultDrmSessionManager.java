// Stand-in for ExoPlayer 2's DefaultDrmSessionManager: holds the scheme, the DRM and the licence callback.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

/**
 * Only stores its arguments; unlike ExoPlayer's, it never opens a session or requests a licence.
 */
public class DefaultDrmSessionManager<T> {

    final UUID uuid;
    final FrameworkMediaDrm mediaDrm;
    final HttpMediaDrmCallback callback;
    final HashMap<String, String> optionalKeyRequestParameters;
    final boolean multiSession;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.multiSession = multiSession;
    }
}
