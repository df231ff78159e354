package com.lorbelia.reporting

import android.util.Log

// Right-aligns the tag in a 23-character field, truncating longer tags.
fun String.tagFormat(): String {
    // A 13-character tag gains 10 leading spaces; a 30-character tag keeps its first 23.
    return String.format("%23.23s", this)
}

/**
 * Prints to android.util.Log.
 */
class Logger {
    fun println(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
