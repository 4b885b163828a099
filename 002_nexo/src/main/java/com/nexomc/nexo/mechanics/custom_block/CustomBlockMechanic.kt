package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.mechanics.Mechanic
import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.custom_block.light.CustomBlockLight
import com.nexomc.nexo.mechanics.custom_block.light.ToggledBlock
import com.nexomc.nexo.utils.getRootSection
import com.nexomc.nexo.utils.intOrNull
import com.nexomc.nexo.utils.key
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import net.kyori.adventure.key.Key
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.ConfigurationSection

/**
 * A custom block: one state ([customVariation]) of a vanilla block of its [type], shown with [model].
 */
abstract class CustomBlockMechanic(
    factory: MechanicFactory,
    section: ConfigurationSection,
    val type: CustomBlockType,
) : Mechanic(factory, section) {

    val model: Key = section.key("model") ?: section.getRootSection().key("Pack.model") ?: Key.key(itemID)

    /**
     * The configured `custom_variation`; without one, the variation this item had before a reload,
     * else the lowest free one.
     */
    val customVariation: Int = section.intOrNull("custom_variation")?.takeIf { it > 0 }
        ?.also { CustomBlockRegistry.DATAS.computeIfAbsent(type.name) { Int2ObjectOpenHashMap() }[it] = model }
        ?: (factory.getMechanic(itemID) as? CustomBlockMechanic)?.customVariation
            ?.takeIf { CustomBlockRegistry.DATAS[type.name]?.get(it) == model }
        ?: CustomBlockRegistry.generateVariation(model, type, false)

    /** The block state placed in the world for this custom block. */
    abstract val blockData: BlockData

    val light = CustomBlockLight(section)

    /** The id of the custom block swapped in while the light is off; null when the light only toggles. */
    var toggledBlock: String? = ToggledBlock.idOrCreate(section)

    fun hasLight() = !light.isEmpty()
}
