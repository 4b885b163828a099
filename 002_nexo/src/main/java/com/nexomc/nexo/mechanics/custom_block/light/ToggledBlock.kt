package com.nexomc.nexo.mechanics.custom_block.light

import com.nexomc.nexo.items.ItemTemplate
import com.nexomc.nexo.mechanics.custom_block.CustomBlockRegistry
import com.nexomc.nexo.utils.getRootId
import com.nexomc.nexo.utils.getRootSection
import com.nexomc.nexo.utils.intOrNull
import com.nexomc.nexo.utils.key
import com.nexomc.nexo.utils.plus
import com.nexomc.nexo.utils.section
import com.nexomc.nexo.utils.stringOrNull
import com.nexomc.nexo.utils.logs.Logs
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import net.kyori.adventure.key.Key
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration

/**
 * Wires up `light.toggled_block`.
 *
 * A plain **id** points at an existing custom block, whose type is checked later by
 * [validatePending].
 *
 * An **inline** block section is built into its own custom-block entry named after the
 * parent with a `_toggled` suffix. The keys in [INHERITED] are copied from the parent, the
 * inline section's own values override them, and the parent's type is always used.
 */
object ToggledBlock {

    /**
     * The root-level keys carried over from the parent when `toggled_block` is inline.
     */
    private val INHERITED = listOf(
        "breakable", "hardness",
        "block_sounds",
        "blast_resistant", "blast_resistance",
        "immovable", "storage", "clickActions", "blocklocker"
    )

    /**
     * Plain `toggled_block` ids keyed by their parent id, paired with the parent's type name.
     * Checked and emptied by [validatePending].
     */
    private val pendingTypeChecks = mutableMapOf<String, Pair<String, String>>()

    /**
     * Copies one root key from [source] into [target]. Scalars and lists are copied as
     * they stand. A nested section has its **leaves** copied rather than the section
     * itself.
     */
    private fun copyInto(target: ConfigurationSection, source: ConfigurationSection, key: String) {
        // A missing key copies nothing, so the child keeps whatever it already has there.
        val value = source.get(key) ?: return
        if (value is ConfigurationSection) {
            for ((path, leaf) in value.getValues(true)) {
                // getValues(true) also lists the intermediate sections. Only leaves are set, so
                // later writes merge into a nested key instead of replacing it.
                if (leaf !is ConfigurationSection) target.set("$key.$path", leaf)
            }
        } else target.set(key, value)
    }

    /**
     * The positive `custom_variation` set on an inline `light.toggled_block`, if any.
     */
    fun extraVariations(blockSection: ConfigurationSection): List<Int> {
        val toggled = blockSection.section("light")?.section("toggled_block") ?: return emptyList()
        // Zero, a negative value or a missing value gives an empty list.
        return listOfNotNull(toggled.intOrNull("custom_variation")?.takeIf { it > 0 })
    }

