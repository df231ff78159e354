// Stand-in for Youbora's ExoPlayer 2 adapter (not served): holds the player and the bandwidth meter.
package com.npaw.youbora.lib6.exoplayer2

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

class Exoplayer2Adapter(val player: SimpleExoPlayer) {
    var bandwidthMeter: DefaultBandwidthMeter? = null
}
