/*
 * Tests item loading from YAML: templates, direct parsing of an in-memory section, id injection
 * and reloads. The companion writes one items file and then starts a host server, which loads the
 * file at startup. The tests then build items through NexoItems and ItemParser and read the Paper
 * data components back. The reload test adds a second file at runtime and calls loadItems itself,
 * then checks that the new file is read, the old items survive and the loaded event fires.
 */
package com.nexomc.nexo.items

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.api.events.NexoItemsLoadedEvent
import io.papermc.paper.datacomponent.DataComponentTypes
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class NexoItemsTest {

    /**
     * Null-safe, so a missing data component serializes to null and can be compared with
     * assertNull or assertEquals.
     */
    private fun plain(component: Component?) = component?.let { PlainTextComponentSerializer.plainText().serialize(it) }

    @Test
    fun `an item is built by id with its own and its template's values and gives its id back`() {
        // The !! fails the test at once if ruby did not load.
        val ruby = NexoItems.itemFromId("ruby")!!.build()

        // ruby sets no material, so DIAMOND is inherited from gem_base.
        assertEquals(Material.DIAMOND, ruby.type)
        // ruby's "<red>Ruby" overrides the template's "Gem". The plain text drops the colour,
        // which shows the tag was parsed and not kept as literal text.
        assertEquals("Ruby", plain(ruby.getData(DataComponentTypes.ITEM_NAME)))
        assertEquals(Key.key("test", "ruby"), ruby.getData(DataComponentTypes.ITEM_MODEL))
        // The lore comes only from the template.
        assertEquals(listOf("A gem"), ruby.getData(DataComponentTypes.LORE)!!.lines().map(::plain))
        // The id is read back from the built stack, so building must have stored it there.
        assertEquals("ruby", NexoItems.idFromItem(ruby))
        assertTrue(NexoItems.exists(ruby))

        // A template is registered as a template but cannot be fetched as an item, and an unknown
        // id gives null the same way.
        assertTrue(ItemTemplate.isTemplate("gem_base"))
        assertNull(NexoItems.itemFromId("gem_base"))
        assertNull(NexoItems.itemFromId("unknown"))
    }

    @Test
    fun `inject_id false leaves no id, custom model data is read value by value`() {
        // The section exists only in memory and never touches the items folder, so ItemParser is
        // exercised on its own.
        val section = YamlConfiguration().createSection("icon")
        section.set("inject_id", false)
        // One mixed list: a number, a boolean, a hex colour and a plain string. Each value must
        // land in the custom model data list that matches its type.
        section.set("Components.custom_model_data", listOf(1.5, true, "#FF0000", "red"))
        val icon = ItemParser(section).buildItem().build()

        assertNull(NexoItems.idFromItem(icon))
        assertFalse(NexoItems.exists(icon))
        val data = icon.getData(DataComponentTypes.CUSTOM_MODEL_DATA)!!
        assertEquals(listOf(1.5f), data.floats())
        assertEquals(listOf(true), data.flags())
        // "#FF0000" parses to the same colour as Bukkit's Color.RED constant, which is 0xFF0000.
        assertEquals(listOf(Color.RED), data.colors())
        assertEquals(listOf("red"), data.strings())
    }

    @Test
    fun `a reload reads new item files and fires NexoItemsLoadedEvent`() {
        // Counted by the listener below. Registering with the plugin instance ties the listener to
        // Nexo.
        var fired = 0
        Bukkit.getPluginManager().registerEvents(object : Listener {
            @EventHandler
            fun onLoaded(event: NexoItemsLoadedEvent) { fired++ }
        }, NexoPlugin.instance())
        // The new file uses the lowercase material name "paper". It sits beside test_items.yml, so
        // the reload reads both files.
        File(itemFolder, "more.yml").writeText("sapphire:\n  material: paper\n")

        NexoItems.loadItems()

        // One reload is expected to fire exactly one NexoItemsLoadedEvent.
        assertEquals(1, fired)
        assertEquals(Material.PAPER, NexoItems.itemFromId("sapphire")?.type)
        // ruby must still exist after the reload.
        assertNotNull(NexoItems.itemFromId("ruby"))
    }

    companion object {
        private val itemFolder = File("plugins/Nexo/items")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            itemFolder.mkdirs()
            File(itemFolder, "test_items.yml").writeText(
                """
                gem_base:
                  material: diamond
                  itemname: Gem
                  lore: ["A gem"]
                ruby:
                  template: gem_base
                  itemname: <red>Ruby
                  Components:
                    item_model: test:ruby
                """.trimIndent()
            )
            // The empty lambda discards the server's output lines.
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            // Recursive deletion also removes more.yml, which the reload test created.
            itemFolder.deleteRecursively()
        }
    }
}
