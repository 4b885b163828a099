/*
 * Writes a glyph file with two glyphs, starts the plugin and joins one player, then checks the
 * plugin messages sent on that first join. The glyph_info message must match the size of the bytes
 * ProxyGlyphInfo produces and hold both glyph ids, and no pack_data message may appear while no
 * pack is uploaded.
 */
package com.nexomc.nexo.proxy

import com.google.gson.JsonParser
import com.nexomc.nexo.NexoPlugin
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ProxyHelpersTest {

    @Test
    fun `the first join sends the proxy the glyph info, and no pack data while no pack is uploaded`() {
        val glyphFile = File("plugins/Nexo/glyphs/proxy_glyphs.yml").apply { parentFile.mkdirs() }
        glyphFile.writeText("wave:\n  texture: test:glyph/wave\nheart:\n  texture: test:glyph/heart\n  placeholders: [\":heart:\"]\n")
        val lines = CopyOnWriteArrayList<String>()
        val server = HostServer("1.21.10") { lines += it }
        try {
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
            server.join("Steve")
            val deadline = System.currentTimeMillis() + 5_000
            // Messages go out in the background after the join, so the test polls every 50 ms for
            // up to 5 seconds until some plugin message line appears.
            while (lines.none { "plugin message" in it } && System.currentTimeMillis() < deadline) Thread.sleep(50)

            // The expected payload is built again with ProxyGlyphInfo. It is a JSON object keyed
            // by glyph id, and the log line reports its byte count, which must match.
            val glyphInfo = ProxyGlyphInfo().asBytes
            assertTrue(JsonParser.parseString(glyphInfo.decodeToString()).asJsonObject.keySet().containsAll(listOf("wave", "heart")))
            assertTrue("[Steve <-] plugin message nexo:glyph_info (${glyphInfo.size} bytes)" in lines, lines.joinToString("\n"))
            assertFalse(lines.any { "nexo:pack_data" in it })
        } finally {
            // The server stop and the glyph file removal run even if an assertion fails, so the
            // file can't leak into other test classes.
            server.stop()
            glyphFile.delete()
        }
    }
}
