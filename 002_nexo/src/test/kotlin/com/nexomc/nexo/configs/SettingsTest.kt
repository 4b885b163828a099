/*
 * Each test wipes the plugin folder, shapes settings.yml on disk, then starts and stops a host
 * server so the plugin loads that file, and reads Settings afterwards. The checks cover shipped
 * defaults, values edited between restarts, an outdated pack server type rewritten on disk, and
 * POLYMATH kept only while a hermes address is set.
 */
package com.nexomc.nexo.configs

import com.nexomc.nexo.NexoPlugin
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class SettingsTest {
    private val dataFolder = File("plugins/Nexo")
    private val settingsFile = dataFolder.resolve("settings.yml")

    @BeforeEach
    @AfterEach
    fun clean() {
        dataFolder.deleteRecursively()
    }

    /**
     * One start and stop is one load of the settings; the assertions read Settings after the
     * server has stopped.
     */
    private fun restartHost() {
        val server = HostServer("1.21.10") {}
        server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        server.stop()
    }

    private fun editSettings(edit: YamlConfiguration.() -> Unit) =
        YamlConfiguration.loadConfiguration(settingsFile).apply(edit).save(settingsFile)

    @Test
    fun `settings read their shipped defaults, then the values changed in the plugin folder after a restart`() {
        restartHost()
        // With no file on disk the shipped values apply: delay -1 rather than the fallback 0,
        // debug off, hermes at localhost:8341.
        assertEquals(-1, Settings.PACK_SEND_DELAY.toInt(0))
        assertEquals(false, Settings.DEBUG.toBool())
        assertEquals("localhost:8341", Settings.HERMES_SERVER.toString("unset"))

        editSettings {
            set("Pack.dispatch.delay", 5)
            set("Plugin.debug", true)
        }
        restartHost()
        assertEquals(5, Settings.PACK_SEND_DELAY.toInt(0))
        assertEquals(true, Settings.DEBUG.toBool())
    }

    @Test
    fun `an outdated value on disk is replaced and saved at start`() {
        dataFolder.mkdirs()
        // NEXO is treated as outdated: both Settings and the saved file read back HERMES.
        settingsFile.writeText("Pack:\n  server:\n    type: NEXO\n")
        restartHost()
        assertEquals("HERMES", Settings.PACK_SERVER_TYPE.toString())
        assertEquals("HERMES", YamlConfiguration.loadConfiguration(settingsFile).getString("Pack.server.type"))
    }

    @Test
    fun `POLYMATH becomes HERMES only once the file names no hermes address`() {
        dataFolder.mkdirs()
        // With a hermes address the POLYMATH type stays; deleting that key and restarting turns it
        // into HERMES.
        settingsFile.writeText("Pack:\n  server:\n    type: POLYMATH\n    hermes: pack.test\n")
        restartHost()
        assertEquals("POLYMATH", "${Settings.PACK_SERVER_TYPE}")

        editSettings { set("Pack.server.hermes", null) }
        restartHost()
        assertEquals("HERMES", "${Settings.PACK_SERVER_TYPE}")
    }
}
