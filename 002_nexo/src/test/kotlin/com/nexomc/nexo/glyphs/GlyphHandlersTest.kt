/*
 * Checks glyph text handling against a host server that loads a glyph file written just before
 * startup. The companion writes the YAML, starts the server and deletes the file after stopping
 * it, so each test sees the same three entries. The helpers look up a glyph's character through
 * the plugin's font manager and flatten components to text or to lists. The tests run
 * transformGlyphs, escapeGlyphs and unescapeGlyphs in different orders and compare the plain text
 * and the fonts they produce.
 */
package com.nexomc.nexo.glyphs

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.nms.GlyphHandlers
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class GlyphHandlersTest {

    /**
     * Serializes to plain text, so fonts and colours are dropped and the assertions compare
     * characters only.
     */
    private fun plain(component: Component) = PlainTextComponentSerializer.plainText().serialize(component)

    /**
     * single() throws if no glyph or more than one glyph has this id, or if it has other than one
     * unicode string, so the test YAML must define each glyph exactly once.
     */
    private fun glyph(id: String) = NexoPlugin.instance().fontManager.glyphs().single { it.id == id }.unicodes.single()

    /**
     * Lists the component and then every descendant in depth-first order, so a glyph character can
     * be found however deeply transformGlyphs nests it.
     */
    private fun texts(component: Component): List<Component> = listOf(component) + component.children().flatMap(::texts)

    @Test
    fun `a placeholder or tag becomes the glyph in its template's font, an escaped placeholder stays as typed`() {
        val smile = glyph("smile")
        // The Kotlin literal "\\:smile:" is a backslash followed by :smile:, giving three forms: a
        // placeholder, a tag and an escaped placeholder.
        val out = GlyphHandlers.transformGlyphs(Component.text("hi :smile: <glyph:smile> \\:smile:"))

        assertEquals("hi $smile $smile \\:smile:", plain(out))
        val icons = Key.key("test", "icons")
        // smile sets no font of its own, so test:icons comes from its icon_base template. There
        // are two matches, one for the placeholder and one for the tag.
        assertEquals(listOf(icons, icons), texts(out).filter { (it as? TextComponent)?.content() == smile }.map { it.font() })
        // Unescaping removes only the backslash and leaves the already replaced glyphs as they
        // are.
        assertEquals("hi $smile $smile :smile:", plain(GlyphHandlers.unescapeGlyphs(out)))
    }

    @Test
    fun `a player without the glyph's permission keeps its placeholder`() {
        val secret = glyph("secret")
        // Joins a player with the given op flag and escapes for that player before transforming.
        // The first test shows an escaped placeholder survives transformGlyphs and loses its
        // backslash in unescapeGlyphs, which is the path the non-op result takes.
        val shown = { name: String, op: Boolean ->
            val player = server.join(name).apply { isOp = op }
            plain(GlyphHandlers.unescapeGlyphs(GlyphHandlers.transformGlyphs(GlyphHandlers.escapeGlyphs(Component.text("a :secret:"), player))))
        }

        assertEquals("a :secret:", shown("Alex", false))
        // Under Bukkit's default permission handling an op holds test.glyph.secret, so Steve gets
        // the glyph and Alex does not.
        assertEquals("a $secret", shown("Steve", true))
    }

    companion object {
        /**
         * The path is relative to the working directory the host server runs in. The file must
         * exist before start() so that the plugin loads it at startup.
         */
        private val glyphFile = File("plugins/Nexo/glyphs/test_glyphs.yml")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            glyphFile.parentFile.mkdirs()
            // smile gives its placeholders as a list and secret gives a single string, so both
            // YAML forms are read.
            glyphFile.writeText(
                """
                icon_base:
                  font: test:icons
                smile:
                  template: icon_base
                  texture: test:glyph/smile
                  placeholders: [":smile:"]
                secret:
                  texture: test:glyph/secret
                  placeholders: ":secret:"
                  permission: test.glyph.secret
                """.trimIndent()
            )
            // The lambda receives the server's output lines. These tests ignore it.
            server = HostServer("1.21.10") {}
            // Passes the jar or class directory holding NexoPlugin as the plugin to load.
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Deleted after stopping so the glyph file does not linger for the next server started
            // from this directory.
            glyphFile.delete()
        }
    }
}
