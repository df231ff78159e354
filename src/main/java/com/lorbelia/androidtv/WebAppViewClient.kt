/*
 * Forwards WebView load events to callbacks the caller supplies, and turns load and SSL failures
 * into error reports plus an optional error callback. Resource loads and page completions run the
 * base behaviour first, then the matching constructor callback. A resource error fires
 * onErrorCallback only for the market's entry page. It is reported unless its description is
 * listed in IGNORED_ERRORS or the WebView cannot supply descriptions. SSL errors are reported and
 * fire the callback whenever ignoreErrors is false.
 */
package com.lorbelia.androidtv

import android.accounts.NetworkErrorException
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import com.lorbelia.reporting.ErrorReporter

/**
 * A wrapper [WebViewClient] which prevents the typical error interface from showing up, replacing it with a
 * custom full-screen error page.
 */
class WebAppViewClient(
    private val errorReporter: ErrorReporter,
    private val market: String,
    private val ignoreErrors: Boolean = false,
    private val onPageFinishedCallback: () -> Unit = {},
    private val onResourceLoadCallback: () -> Unit = {}
) : WebViewClientCompat() {

    // Settable after construction; while null, failures are only reported.
    var onErrorCallback: (() -> Unit)? = null

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        onResourceLoadCallback()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinishedCallback()
    }

    @Suppress("SwallowedException")
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
        super.onReceivedError(view, request, error)
        if (ignoreErrors) return
        // Evaluates false when descriptions are unsupported, so those errors are never reported.
        val shouldReport = WebViewFeature.isFeatureSupported(
            WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION
        ) && error.description !in IGNORED_ERRORS
        if (isInitialRequest(request)) {
            onErrorCallback?.invoke()
        }
        val exception = try {
            NetworkErrorException("ERROR:${error.errorCode} - ${error.description}")
        } catch (ex: Exception) {
            NetworkErrorException(ex)
        }
        if (shouldReport) errorReporter.logException(exception)
    }

    // With market "uk", the path "/shop/uk/" matches, "/uk/app.js" does not, and a null path
    // yields false.
    private fun isInitialRequest(request: WebResourceRequest) = request.url.encodedPath?.endsWith("$market/") ?: false

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The base implementation cancels the load, so the page does not proceed past the SSL
        // error.
        super.onReceivedSslError(view, handler, error)
        if (ignoreErrors) return
        // A null error still reports, with "null" in the message.
        errorReporter.logException(NetworkErrorException("SSL ERROR:${error?.primaryError} - ${error?.url}"))
        onErrorCallback?.invoke()
    }
}

/**
 * Error descriptions that are not reported
 */
internal val IGNORED_ERRORS = setOf(
    "net::ERR_CACHE_MISS"
)
