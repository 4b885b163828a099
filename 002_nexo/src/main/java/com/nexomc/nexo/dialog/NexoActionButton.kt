/*
 * Builds a Paper ActionButton from an optional config section, using an empty label and width 150
 * when the section is null; a nested action section becomes a DialogAction through
 * NexoDialogAction.
 */
package com.nexomc.nexo.dialog

import com.nexomc.nexo.utils.section
import io.papermc.paper.registry.data.dialog.ActionButton
import net.kyori.adventure.text.Component
import org.bukkit.configuration.ConfigurationSection

object NexoActionButton {

    fun createButton(dialogConfig: ConfigurationSection?): ActionButton {
        val label = dialogConfig?.getRichMessage("label") ?: Component.empty()
        return ActionButton.builder(label)
            .tooltip(dialogConfig?.getRichMessage("tooltip"))
            .width(dialogConfig?.getInt("width", 150)?.coerceIn(1..1024) ?: 150)
            .action(dialogConfig?.section("action")?.let { NexoDialogAction(it).createAction() })
            .build()
    }

}
