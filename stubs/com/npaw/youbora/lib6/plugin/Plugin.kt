// Stand-in for Youbora's Plugin (not served): holds the options and the adapter and writes each fired event
// to the log through YouboraLog; nothing is sent to an analytics service.
package com.npaw.youbora.lib6.plugin

import android.content.Context
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter

class Plugin(var options: Options, context: Context) {
    var adapter: Exoplayer2Adapter? = null

    fun fireInit() = YouboraLog.notice("init: ${options.contentResource}")

    fun fireStop() = YouboraLog.notice("stop: ${options.contentResource}")

    /** The stand-in's adapter reports no renditions. */
    fun getRendition(): String? = null

    fun removeAdapter(stopPings: Boolean) {
        if (stopPings && adapter != null) fireStop()
        adapter = null
    }
}
