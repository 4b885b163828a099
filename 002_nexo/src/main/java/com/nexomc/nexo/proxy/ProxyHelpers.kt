package com.nexomc.nexo.proxy

import com.nexomc.nexo.utils.logs.Logs

/**
 * Data for a proxy in front of this server. No proxy channel is set up on this server, so nothing is sent.
 */
object ProxyHelpers {
    fun sendProxyPackData() {
        Logs.debug("No proxy channel: pack data is not sent")
    }

    fun sendProxyGlyphData() {
        Logs.debug("No proxy channel: glyph data is not sent")
    }
}
