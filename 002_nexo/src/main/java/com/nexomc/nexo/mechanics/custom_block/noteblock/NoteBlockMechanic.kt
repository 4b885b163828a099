package com.nexomc.nexo.mechanics.custom_block.noteblock

import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.custom_block.CustomBlockMechanic
import com.nexomc.nexo.mechanics.custom_block.CustomBlockRegistry
import com.nexomc.nexo.utils.section
import org.bukkit.Bukkit
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.ConfigurationSection

/**
 * A custom block shown as a note block state: variation v plays note v % 25 on the instrument
 * (v / 25) % 16, powered from 400 on.
 */
class NoteBlockMechanic(factory: MechanicFactory, section: ConfigurationSection) :
    CustomBlockMechanic(factory, section, CustomBlockRegistry.NOTEBLOCK) {

    override val blockData: BlockData = Bukkit.createBlockData(
        "minecraft:note_block[instrument=${INSTRUMENTS[customVariation / 25 % 16]},note=${customVariation % 25},powered=${customVariation >= 400}]"
    )

    /** Set on the blocks a directional block places for its other facings. */
    val directional: DirectionalBlock? = section.section("directional")?.let { DirectionalBlock(factory, it) }

    class DirectionalBlock(private val factory: MechanicFactory, section: ConfigurationSection) {
        private val parentBlock: String? = section.getString("parent_block")

        /** The block this facing belongs to, whose light and drops it shares. */
        val parentMechanic: CustomBlockMechanic? get() = parentBlock?.let { factory.getMechanic(it) as? CustomBlockMechanic }
    }

    companion object {
        private val INSTRUMENTS = listOf(
            "harp", "basedrum", "snare", "hat", "bass", "flute", "bell", "guitar",
            "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling",
        )
    }
}
