// Stand-in for Youbora's Options (not served): holds the values set.
package com.npaw.youbora.lib6.plugin

import android.os.Bundle

class Options {
    var accountCode: String? = null
    var contentIsLive: Boolean? = null
    var contentResource: String? = null
    var contentCdn: String? = null
    var parseHls = false
    var parseCdnNode = false
    var deviceCode: String? = null
    var deviceModel: String? = null
    var deviceOsVersion: String? = null
    var program: String? = null
    var username: String? = null
    var contentStreamingProtocol: String? = null
    var contentTitle: String? = null
    var contentTransactionCode: String? = null
    var customDimension1: String? = null
    var customDimension2: String? = null
    var contentMetadata: Bundle? = null
}
