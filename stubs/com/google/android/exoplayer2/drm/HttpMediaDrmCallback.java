// Stand-in for ExoPlayer 2's HttpMediaDrmCallback: holds the licence URL and the key request properties.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Only records settings; unlike ExoPlayer's, it sends no key or provisioning requests.
 */
public final class HttpMediaDrmCallback {

    final String defaultLicenseUrl;
    final HttpDataSource.Factory dataSourceFactory;
    final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}
