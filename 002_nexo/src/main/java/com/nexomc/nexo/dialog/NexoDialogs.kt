package com.nexomc.nexo.dialog

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.section
import io.papermc.paper.dialog.Dialog
import io.papermc.paper.registry.data.dialog.DialogBase
import io.papermc.paper.registry.data.dialog.type.DialogType
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.util.logging.Logger

/**
 * The dialogs defined in the `dialogs` folder, each top-level key one dialog registered as `nexo:<key>`:
 * `title` and `buttons` (each as [NexoActionButton] reads it). Files and keys are read in order, so a
 * `show_dialog` action finds the dialogs defined before it.
 */
object NexoDialogs {
    /** What dialog building reports through. */
    val context: NexoPlugin get() = NexoPlugin.instance()
    val dialogRegistry = mutableMapOf<Key, Dialog>()

    fun loadDialogs() {
        dialogRegistry.clear()
        val folder = File(NexoPlugin.instance().dataFolder, "dialogs")
        folder.walkTopDown().filter { it.isFile && it.extension == "yml" }.sorted().forEach { file ->
            YamlConfiguration.loadConfiguration(file).childSections().forEach { (id, section) ->
                val title = section.getRichMessage("title") ?: Component.text(id)
                val buttons = section.section("buttons")?.childSections()?.values.orEmpty().map(NexoActionButton::createButton)
                dialogRegistry[Key.key("nexo", id)] = Dialog.create {
                    it.empty().base(DialogBase.builder(title).build()).type(DialogType.multiAction(buttons).build())
                }
            }
        }
    }
}

internal fun Logger.warn(message: String) = warning(message)
