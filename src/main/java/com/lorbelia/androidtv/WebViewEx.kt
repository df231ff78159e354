/*
 * Sets up the app's web view: configure applies the JSInterface bridge, page scale and settings,
 * and init picks a client from a stored migration flag. Until that flag is set, the legacy asset
 * page loads under SessionMigrationWebViewClient. After it is set, the web app at baseUrl loads
 * under WebAppViewClient, whose error callback swaps the web view for the network error layout
 * until retry reloads baseUrl.
 */
package com.lorbelia.androidtv

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.lorbelia.reporting.CrashlyticsErrorReporter
import com.lorbelia.reporting.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Configures the [WebView] with the settings required by the webapp
 */
fun WebView.configure(activity: MainActivity) {
    webChromeClient = WebChromeClient()
    WebView.setWebContentsDebuggingEnabled(false)
    // The page reaches the bridge under the name JSInterface, and the tests look it up by the same
    // name.
    addJavascriptInterface(JavaScriptInterface(activity), "JSInterface")
    setPadding(0, 0, 0, 0)
    // The scale is given as a percent, so the page's 1920-pixel-wide layout fills the screen's
    // width.
    setInitialScale(getScale(activity))
    clearCache(true)
    settings.apply {
        javaScriptEnabled = true
        allowFileAccessFromFileURLs = true
        allowUniversalAccessFromFileURLs = true
        useWideViewPort = true
        builtInZoomControls = false
        loadWithOverviewMode = true
        loadsImagesAutomatically = true
        mediaPlaybackRequiresUserGesture = false
        domStorageEnabled = true
    }
    setBackgroundColor(Color.TRANSPARENT)
}

/**
 * Initializes the [MyWebView] to show the webapp at [url], including the check for the user migration
 */
fun MyWebView.init(context: MainActivity, url: String) {
    val sharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    configure(context)
    if (isMigrationCompleted(sharedPreferences)) {
        // FLAVOR must have the form env_market, and index 1 is the market; for example, android_es
        // gives es.
        val client = WebAppViewClient(provideCrashlyticsErrorReporter(), BuildConfig.FLAVOR.split("_")[1])
        client.onErrorCallback = { showNetworkErrorMessage(context, this) }
        webViewClient = client
        loadUrl(url)
    } else {
        // The flag defaults to false, so a first start reads the legacy page first, and the
        // migration client is handed baseUrl to load afterwards.
        webViewClient = SessionMigrationWebViewClient(sharedPreferences, baseUrl, this)
        loadUrl(LEGACY_URL)
    }
}

private fun showNetworkErrorMessage(context: MainActivity, webView: MyWebView) {
    val errorView = context.findViewById<View>(R.id.network_error_layout)
    val retryView = context.findViewById<View>(R.id.network_error_retry)
    // The listener removes itself on its first click, so repeated clicks reload only once until
    // the next error installs it again.
    retryView.setOnClickListener {
        retryView.setOnClickListener(null)
        context.reload(webView)
    }
    webView.loadUrl("about:blank")
    errorView.visibility = View.VISIBLE
    webView.visibility = View.GONE
}

private fun MainActivity.reload(webView: WebView) {
    // This retries baseUrl, not the URL that failed.
    webView.loadUrl(baseUrl)
    findViewById<View>(R.id.network_error_layout).visibility = View.GONE
    webView.visibility = View.VISIBLE
}

private const val DISPLAY_WIDTH = 1920
private const val FILE = "migration"
private const val LEGACY_URL = "file:///android_asset/www/index.html"

val baseUrl: String = getUrl(BuildConfig.FLAVOR)

/**
 * Returns the URL for the webapp depending on the market flavor
 */
private fun getUrl(flavour: String): String {
    val params = flavour.split("_")
    // For fire_es, env becomes firetv and market becomes es; any other env passes through
    // unchanged.
    val env = params[0].let { if (it == "fire") "firetv" else it }
    val market = params[1]
    return "https://prod-tv-app-$env.tvapp.example/$market/"
}

// Scale as a percentage of the reference display width
private fun getScale(activity: MainActivity): Int {
    val displayMetrics = activity.resources.displayMetrics
    // A 1280-pixel-wide screen gives 1280 / 1920 * 100 = 66.67, which is truncated to 66; a
    // 3840-pixel screen gives 200.
    val scale = displayMetrics.widthPixels / DISPLAY_WIDTH.toDouble() * 100f
    return scale.toInt()
}

private fun isMigrationCompleted(prefs: SharedPreferences) = prefs.getBoolean(SessionMigrationWebViewClient.MIGRATED_KEY, false)

private fun provideCrashlyticsErrorReporter(): CrashlyticsErrorReporter {
    return CrashlyticsErrorReporter(
        firebaseCrashlytics = FirebaseCrashlytics.getInstance(),
        logger = Logger(),
        onNonFatalError = { _: Throwable -> },
        isDebug = false
    )
}
