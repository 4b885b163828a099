/*
 * Writes one dialogs file with seven entries, starts a host server with the built plugin once for
 * the class, and reads the results back from NexoDialogs.dialogRegistry under the nexo namespace.
 * The tests check how each YAML type name maps to a Paper dialog type, how bodies and inputs are
 * built, how multi-action buttons get their actions, and that unknown types or references are
 * dropped. Type names appear in mixed case (notice, MULTI, Confirm), so matching them must ignore
 * case.
 */
package com.nexomc.nexo.dialog

import com.nexomc.nexo.NexoPlugin
import io.papermc.paper.registry.data.dialog.action.DialogAction
import io.papermc.paper.registry.data.dialog.body.DialogBody
import io.papermc.paper.registry.data.dialog.input.DialogInput
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput.OptionEntry
import io.papermc.paper.registry.data.dialog.type.ConfirmationType
import io.papermc.paper.registry.data.dialog.type.DialogListType
import io.papermc.paper.registry.data.dialog.type.MultiActionType
import io.papermc.paper.registry.data.dialog.type.NoticeType
import io.papermc.paper.registry.data.dialog.type.ServerLinksType
import io.papermc.paper.registry.set.RegistryValueSet
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component.text
import net.kyori.adventure.text.event.ClickEvent
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import paper.host.HostServer
import java.io.File

class NexoDialogsTest {

    /**
     * Null when the file's entry produced no dialog.
     */
    private fun dialog(id: String) = NexoDialogs.dialogRegistry[Key.key("nexo", id)]
    /**
     * The cast holds only for multi dialogs; any other type fails here.
     */
    private fun buttons(id: String) = (dialog(id)!!.type() as MultiActionType).actions()

    @Test
    fun `each type is built with its buttons, body and inputs and an unknown type is skipped`() {
        val ask = dialog("ask")!!
        // Confirm takes its two labels from yes_button and no_button; notice takes its single OK
        // action from button.
        assertEquals(listOf(text("Yes"), text("No")), (ask.type() as ConfirmationType).let { listOf(it.yesButton(), it.noButton()) }.map { it.label() })
        assertEquals(text("OK"), (dialog("rules")!!.type() as NoticeType).action().label())
        // The list dialog holds the registered rules and ask dialogs in file order, and links
        // keeps its 3 columns.
        assertEquals(listOf(dialog("rules"), ask), ((dialog("all")!!.type() as DialogListType).dialogs() as RegistryValueSet).values())
        assertEquals(3, (dialog("links")!!.type() as ServerLinksType).columns())
        // Body entries keep file order: the message keeps width 100, and the item entry becomes a
        // diamond described by a plain message.
        assertEquals(listOf(DialogBody.plainMessage(text("Hello"), 100), DialogBody.item(ItemStack(Material.DIAMOND)).description(DialogBody.plainMessage(text("A gem"))).build()), ask.base().body())
        // Inputs keep file order; one without a label uses its key (agree, amount, color), and
        // initial: blue marks only the blue option as initial.
        assertEquals(listOf(
            DialogInput.text("name", text("Name")).maxLength(16).build(), DialogInput.bool("agree", text("agree")).initial(true).build(),
            DialogInput.numberRange("amount", text("amount"), 1f, 5f).step(1f).build(),
            DialogInput.singleOption("color", text("color"), listOf(OptionEntry.create("red", text("Red"), false), OptionEntry.create("blue", text("Blue"), true))).build(),
        ), ask.base().inputs())
        // popup is no known type, so odd is never registered.
        assertNull(dialog("odd"))
    }

    @Test
    fun `a dialog from the dialogs folder is registered at start with its buttons and their actions`() {
        // Buttons come in file order, spawn first and then rules.
        val (spawn, open) = buttons("menu")

        assertEquals(DialogAction.staticAction(ClickEvent.runCommand("/spawn")), spawn.action())
        // The width of 2000 written in the file ends up as 1024.
        assertEquals(1024, spawn.width())
        // SHOW_DIALOG resolves nexo:rules to the registered rules dialog itself.
        assertEquals(DialogAction.staticAction(ClickEvent.showDialog(NexoDialogs.dialogRegistry[Key.key("nexo", "rules")]!!)), open.action())
    }

    @Test
    fun `an action of unknown type or naming an unknown dialog is dropped and the button stays`() {
        // teleport is no known action type and nexo:missing names no dialog, so both buttons
        // remain with null actions.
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
            // Written before the server starts so the dialogs are read at start; trimIndent
            // removes the shared indent so the YAML nests as shown.
            File(dialogFolder, "test.yml").writeText(
                """
                rules:
                  type: notice
                  title: Rules
                  button: { label: OK }
                menu:
                  type: MULTI
                  title: <gold>Menu
                  buttons:
                    spawn: { label: Spawn, width: 2000, action: { type: run_command, command: /spawn } }
                    rules: { label: Rules, action: { type: SHOW_DIALOG, dialog: "nexo:rules" } }
                broken:
                  type: multi
                  buttons:
                    a: { label: A, action: { type: teleport } }
                    b: { label: B, action: { type: show_dialog, dialog: "nexo:missing" } }
                ask:
                  type: Confirm
                  yes_button: { label: "Yes" }
                  no_button: { label: "No" }
                  body:
                    hello: { type: message, contents: Hello, width: 100 }
                    gem: { type: item, material: DIAMOND, description: A gem }
                  inputs:
                    name: { type: text, label: Name, max_length: 16 }
                    agree: { type: bool, initial: true }
                    amount: { type: number, start: 1, end: 5, step: 1 }
                    color: { type: single, options: { red: Red, blue: Blue }, initial: blue }
                all: { type: list, dialogs: ["nexo:rules", "nexo:ask"] }
                links: { type: link, columns: 3 }
                odd: { type: popup }
                """.trimIndent()
            )
            server = HostServer("1.21.10") {}
            server.start(File(NexoPlugin::class.java.protectionDomain.codeSource.location.toURI()))
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            // Stopping the server before deleting the folder leaves no files in use.
            server.stop()
            dialogFolder.deleteRecursively()
        }
    }
}
