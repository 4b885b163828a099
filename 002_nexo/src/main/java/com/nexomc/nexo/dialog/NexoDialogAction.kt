/*
 * Turns one action config section into a Paper DialogAction. The type string is matched
 * case-insensitively against DialogActionTypes. Seven types wrap a ClickEvent in a static action,
 * while DYNAMIC_RUN_COMMAND and DYNAMIC_CUSTOM go through commandTemplate and customClick. A
 * missing or invalid required value logs a warning with the section path and returns null.
 * SHOW_DIALOG reads NexoDialogs.dialogRegistry, so its target must be registered before
 * createAction runs.
 */
package com.nexomc.nexo.dialog

import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.stringOrEmpty
import com.nexomc.nexo.utils.stringOrNull
import io.papermc.paper.registry.data.dialog.action.DialogAction
import net.kyori.adventure.nbt.api.BinaryTagHolder
import net.kyori.adventure.text.event.ClickEvent
import org.bukkit.configuration.ConfigurationSection

class NexoDialogAction(val actionSection: ConfigurationSection) {

    fun createAction(): DialogAction? {
        // A type such as "open_url" matches OPEN_URL, while an unknown or absent type leaves null.
        val type = actionSection.stringOrNull("type")?.let { type ->
            DialogActionTypes.entries.firstOrNull { it.name.equals(type, ignoreCase = true) }
        }
        if (type == null) {
            NexoDialogs.context.logger.warn("Invalid ActionType in ${actionSection.currentPath}, ignoring action...")
            return null
        }

        return when (type) {
            // A missing url or command becomes an empty string instead of rejecting the action,
            // unlike SUGGEST_COMMAND and CLIPBOARD below.
            DialogActionTypes.OPEN_URL -> DialogAction.staticAction(ClickEvent.openUrl(actionSection.stringOrEmpty("url")))
            DialogActionTypes.RUN_COMMAND -> DialogAction.staticAction(ClickEvent.runCommand(actionSection.stringOrEmpty("command")))
            // The return inside run exits createAction itself, so no ClickEvent is built.
            DialogActionTypes.SUGGEST_COMMAND -> DialogAction.staticAction(ClickEvent.suggestCommand(actionSection.stringOrNull("command") ?: run {
                NexoDialogs.context.logger.warn("Invalid command in ${actionSection.currentPath}, ignoring action...")
                return null
            }))
            // getInt gives 0 when page is absent.
            DialogActionTypes.CHANGE_PAGE -> DialogAction.staticAction(ClickEvent.changePage(actionSection.getInt("page")))
            DialogActionTypes.CLIPBOARD -> DialogAction.staticAction(ClickEvent.copyToClipboard(actionSection.stringOrNull("clipboard") ?: run {
                NexoDialogs.context.logger.warn("Invalid clipboard in ${actionSection.currentPath}, ignoring action...")
                return null
            }))
            DialogActionTypes.SHOW_DIALOG -> {
                // A missing key and an unregistered dialog both lead to the warning and null.
                val key = actionSection.key("dialog")
                val dialog = key?.let { NexoDialogs.dialogRegistry.get(it) }
                if (dialog != null) {
                    DialogAction.staticAction(ClickEvent.showDialog(dialog))
                } else {
                    NexoDialogs.context.logger.warn("Invalid Dialog specified in ${actionSection.currentPath}, ignoring action...")
                    return null
                }
            }

            DialogActionTypes.CUSTOM -> {
                val id = actionSection.key("id") ?: run {
                    NexoDialogs.context.logger.warn("Invalid id in ${actionSection.currentPath}, ignoring action...")
                    return null
                }
                // The payload string is wrapped as-is and is required, unlike additions in
                // DYNAMIC_CUSTOM, which may be null.
                val payload = actionSection.stringOrNull("payload")?.let { BinaryTagHolder.binaryTagHolder(it) }
                if (payload != null) DialogAction.staticAction(ClickEvent.custom(id, payload)) else {
                    NexoDialogs.context.logger.warn("Invalid payload in ${actionSection.currentPath}, ignoring action...")
                    return null
                }
            }

            // An absent template becomes an empty string instead of null.
            DialogActionTypes.DYNAMIC_RUN_COMMAND -> DialogAction.commandTemplate(actionSection.stringOrEmpty("template"))
            DialogActionTypes.DYNAMIC_CUSTOM -> {
                val id = actionSection.key("id") ?: run {
                    NexoDialogs.context.logger.warn("Invalid id in ${actionSection.currentPath}, ignoring action...")
                    return null
                }
                val additions = actionSection.getString("additions")?.let { BinaryTagHolder.binaryTagHolder(it) }
                DialogAction.customClick(id, additions)
            }
        }
    }

}
