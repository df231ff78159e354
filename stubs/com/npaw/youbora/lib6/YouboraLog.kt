// Stand-in for Youbora's YouboraLog (not served): writes the plugin's events to android.util.Log once a debug
// level is set.
package com.npaw.youbora.lib6

import android.util.Log

object YouboraLog {
    enum class Level { VERBOSE }

    private var debugLevel: Level? = null

    @JvmStatic
    fun setDebugLevel(level: Level) {
        debugLevel = level
    }

    @JvmStatic
    fun notice(message: String) {
        if (debugLevel != null) Log.i("Youbora", message)
    }
}
