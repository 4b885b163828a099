package com.nexomc.nexo.mechanics.custom_block

import com.nexomc.nexo.mechanics.MechanicsManager

/**
 * A vanilla block whose unused states carry custom blocks: variations 1 to [maxVariation] each
 * name one state (0 is the vanilla block itself).
 */
class CustomBlockType(val name: String, val maxVariation: Int) {
    /** The factory parsing the custom blocks of this type; null while the mechanic is off. */
    fun factory(): CustomBlockFactory? = MechanicsManager.FACTORIES_BY_MECHANIC_ID[CustomBlockFactory.MECHANIC_ID] as? CustomBlockFactory
}
