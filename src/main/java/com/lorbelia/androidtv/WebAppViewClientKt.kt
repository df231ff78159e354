package com.lorbelia.androidtv

/**
 * Error descriptions that are not reported
 */
internal val IGNORED_ERRORS = setOf(
    "net::ERR_CACHE_MISS"
)