    /**
     * Returns the id to swap to while the light is off, or null when there is no swap.
     */
    fun idOrCreate(section: ConfigurationSection): String? {
        // Templates get no toggled block.
        if (ItemTemplate.isTemplate(section.getRootId())) return null
        val light = section.section("light") ?: return null
        // These warnings are logged before the type lookup, so they also show for blocks whose
        // type is unknown.
        listOf("toggled_model", "toggled_item_model").filter { it in light }.forEach {
            Logs.logWarn("<blue>${section.getRootId()}</blue> sets <yellow><i>light.$it</i></yellow>, " +
                    "which only applies to furniture")
            Logs.logWarn("Use <yellow><i>light.toggled_block</i></yellow> to swap a custom block while its light is off")
        }
        val type = CustomBlockRegistry[section.stringOrNull("type")] ?: return null

        // Swapping a directional block's model would lose its placed orientation, so only the light toggles.
        val directional = "directional" in section
        if (directional && "toggled_block" in light) {
            Logs.logWarn("<blue>${section.getRootId()}</blue> is directional, so its <yellow><i>toggled_block</i></yellow> is ignored")
            Logs.logWarn("Swapping the model would lose the placed orientation, the light still toggles")
            return null
        }

        // Absolute: an existing custom block, expected to have the same type.
        light.stringOrNull("toggled_block")?.let {
            // A block that toggles to itself is ignored and never queued for checking.
            if (it == section.getRootId()) return null
            // The target may not be registered yet, so its type is only compared later by
            // validatePending. A second entry for the same parent replaces the first.
            pendingTypeChecks[section.getRootId()] = it to type.name
            return it
        }

        val toggled = light.section("toggled_block") ?: return null
        val mechanic = type.factory() ?: return null

        // For example, a parent "lamp" gets the child "lamp_toggled".
        val childId = "${section.getRootId()}_toggled"
        // Falls back from the inline model to the parent's, then its pack model, then its id.
        val model = toggled.key("model") ?: section.key("model")
            ?: section.getRootSection().key("Pack.model") ?: Key.key(section.getRootId())
        // An explicit variation is written straight into DATAS for this type and takes that slot's
        // model. Without one, a variation is generated for the model.
        val variation = toggled.intOrNull("custom_variation")
            ?.also { CustomBlockRegistry.DATAS.computeIfAbsent(type.name) { Int2ObjectOpenHashMap() }[it] = model }
            ?: CustomBlockRegistry.generateVariation(model, type, false)

        // The child lives in a detached YamlConfiguration whose root is childId, and it mirrors an
        // item's Mechanics.custom_block layout.
        val child = YamlConfiguration().createSection(childId)
            .createSection("Mechanics").createSection("custom_block")
        // Inherited from the parent unless the author overrides.
        INHERITED.forEach { key -> copyInto(child, section, key) }
        // Set after the inherited keys, so the inline values win leaf by leaf.
        toggled.getValues(true).forEach { (key, value) -> if (value !is ConfigurationSection) child[key] = value }

        // The parent's light stays in charge, so a light of the toggled block's own is dropped.
        if ("light" in child) {
            Logs.logWarn("<blue>${section.getRootId()}</blue> defines <yellow><i>light</i></yellow> inside its " +
                    "<yellow><i>toggled_block</i></yellow>, which is ignored")
            Logs.logWarn("The parent blocks lights stay in charge while it is toggled off")
            // Setting null removes the key from a Bukkit section.
            child["light"] = null
        }

        // After the copy, so the parent's type and the resolved variation and model always win.
        child.plus("type", type.name).plus("custom_variation", variation).plus("model", model)
        // Stores the chosen variation on the inline section as well.
        toggled["custom_variation"] = variation
        // childId is returned only when the mechanic parses the child.
        return childId.takeIf { mechanic.parse(child) != null }.also {
            if (it == null) Logs.logWarn("Could not register the <yellow><i>toggled_block</i></yellow> of " +
                    "<blue>${section.getRootId()}</blue>, its light will toggle without swapping model")
        }
    }

    /**
     * Checks every pending plain `toggled_block` id: it must name a registered custom block
     * of the parent's type. Warns about each one that does not and returns their parent ids.
     */
    fun validatePending(): Set<String> {
        val broken = mutableSetOf<String>()
        // Only a missing block or a type mismatch reaches the line that adds the parent to broken.
        pendingTypeChecks.forEach { (parent, target) ->
            val (id, typeName) = target
            val mechanic = CustomBlockRegistry.getMechanic(id)
            when {
                mechanic == null -> Logs.logWarn("<blue>$parent</blue> sets <yellow><i>light.toggled_block</i></yellow> " +
                        "to <red>$id</red>, which is not a custom block")
                // Types are compared by name.
                mechanic.type.name != typeName -> Logs.logWarn("<blue>$parent</blue> sets " +
                        "<yellow><i>light.toggled_block</i></yellow> to <red>$id</red>, a ${mechanic.type.name} rather than a $typeName")
                else -> return@forEach
            }
            broken += parent
        }
        // Each queued id is checked once.
        pendingTypeChecks.clear()
        return broken
    }
}
