/*
 * Forwards log messages and exceptions to Firebase Crashlytics while also printing log lines to
 * Logcat through Logger. The i, e and d methods all go through log, which adds a Crashlytics
 * breadcrumb with the tag padded by tagFormat and prints the unpadded tag and message.
 */
package com.lorbelia.reporting

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsErrorReporter(
    private val firebaseCrashlytics: FirebaseCrashlytics,
    private val logger: Logger,
    private val onNonFatalError: (Throwable) -> Unit,
    private val isDebug: Boolean
) : ErrorReporter {
    override fun i(tag: String, msg: String) {
        log(Log.INFO, tag, msg)
    }

    override fun e(tag: String, msg: String) {
        log(Log.ERROR, tag, msg)
    }

    override fun d(tag: String, msg: String) {
        log(Log.DEBUG, tag, msg)
    }

    override fun log(priority: Int, tag: String, msg: String) = with(firebaseCrashlytics) {
        log("${tag.tagFormat()}: $msg")
        logger.println(priority, tag, msg)
    }

    override fun logException(throwable: Throwable) = with(firebaseCrashlytics) {
        if (isDebug) {
            throwable.printStackTrace()
        }
        // The callback runs before recordException, so if it throws, the exception never reaches
        // Crashlytics.
        onNonFatalError(throwable)
        recordException(throwable)
    }

    @Synchronized
    override fun setUserId(userId: String) = firebaseCrashlytics.setUserId(userId)

    override fun setString(key: String, value: String) {
        logger.d(TAG, key + ":" + value)
        firebaseCrashlytics.setCustomKey(key, value)
    }

    /**
     * Each entry goes through setString, so every pair is also written to the debug log as
     * key:value.
     */
    override fun setArgs(args: Map<String, String>) {
        args.forEach { (k, v) -> setString(k, v) }
    }
    companion object {
        private const val TAG = "ErrorReporter"
    }
}
