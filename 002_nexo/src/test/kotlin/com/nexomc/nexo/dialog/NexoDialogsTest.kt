package com.nexomc.nexo.dialog

import com.nexomc.nexo.NexoPlugin
import io.papermc.paper.registry.data.dialog.action.DialogAction
import io.papermc.paper.registry.data.dialog.type.DialogType
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.event.ClickEvent
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class NexoDialogsTest {

    private fun buttons(id: String) = (NexoDialogs.dialogRegistry[Key.key("nexo", id)]!!.type() as DialogType.MultiActionType).actions()

    @Test
    fun `a dialog from the dialogs folder is registered at start with its buttons and their actions`() {
        val (spawn, open) = buttons("menu")

        assertEquals(DialogAction.staticAction(ClickEvent.runCommand("/spawn")), spawn.action())
        assertEquals(1024, spawn.width())
        assertEquals(DialogAction.staticAction(ClickEvent.showDialog(NexoDialogs.dialogRegistry[Key.key("nexo", "rules")]!!)), open.action())
    }

    @Test
    fun `an action of unknown type or naming an unknown dialog is dropped and the button stays`() {
        assertEquals(listOf(null, null), buttons("broken").map { it.action() })
        assertNull(NexoDialogs.dialogRegistry[Key.key("nexo", "missing")])
    }

    companion object {
        private val dialogFolder = File("plugins/Nexo/dialogs")
        private lateinit var server: HostServer

        @BeforeAll
        @JvmStatic
        fun start() {
            dialogFolder.mkdirs()
            File(dialogFolder, "test.yml").writeText(
                """
                rules:
                  title: Rules
                menu:
                  title: <gold>Menu
                  buttons:
                    spawn: { label: Spawn, width: 2000, action: { type: run_command, command: /spawn } }
                    rules: { label: Rules, action: { type: SHOW_DIALOG, dialog: "nexo:rules" } }
                broken:
                  buttons:
                    a: { label: A, action: { type: teleport } }
                    b: { label: B, action: { type: show_dialog, dialog: "nexo:missing" } }
                """.trimIndent()
            )
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            server.stop()
            dialogFolder.deleteRecursively()
        }
    }
}
