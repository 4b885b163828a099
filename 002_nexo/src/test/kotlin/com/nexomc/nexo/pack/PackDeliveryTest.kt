/*
 * Starts one host server with the plugin for the whole class and checks pack delivery and the
 * multipack feature against it. Before start, settings.yml points the plugin at a local HTTPS
 * server from HermesStandIn, and a template pack folder is written. Every log line the host
 * reports goes into the shared `lines` list, which said() filters down to the messages one player
 * received. The tests share this server and its players, so a player's multipack choices persist
 * across quit and rejoin.
 */
package com.nexomc.nexo.pack

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.pack.multipack.PlayerPackData
import hermes.HermesStandIn
import io.papermc.paper.datacomponent.DataComponentTypes
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

class PackDeliveryTest {

    /**
     * Messages to a player are logged as "[name <-] message"; said keeps only those for the given
     * name, strips the prefix and keeps arrival order, so takeLast and last read the newest
     * messages.
     */
    private fun said(name: String) = lines.filter { it.startsWith("[$name <-] ") }.map { it.removePrefix("[$name <-] ") }

    /**
     * Reads the lore of the item in one slot of the player's open top inventory as plain text;
     * each !! fails the test if there is no inventory, item or lore.
     */
    private fun lore(player: Player, slot: Int) = player.openInventory!!.topInventory.getItem(slot)!!
        .getData(DataComponentTypes.LORE)!!.lines().map(PlainTextComponentSerializer.plainText()::serialize)

    @Test
    fun `the built packs are offered to Hermes, which refuses them, and the refusal is logged`() {
        // Packs are built and offered in the background, so the test polls the log every 100 ms
        // for up to 30 seconds until the final refusal line appears; if it never comes, the first
        // assertion fails and prints the whole log.
        val deadline = System.currentTimeMillis() + 30_000
        while (lines.none { "The resource pack was not accepted by Hermes." in it } && System.currentTimeMillis() < deadline) Thread.sleep(100)

        assertTrue(lines.any { "Hermes: No purchase on record for this server" in it }, lines.joinToString("\n"))
        assertTrue(lines.any { "Template pack (" in it && "was not accepted by Hermes." in it })
        assertTrue(lines.any { "The resource pack was not accepted by Hermes." in it })
    }

    @Test
    fun `multipack list, toggle and debug answer a player from the templates of multipack yml`() {
        server.join("Steve").isOp = true

        server.dispatch("Steve", "nexo multipack list")
        // The list shows one line per template, and [default] marks dark_ui; with nothing chosen
        // yet, only the default is enabled.
        assertEquals(listOf(" - hd_textures: disabled", " - dark_ui: enabled [default]", " - light_ui: disabled"), said("Steve").takeLast(3))

        server.dispatch("Steve", "nexo multipack toggle light_ui")
        assertTrue("Enabled the multipack template light_ui" in said("Steve"))
        server.dispatch("Steve", "nexo multipack toggle nope")
        assertEquals("There is no multipack template named nope", said("Steve").last())

        // After light_ui is toggled on, debug resolves the set to light_ui alone: dark_ui is the
        // default but lists light_ui as a conflict, so it reports on=false.
        server.dispatch("Steve", "nexo multipack debug")
        assertTrue("Resolved enabled: [light_ui]" in said("Steve"))
        assertTrue("  dark_ui req=false def=true on=false conflicts=[light_ui]" in said("Steve"))

        // Quitting and rejoining keeps the choice: dark_ui stays disabled despite being the
        // default, and light_ui stays enabled.
        server.quit("Steve")
        server.join("Steve")
        server.dispatch("Steve", "nexo multipack list")
        assertEquals(listOf(" - hd_textures: disabled", " - dark_ui: disabled [default]", " - light_ui: enabled"), said("Steve").takeLast(3))
    }

    @Test
    fun `the menu opens on the player's choices, a click toggles a template and closing applies it`() {
        val alex = server.join("Alex")
        server.dispatch("Alex", "nexo multipack")
        assertTrue("open inventory 'Multipack' (9 slots)" in said("Alex"))
        // A new player starts with the template in slot 2 shown as Disabled.
        assertEquals(listOf("Disabled"), lore(alex, 2))

        // The click is fired inside server.scheduler.callSync, so the listener has already run
        // when the lore is read back and shows Enabled.
        server.scheduler.callSync {
            Bukkit.getPluginManager().callEvent(InventoryClickEvent(alex.openInventory!!, InventoryType.SlotType.CONTAINER, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL))
        }
        assertEquals(listOf("Enabled"), lore(alex, 2))
        server.scheduler.callSync { alex.closeInventory() }

        // The last message that isn't a "remove resource pack" line is the apply notice. The
        // enabled set then holds hd_textures (the template toggled in slot 2) plus the default
        // dark_ui.
        assertEquals("Applying your multipack selection...", said("Alex").last { !it.startsWith("remove resource pack") })
        assertEquals(setOf("hd_textures", "dark_ui"), PlayerPackData.enabledTemplates(alex))
    }

    companion object {
        private val dataFolder = File("plugins/Nexo")
        private val lines = CopyOnWriteArrayList<String>()
        private lateinit var server: HostServer
        private lateinit var hermes: com.sun.net.httpserver.HttpsServer

        @BeforeAll
        @JvmStatic
        fun start() {
            // Binding port 0 lets the OS pick a free port; the socket is closed at once so
            // HermesStandIn can bind that port.
            val port = ServerSocket(0).use { it.localPort }
            hermes = HermesStandIn.start(port)
            // These JSSE trust store properties make the plugin's HTTPS client accept the
            // certificate of the local HTTPS server.
            System.setProperty("javax.net.ssl.trustStore", File("../stubs/hermes/src/main/resources/hermes-trust.p12").path)
            System.setProperty("javax.net.ssl.trustStorePassword", HermesStandIn.PASSWORD)
            dataFolder.mkdirs()
            // settings.yml must exist before server.start, because the plugin reads the
            // Pack.server.hermes address while it starts.
            File(dataFolder, "settings.yml").writeText("Pack:\n  server:\n    hermes: localhost:$port\n")
            // A template pack folder with a pack.mcmeta makes the plugin build and offer a
            // template pack as well, which produces the "Template pack (" refusal line.
            File(dataFolder, "pack/template_packs/hd_textures").mkdirs()
            File(dataFolder, "pack/template_packs/hd_textures/pack.mcmeta").writeText("""{"pack":{"pack_format":69,"description":"HD"}}""")

            // The server thread appends to lines while test threads read it, which is why lines is
            // a CopyOnWriteArrayList.
            server = HostServer("1.21.10") { lines += it }
            // The plugin is loaded from the location of NexoPlugin's own compiled classes.
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            // The server stops first, then the HTTPS server. The data folder is deleted last, so
            // the next class starts with none of these files.
            server.stop()
            hermes.stop(0)
            dataFolder.deleteRecursively()
        }
    }
}
