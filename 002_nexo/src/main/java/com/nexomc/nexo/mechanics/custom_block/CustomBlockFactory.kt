package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.mechanics.MechanicFactory
import com.nexomc.nexo.mechanics.MechanicsManager
import com.nexomc.nexo.mechanics.custom_block.noteblock.NoteBlockMechanic
import com.nexomc.nexo.utils.logs.Logs
import org.bukkit.block.data.BlockData
import org.bukkit.configuration.ConfigurationSection

/**
 * Parses each item's `Mechanics.custom_block` into the mechanic of its type, and finds the custom
 * block a placed block state belongs to.
 */
class CustomBlockFactory : MechanicFactory(MECHANIC_ID) {
    private val mechanicByData = HashMap<BlockData, CustomBlockMechanic>()

    /** Custom blocks of wood or stone sound like Nexo's blocks instead of vanilla's. */
    val customSounds = CustomSounds(enabled = true)

    class CustomSounds(val enabled: Boolean)

    // A new load hands out the variations afresh, in the order the items are read.
    init {
        CustomBlockRegistry.DATAS.clear()
    }

    override fun parse(section: ConfigurationSection): CustomBlockMechanic? {
        val mechanic = when (CustomBlockRegistry[section.getString("type")]) {
            CustomBlockRegistry.NOTEBLOCK -> NoteBlockMechanic(this, section)
            else -> {
                Logs.logError("${section.currentPath} names an unknown custom block type ${section.getString("type")}")
                return null
            }
        }
        if (mechanic.customVariation == 0) {
            Logs.logError("${mechanic.itemID} is not a custom block: ${mechanic.type.name} has no free variation left")
            return null
        }
        val holder = mechanicByData[mechanic.blockData]
        if (holder != null && holder.itemID != mechanic.itemID) {
            Logs.logError("${mechanic.itemID} uses custom_variation ${mechanic.customVariation}, already taken by ${holder.itemID}")
            return null
        }
        // A reloaded item drops the state it showed before.
        mechanicByData.values.removeIf { it.itemID == mechanic.itemID }
        mechanicByData[mechanic.blockData] = mechanic
        addToImplemented(mechanic)
        return mechanic
    }

    /** The custom block shown by [blockData], or null for a vanilla state. */
    fun getMechanic(blockData: BlockData): CustomBlockMechanic? = mechanicByData[blockData]

    /** The block states placed for the custom blocks. */
    val blockDatas: Set<BlockData> get() = mechanicByData.keys

    companion object {
        const val MECHANIC_ID = "custom_block"

        fun instance(): CustomBlockFactory? = MechanicsManager.FACTORIES_BY_MECHANIC_ID[MECHANIC_ID] as? CustomBlockFactory
    }
}
