package com.nexomc.nexo.dialog

import com.nexomc.nexo.NexoPlugin
import com.nexomc.nexo.api.NexoItems
import com.nexomc.nexo.utils.childSections
import com.nexomc.nexo.utils.float_
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import io.papermc.paper.dialog.Dialog
import io.papermc.paper.registry.RegistryKey
import io.papermc.paper.registry.data.dialog.DialogBase
import io.papermc.paper.registry.data.dialog.body.DialogBody
import io.papermc.paper.registry.data.dialog.input.DialogInput
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput
import io.papermc.paper.registry.data.dialog.type.DialogType
import io.papermc.paper.registry.set.RegistrySet
import net.kyori.adventure.key.Key
import net.kyori.adventure.text.Component
import org.bukkit.Material
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import java.io.File
import java.util.logging.Logger

/**
 * The dialogs defined in the `dialogs` folder, each top-level key one dialog registered as `nexo:<key>`:
 * `type` ([DialogTypes], any case), `title`, `body` (sections of a [DialogBodyTypes] `type`: `message` with
 * `contents` and `width`, or `item` with `nexo_item` or `material` and a `description`), `inputs` (sections of a
 * [DialogInputTypes] `type` and a `label`, the section's key naming the input: `text` with `initial` and
 * `max_length`, `bool` with `initial`, `number` with `start`, `end` and `step`, `single` with `options` (id: text)
 * and the `initial` option), and the buttons of the type (each as [NexoActionButton] reads it): `button` for a
 * notice, `yes_button` and `no_button` for a confirm, `buttons` for a multi, the keys of the listed `dialogs` for a list, and
 * `columns` and `button_width` of a link's server links. Files and keys are read in order, so a `show_dialog`
 * action or a list finds the dialogs defined before it.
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
                val dialogType = section.type<DialogTypes>() ?: return@forEach
                val title = section.getRichMessage("title") ?: Component.text(id)
                val body = section.section("body")?.childSections()?.values.orEmpty().mapNotNull(::createBody)
                val inputs = section.section("inputs")?.childSections()?.values.orEmpty().mapNotNull(::createInput)
                val type = when (dialogType) {
                    DialogTypes.NOTICE -> DialogType.notice(NexoActionButton.createButton(section.section("button")))
                    DialogTypes.CONFIRM -> DialogType.confirmation(
                        NexoActionButton.createButton(section.section("yes_button")), NexoActionButton.createButton(section.section("no_button"))
                    )
                    DialogTypes.MULTI -> DialogType.multiAction(
                        section.section("buttons")?.childSections()?.values.orEmpty().map(NexoActionButton::createButton)
                    ).build()
                    DialogTypes.LIST -> {
                        val dialogs = section.getStringList("dialogs").mapNotNull { name ->
                            runCatching { dialogRegistry[Key.key(if (':' in name) name else "nexo:$name")] }.getOrNull().also {
                                if (it == null) context.logger.warn("Invalid Dialog $name specified in ${section.currentPath}, ignoring it...")
                            }
                        }
                        DialogType.dialogList(RegistrySet.valueSet(RegistryKey.DIALOG, dialogs)).build()
                    }
                    DialogTypes.LINK -> DialogType.serverLinks(null, section.getInt("columns", 2), section.getInt("button_width", 150))
                }
                val base = DialogBase.builder(title).body(body).inputs(inputs).build()
                dialogRegistry[Key.key("nexo", id)] = Dialog.create { it.empty().base(base).type(type) }
            }
        }
    }

    private fun createBody(section: ConfigurationSection): DialogBody? = when (section.type<DialogBodyTypes>()) {
        DialogBodyTypes.MESSAGE -> DialogBody.plainMessage(section.getRichMessage("contents") ?: Component.empty(), section.getInt("width", 200))
        DialogBodyTypes.ITEM -> {
            val item = section.stringOrNull("nexo_item")?.let { NexoItems.itemFromId(it)?.build() }
                ?: section.stringOrNull("material")?.let(Material::matchMaterial)?.let(::ItemStack)
            if (item == null) context.logger.warn("Invalid item in ${section.currentPath}, ignoring body...")
            item?.let { DialogBody.item(it).description(section.getRichMessage("description")?.let(DialogBody::plainMessage)).build() }
        }
        null -> null
    }

    private fun createInput(section: ConfigurationSection): DialogInput? {
        val key = section.name
        val label = section.getRichMessage("label") ?: Component.text(key)
        return when (section.type<DialogInputTypes>()) {
            DialogInputTypes.TEXT -> DialogInput.text(key, label).initial(section.getString("initial", "")!!).maxLength(section.getInt("max_length", 32)).build()
            DialogInputTypes.BOOL -> DialogInput.bool(key, label).initial(section.getBoolean("initial")).build()
            DialogInputTypes.NUMBER -> DialogInput.numberRange(key, label, section.float_("start", 0f), section.float_("end", 100f))
                .step((section.get("step") as? Number)?.toFloat()).build()
            DialogInputTypes.SINGLE -> {
                val options = section.section("options")?.let { options ->
                    options.getKeys(false).map {
                        SingleOptionDialogInput.OptionEntry.create(it, options.getRichMessage(it) ?: Component.text(it), it == section.getString("initial"))
                    }
                }
                DialogInput.singleOption(key, label, options.orEmpty()).build()
            }
            null -> null
        }
    }

    /** The [T] named by this section's `type` in any case, or null with a warning when it names none. */
    private inline fun <reified T : Enum<T>> ConfigurationSection.type(): T? =
        stringOrNull("type")?.let { type -> enumValues<T>().firstOrNull { it.name.equals(type, ignoreCase = true) } }
            ?: null.also { context.logger.warn("Invalid ${T::class.simpleName!!.removeSuffix("s")} in $currentPath, ignoring it...") }
}

internal fun Logger.warn(message: String) = warning(message)
