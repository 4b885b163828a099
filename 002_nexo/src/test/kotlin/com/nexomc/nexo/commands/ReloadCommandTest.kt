/*
 * Starts a host server with the built plugin, edits settings.yml and adds an item file on disk,
 * runs "nexo reload" and checks that the new delay, the new item and the reload line all appear.
 * After each test the server stops and the plugin folder is deleted.
 */
package com.nexomc.nexo.commands

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.configs.Settings
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ReloadCommandTest {
    private val dataFolder = File("plugins/Nexo")
    private val lines = CopyOnWriteArrayList<String>()
    private val server = HostServer("1.21.10") { lines += it }

    @AfterEach
    fun stop() {
        server.stop()
        dataFolder.deleteRecursively()
    }

    @Test
    fun `nexo reload reads the changed settings and the new item files`() {
        // The plugin is loaded from wherever NexoPlugin's own class was loaded.
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        val settingsFile = File(dataFolder, "settings.yml")
        // The file is changed only after start, so the value 7 can reach Settings only through the
        // reload.
        YamlConfiguration.loadConfiguration(settingsFile).apply { set("Pack.dispatch.delay", 7) }.save(settingsFile)
        File(dataFolder, "items").mkdirs()
        File(dataFolder, "items/new.yml").writeText("sapphire:\n  material: paper\n")

        server.dispatch(null, "nexo reload")

        // A delay of 7 proves the value came from disk and not from the fallback 0.
        assertEquals(7, Settings.PACK_SEND_DELAY.toInt(0))
        assertEquals(Material.PAPER, NexoItems.itemFromId("sapphire")?.type)
        assertTrue("Nexo reloaded" in lines)
    }
}
